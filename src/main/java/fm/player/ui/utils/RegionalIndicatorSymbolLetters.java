package fm.player.ui.utils;

import java.util.HashMap;

/**
 * Maps letters A to Z to Unicode regional indicator symbols. Two of them in a row render as a flag
 * where the platform supports it.
 */
public class RegionalIndicatorSymbolLetters {

    /**
     * The symbols run U+1F1E6 to U+1F1FF in alphabet order. They lie outside the BMP, so each
     * string is a surrogate pair with length() 2.
     */
    public static final String LETTER_A = new String(Character.toChars(0x1F1E6)); // A in regional indicator symbols
    public static final String LETTER_B = new String(Character.toChars(0x1F1E7)); // B in regional indicator symbols
    public static final String LETTER_C = new String(Character.toChars(0x1F1E8)); // C in regional indicator symbols
    public static final String LETTER_D = new String(Character.toChars(0x1F1E9)); // D in regional indicator symbols
    public static final String LETTER_E = new String(Character.toChars(0x1F1EA)); // E in regional indicator symbols
    public static final String LETTER_F = new String(Character.toChars(0x1F1EB)); // F in regional indicator symbols
    public static final String LETTER_G = new String(Character.toChars(0x1F1EC)); // G in regional indicator symbols
    public static final String LETTER_H = new String(Character.toChars(0x1F1ED)); // H in regional indicator symbols
    public static final String LETTER_I = new String(Character.toChars(0x1F1EE)); // I in regional indicator symbols
    public static final String LETTER_J = new String(Character.toChars(0x1F1EF)); // J in regional indicator symbols
    public static final String LETTER_K = new String(Character.toChars(0x1F1F0)); // K in regional indicator symbols
    public static final String LETTER_L = new String(Character.toChars(0x1F1F1)); // L in regional indicator symbols
    public static final String LETTER_M = new String(Character.toChars(0x1F1F2)); // M in regional indicator symbols
    public static final String LETTER_N = new String(Character.toChars(0x1F1F3)); // N in regional indicator symbols
    public static final String LETTER_O = new String(Character.toChars(0x1F1F4)); // O in regional indicator symbols
    public static final String LETTER_P = new String(Character.toChars(0x1F1F5)); // P in regional indicator symbols
    public static final String LETTER_Q = new String(Character.toChars(0x1F1F6)); // Q in regional indicator symbols
    public static final String LETTER_R = new String(Character.toChars(0x1F1F7)); // R in regional indicator symbols
    public static final String LETTER_S = new String(Character.toChars(0x1F1F8)); // S in regional indicator symbols
    public static final String LETTER_T = new String(Character.toChars(0x1F1F9)); // T in regional indicator symbols
    public static final String LETTER_U = new String(Character.toChars(0x1F1FA)); // U in regional indicator symbols
    public static final String LETTER_V = new String(Character.toChars(0x1F1FB)); // V in regional indicator symbols
    public static final String LETTER_W = new String(Character.toChars(0x1F1FC)); // W in regional indicator symbols
    public static final String LETTER_X = new String(Character.toChars(0x1F1FD)); // X in regional indicator symbols
    public static final String LETTER_Y = new String(Character.toChars(0x1F1FE)); // Y in regional indicator symbols
    public static final String LETTER_Z = new String(Character.toChars(0x1F1FF)); // Z in regional indicator symbols

    /**
     * Filled once in the static block. Keys are single uppercase ASCII letters only.
     */
    private static HashMap<String, String> REGIONAL_LETTERS_MAP = new HashMap<>(26);

    static {
        REGIONAL_LETTERS_MAP.put("A", LETTER_A);
        REGIONAL_LETTERS_MAP.put("B", LETTER_B);
        REGIONAL_LETTERS_MAP.put("C", LETTER_C);
        REGIONAL_LETTERS_MAP.put("D", LETTER_D);
        REGIONAL_LETTERS_MAP.put("E", LETTER_E);
        REGIONAL_LETTERS_MAP.put("F", LETTER_F);
        REGIONAL_LETTERS_MAP.put("G", LETTER_G);
        REGIONAL_LETTERS_MAP.put("H", LETTER_H);
        REGIONAL_LETTERS_MAP.put("I", LETTER_I);
        REGIONAL_LETTERS_MAP.put("J", LETTER_J);
        REGIONAL_LETTERS_MAP.put("K", LETTER_K);
        REGIONAL_LETTERS_MAP.put("L", LETTER_L);
        REGIONAL_LETTERS_MAP.put("M", LETTER_M);
        REGIONAL_LETTERS_MAP.put("N", LETTER_N);
        REGIONAL_LETTERS_MAP.put("O", LETTER_O);
        REGIONAL_LETTERS_MAP.put("P", LETTER_P);
        REGIONAL_LETTERS_MAP.put("Q", LETTER_Q);
        REGIONAL_LETTERS_MAP.put("R", LETTER_R);
        REGIONAL_LETTERS_MAP.put("S", LETTER_S);
        REGIONAL_LETTERS_MAP.put("T", LETTER_T);
        REGIONAL_LETTERS_MAP.put("U", LETTER_U);
        REGIONAL_LETTERS_MAP.put("V", LETTER_V);
        REGIONAL_LETTERS_MAP.put("W", LETTER_W);
        REGIONAL_LETTERS_MAP.put("X", LETTER_X);
        REGIONAL_LETTERS_MAP.put("Y", LETTER_Y);
        REGIONAL_LETTERS_MAP.put("Z", LETTER_Z);
    }

    private RegionalIndicatorSymbolLetters() {
    }


    /**
     * Takes a country code and converts it into a String of two regional indicator
     * symbols (which usually results in a flag emoji).
     */

    public static String getCountryFlagEmojiFromCountryCode(String countryCode) {
        // Only two-character codes are converted; any other length gives "", and null throws
        // NullPointerException. A non-letter maps to null, which concatenation turns into the text
        // "null".
        if (countryCode.length() == 2) {
            char charAtZero = countryCode.charAt(0);
            char charAtOne = countryCode.charAt(1);
            // Uppercased here and again in getRegionalLetter, so "us" and "US" give the same
            // result.
            String regionalAZero = getRegionalLetter(String.valueOf(charAtZero).toUpperCase());
            String regionalAOne = getRegionalLetter(String.valueOf(charAtOne).toUpperCase());

            return regionalAZero + regionalAOne;
        } else {
            return "";
        }
    }

    /**
     * Returns null for anything that is not one letter A to Z after uppercasing. Uppercasing uses
     * the default locale, so under Turkish "i" becomes dotted "İ" and gets null.
     */
    public static String getRegionalLetter(String letter) {
        return REGIONAL_LETTERS_MAP.get(letter.toUpperCase());
    }
}
