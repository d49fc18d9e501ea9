/*
 * Maps language codes to display names, most written in the language itself. Codes without an
 * entry are returned as they are, except "mu", which resolves to the localized "all languages"
 * string and needs the Context only for that case.
 */
package fm.player.common;

import android.content.Context;

import fm.player.R;

import java.util.HashMap;

public class Languages {

    /**
     * Both "id" and "in" map to the same name because Java locales have long reported Indonesian
     * as "in". Either code then displays alike.
     */
    private static final HashMap<String, String> sLanguages = new HashMap<String, String>();

    static {
        sLanguages.put("en", "English");
        sLanguages.put("fr", "Francais");
        sLanguages.put("de", "Deutsch");
        sLanguages.put("es", "Español");
        sLanguages.put("pt", "Português");
        sLanguages.put("ru", "Pycc\u0138\u0438\u0439");
        sLanguages.put("zh", "中文");
        sLanguages.put("it", "Italiano");
        sLanguages.put("pl", "Polski");
        sLanguages.put("ja", "日本語");
        sLanguages.put("ar", "العربية");
        sLanguages.put("he", "עברית");
        sLanguages.put("no", "Norsk");
        sLanguages.put("id", "Bahasa-Indonesia");
        sLanguages.put("in", "Bahasa-Indonesia");
        sLanguages.put("sk", "Slovenčina");
        sLanguages.put("da", "Dansk");
        sLanguages.put("lt", "Lietuvių");
        sLanguages.put("bg", "Български");
        sLanguages.put("hr", "Hrvatski");
        sLanguages.put("sl", "Slovenščina");
        sLanguages.put("et", "Eesti");
        sLanguages.put("kk", "Қазақша");
        sLanguages.put("tr", "Türkçe");
        sLanguages.put("ko", "한국어");
        sLanguages.put("cs", "Čeština");
        sLanguages.put("fi", "Suomi");
        sLanguages.put("fa", "فارسی");
        sLanguages.put("uk", "Українська");
        sLanguages.put("sr", "Српски");
        sLanguages.put("se", "Svenska");
        sLanguages.put("gr", "Ελληνικά");
        sLanguages.put("th", "ไทย");
        sLanguages.put("hy", "Հայերեն");
        sLanguages.put("lv", "Latviešu");
        sLanguages.put("is", "Íslenska");
        sLanguages.put("hi", "हिन्दी");
        sLanguages.put("nl", "Nederlands");
        sLanguages.put("sv", "Svenska");
        sLanguages.put("af", "Afrikaans");
        sLanguages.put("ca", "Català");
        sLanguages.put("cy", "Cymraeg");
        sLanguages.put("el", "Ελληνικά");
        sLanguages.put("ga", "Gaeilge");
        sLanguages.put("gd", "Gàidhlig");
        sLanguages.put("hu", "Magyar");
        sLanguages.put("ms", "Malay");
        sLanguages.put("rm", "Rumantsch");
        sLanguages.put("vi", "Tiếng Việt");
        sLanguages.put("ro", "Română");
    }

    /**
     * Trace: "de" gives "Deutsch"; "mu" misses the map and gives the
     * languages_option_all_languages resource; "xx" gives "xx". A null key misses the map and
     * reaches out.equals, which throws NullPointerException.
     */
    public static String getLanguageName(Context context, String key) {
        String out = sLanguages.get(key);
        if (out == null) {
            out = key;
            // "mu" is only checked after a map miss, so adding "mu" to the map would make the
            // resource string unreachable.
            if (out.equals("mu")) {
                out = context.getResources().getString(R.string.languages_option_all_languages);
            }
        }
        return out;
    }

}
