/*
 * Builds the context whose resources a screen loads in its chosen language. wrap copies the
 * current configuration, sets the locale and returns a context made from that copy, so the
 * device's own configuration is left as it is.
 */
package cn.selmelix.selmelix.Utils.BaseUtils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a screen its language. The language saved by the switch on the main screen
 * ("CURRENT_LANGUAGE_KEY", "en" or "cn") wins over the one passed in; "cn" is Chinese.
 */
public class MyContextWrapper extends ContextWrapper {

    /**
     * Read with a String default, so the value must have been saved as a String.
     */
    private static final String CURRENT_LANGUAGE_KEY = "CURRENT_LANGUAGE_KEY";

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        String savedLanguage = (String) new SPDao(context).get(CURRENT_LANGUAGE_KEY, "");
        // When nothing is saved, the language passed in is used.
        if (!savedLanguage.equals("")) {
            language = savedLanguage;
        }
        // 中文: values/, 英文: values-en/
        Locale locale = language.equals("cn") ? Locale.SIMPLIFIED_CHINESE : new Locale(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // createConfigurationContext returns a new context; the base context keeps its old
        // configuration.
        return new MyContextWrapper(context.createConfigurationContext(configuration));
    }
}
