/*
 * Maps lowercase two-letter country codes to English display names. Lookups fall back to returning
 * the code itself when no name is known.
 */
package fm.player.common;

import java.util.HashMap;

public class Countries {

    /**
     * Filled once in the static block and only read afterwards. HashMap matching is exact and
     * case-sensitive, so "GB" misses while "gb" finds its entry.
     */
    private static final HashMap<String, String> sCountries = new HashMap<String, String>();

    static {
        // The key for the United Kingdom is "gb", and the displayed name is the short form "UK".
        // Callers must pass "gb", not "uk", to get it.
        sCountries.put("gb", "UK");
        sCountries.put("ru", "Russia");
        sCountries.put("jp", "Japan");
        sCountries.put("in", "India");
        sCountries.put("es", "Spain");
        sCountries.put("de", "Germany");
        sCountries.put("fr", "France");
        sCountries.put("au", "Australia");
        sCountries.put("no", "Norway");
        sCountries.put("kr", "South Korea");
        sCountries.put("us", "US");
        sCountries.put("ca", "Canada");
        sCountries.put("br", "Brazil");
        sCountries.put("ar", "Argentina");
        sCountries.put("pt", "Portugal");
        sCountries.put("it", "Italy");
        sCountries.put("co", "Colombia");
        sCountries.put("il", "Israel");
        sCountries.put("nl", "Netherlands");
        sCountries.put("ie", "Ireland");
        sCountries.put("hk", "Hong Kong");
        sCountries.put("cn", "China");
        sCountries.put("za", "South Africa");
        sCountries.put("pl", "Poland");
        sCountries.put("nz", "New Zealand");
        sCountries.put("at", "Austria");
        sCountries.put("pe", "Peru");
        sCountries.put("dk", "Denmark");
        sCountries.put("ch", "Switzerland");
        sCountries.put("se", "Sweden");
        sCountries.put("be", "Belgium");
        sCountries.put("tw", "Taiwan");
        sCountries.put("cl", "Chile");
        sCountries.put("mx", "Mexico");
        sCountries.put("id", "Indonesia");
        sCountries.put("cz", "Czech Republic");
        sCountries.put("sg", "Singapore");
        sCountries.put("ve", "Venezuela");
        sCountries.put("ec", "Ecuador");
        sCountries.put("pr", "Puerto Rico");
        sCountries.put("sv", "El Salvador");
        sCountries.put("my", "Malaysia");
        sCountries.put("hu", "Hungary");
        sCountries.put("tr", "Turkey");
        sCountries.put("ph", "Philippines");
        sCountries.put("uy", "Uruguay");
        sCountries.put("ua", "Ukraine");
        sCountries.put("ng", "Nigeria");
        sCountries.put("gr", "Greece");
        sCountries.put("vn", "Vietnam");
        sCountries.put("cr", "Costa Rica");
        sCountries.put("th", "Thailand");
        sCountries.put("pa", "Panama");
        sCountries.put("pk", "Pakistan");
        sCountries.put("is", "Iceland");
        sCountries.put("gh", "Ghana");
        sCountries.put("ro", "Romania");
        sCountries.put("sk", "Slovakia");
    }

    /**
     * Looks the code up and returns the code unchanged when there is no entry. For example, "de"
     * gives "Germany" and "xx" gives "xx". HashMap.get(null) returns null, so a null key comes
     * back as null.
     */
    public static String getCountryName(String key) {
        String out = sCountries.get(key);
        if (out == null) {
            out = key;
        }
        return out;
    }

}
