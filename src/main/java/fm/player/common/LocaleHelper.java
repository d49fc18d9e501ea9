/*
 * Returns the default locale's language in lowercase, rewriting Indonesian's legacy "in" code to
 * "id".
 */
package fm.player.common;

import java.util.Locale;

public class LocaleHelper {

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        language = language.toLowerCase();
        if ("in".equals(language)) {
            language = "id";
        }
        return language;
    }
    
}
