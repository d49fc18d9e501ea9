/*
 * String helpers for joining lists, parsing URL query parameters, looking up string resources by
 * name, checking emails, and applying Android character styles. The styles go either on a whole
 * text or on regions marked by pairs of a token. The token methods style the text between two
 * occurrences of a token, then delete both tokens so only the styled text remains.
 */
package fm.player.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtils {

    /**
     * Skips null and empty entries and joins the rest with ", ", then cuts the trailing separator
     * by dropping the last two characters. Example: ["a", "", null, "b"] gives "a, b".
     */
    public static String arrayToCommaSeparetedString(List<String> list) {

        if (list == null) return "";

        StringBuilder builder = new StringBuilder();

        for (String string : list) {
            if(string != null && string.length() > 0) {
                builder.append(string);
                builder.append(", ");
            }
        }

        if(builder.length() > 0) {
            return builder.substring(0, builder.length() - 2);
        }else {
            return "";
        }
    }

    /**
     * Unlike the comma variant, every entry is appended, empty ones included, and the final
     * separator is cut by its length. Example: ["a", "", "b"] with "/" gives "a//b".
     */
    public static String arrayToSeparetedString(List<String> list, String separator) {

        if (list == null) return "";

        StringBuilder builder = new StringBuilder();

        for(String string : list) {
            builder.append(string);
            builder.append(separator);
        }

        if(builder.length() > 0) {
            return builder.substring(0, builder.length() - separator.length());
        }else {
            return "";
        }
    }

    /**
     * Decodes the query after the first "?" into a map from each key to all its values in order;
     * "p?x=1&x=2&y" gives x=[1, 2] and y=[""]. Values also have backslash-escaped quotes
     * unescaped. A URL without "?" gives an empty map.
     */
    public static Map<String, List<String>> getQueryParams(String url) {
        try {
            Map<String, List<String>> params = new HashMap<String, List<String>>();
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                        value = value.replaceAll("\\\\'", "'");
                        value = value.replaceAll("\\\\\"", "\"");
                    }

                    List<String> values = params.get(key);
                    if (values == null) {
                        values = new ArrayList<String>();
                        params.put(key, values);
                    }
                    values.add(value);
                }
            }

            return params;
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new AssertionError(ex);
        }
    }

    public static String getResourcesStringByName(Context context, String aString) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);

        // getIdentifier returns 0 when no string resource has that name, which this method reports
        // as null.
        if (resId == 0) {
            return null;
        } else {
            return context.getString(resId);
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static CharSequence setMultiSpansBetweenTokens(CharSequence text, String[] tokens, CharacterStyle[][] spanStyles){
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        for(int i = 0; i < tokens.length; i++){
            String token = tokens[i];

            int len = token.length();

            // When the token is absent, indexOf gives -1, so start becomes len - 1 and the search
            // for end fails, which ends the loop. Each pass removes one pair, so the next search
            // finds the following pair.
            int start = ssb.toString().indexOf(token) + len;
            int end = ssb.toString().indexOf(token, start);

            while (start >= 0 && end >= 0) {

                CharacterStyle[] spans = spanStyles[i];
                for (CharacterStyle span : spans) {
                    ssb.setSpan(span, start, end, 0);
                }

                // The closing token is deleted first so start still points at the right place for
                // deleting the opening one. The builder shifts the set spans left as text is
                // removed.
                ssb.delete(end, end + len);
                ssb.delete(start - len, start);

                start = ssb.toString().indexOf(token) + len;
                end = ssb.toString().indexOf(token, start);
            }
        }

        return ssb;
    }

    public static CharSequence setSpan(CharSequence text, CharacterStyle... spans){
        SpannableString ss = new SpannableString(text);

        int textLen = text.length();

        for(CharacterStyle span : spans){
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either end from taking on the
            // styles.
            ss.setSpan(span, 0, textLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    // Styles the text between the first pair of tokens and removes both tokens
    public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... cs) {

        int len = token.length();

        // Example: "Tap *here* now" with token "*" gives start 5 and end 9, so "here" is styled.
        // After both deletions the result is "Tap here now" with the span still on "here". Text
        // lacking a second token comes back unchanged.
        int start = text.toString().indexOf(token) + len;
        int end = text.toString().indexOf(token, start);

        if (start >= 0 && end >= 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            for (CharacterStyle c : cs) {
                ssb.setSpan(c, start, end, 0);
            }
            ssb.delete(end, end + len);
            ssb.delete(start - len, start);
            return ssb;
        }
        return text;
    }
}
