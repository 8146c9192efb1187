/*
 * Stores and reads the app's language key in a private SharedPreferences file, which
 * LocaleChangedUtils uses to keep the language across launches. Both public methods open the same
 * file by name on each call.
 */
package cn.selmelix.selmelix.Utils.BaseUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * preference utils
 */
public class SettingsPref {
    private static final String PREFERENCES_SETTINGS = "com.emo.settings";
    private static final String PROPERTY_APP_LANGUAGES = "SettingsLanguages";

    //region getSettingsPreferences(Context context)
    private static SharedPreferences getSettingsPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFERENCES_SETTINGS, Context.MODE_PRIVATE);
    }
    //endregion

    //region saveCurrentLanguagesKey(Context context, String languageKey)
    public static  void saveCurrentLanguagesKey(Context context, String languageKey) {
        SharedPreferences preferences = getSettingsPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(PROPERTY_APP_LANGUAGES, languageKey);
        // commit writes synchronously, so the key is stored before the caller continues.
        edit.commit();
    }
    //endregion

    //region getCurrentLanguagesKey(Context context)
    public static String getCurrentLanguagesKey(Context context)   {
        // Returns an empty string when no key has been saved.
        return getSettingsPreferences(context).getString(PROPERTY_APP_LANGUAGES, "");
    }
    //endregion
}
