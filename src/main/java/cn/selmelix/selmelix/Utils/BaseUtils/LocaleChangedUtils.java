/*
 * Chooses and applies the app language. initLanguageSettings reads the saved key. When none is
 * saved, it picks Chinese, English or Korean from the device language, then saves and applies that
 * key; otherwise it applies the saved key. updateConfigurationLocale turns a key such as zh_CN
 * into a Locale, sets it as the default and on the app resources, and saves the key again.
 */
package cn.selmelix.selmelix.Utils.BaseUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Locale;

/**
 * language change
 */
public class LocaleChangedUtils {
    private static final String TAG = "LocaleChangedUtils";

    /**
     * Keys have the form language_country; only their first two letters are compared when matching
     * the device language.
     */
    public static final String LANGUAGE_ZH = "zh_CN";
    public static final String LANGUAGE_EN = "EN_GB";
    public static final String LANGUAGE_NL = "NL_BE";
    public static final String LANGUAGE_FR = "FR_BE";
    public static final String LANGUAGE_KO = "ko_KR";

    //region init Language Settings
    public static void initLanguageSettings(Context appContext) {
        String currentLocale = SettingsPref.getCurrentLanguagesKey(appContext);
        /************ 设置语言  ************/
        if ("".equals(currentLocale)) {
            String lang = Locale.getDefault().getLanguage();
            if (lang != null && lang.length() > 0) {
                // Only Chinese, English and Korean are matched. Any other device language leaves
                // the key empty, so updateConfigurationLocale falls back to UK. Because the empty
                // key is saved, detection runs again on the next call.
                String language = lang.substring(0, 2);
                // For example, device language "ko" equals "ko_KR".substring(0, 2) in the Korean
                // branch and selects ko_KR.
                if (LANGUAGE_ZH.substring(0, 2).equalsIgnoreCase(language)) {
                    currentLocale = LANGUAGE_ZH;
                } else if (LANGUAGE_EN.substring(0, 2).equalsIgnoreCase(language)) {
                    currentLocale = LANGUAGE_EN;
                } else if (LANGUAGE_KO.substring(0, 2).equalsIgnoreCase(language)) {
                    currentLocale = LANGUAGE_KO;
                }
            }
            // updateConfigurationLocale saves the same key again right after this write.
            SettingsPref.saveCurrentLanguagesKey(appContext, currentLocale);
            Log.e(TAG, "initLanguageSettings.It's NULL, Locale is " + currentLocale);
            updateConfigurationLocale(appContext, currentLocale);
        } else {
            updateConfigurationLocale(appContext, currentLocale);
        }
    }
    //endregion

    //region update Configuration Locale
    public static void updateConfigurationLocale(Context appContext, String currentLocale) {
        Log.e(TAG, "updateConfigurationLanguage. Locale is " + currentLocale);
        Locale locale = null;

        // An empty or null key sets the default and the configuration to UK. A key without an
        // underscore leaves the default unchanged.
        if ("".equals(currentLocale) || currentLocale == null) {
            locale = Locale.UK;
            Locale.setDefault(locale);
        } else {
            // 形如 "zh_CN"：下划线前为语言，后为国家
            if (currentLocale.contains("_")) {
                // For EN_GB this gives language EN and country GB; Locale normalizes their case,
                // so the result equals en_GB.
                String language = currentLocale.substring(0, currentLocale.indexOf("_"));
                String country = currentLocale.substring(currentLocale.indexOf("_") + 1);
                locale = new Locale(language, country);
                Locale.setDefault(locale);
            }
        }
        // Passing null display metrics to updateConfiguration keeps the current metrics.
        Configuration configuration = new Configuration();

        configuration.locale = locale;
        appContext.getResources().updateConfiguration(configuration, null);
        // The key is saved as given. A null key removes the stored value, which then reads back as
        // empty.
        SettingsPref.saveCurrentLanguagesKey(appContext, currentLocale);
    }
    //endregion
}
