/*
 * Turns search text into a double URL-encoded string: spaces become hyphens, the text is encoded
 * as UTF-8, dots are written as %2E, and a second encoding turns every percent sign into %25.
 */
package fm.player.catalogue2.search;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchUtils {

    public static String doubleEncodeQuery(String query) {

        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(query)) {
            return query;
        }

        query = query.trim().replaceAll(" ", "-");
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Replace "." with "%2E" and "/" with "%2F"
        query = query.replaceAll("\\.", "%2E");
        // Example: "a.b c" becomes "a.b-c", which the first encoding leaves as is, then "a%2Eb-c",
        // and finally "a%252Eb-c".
        query = query.replaceAll("/", "%2F");

        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return query;
    }

    public static String doubleEncodeSeriesEpisodesSearchQuery(String episodeSearchQuery) {

        if (TextUtils.isEmpty(episodeSearchQuery)) {
            return episodeSearchQuery;
        }

        episodeSearchQuery = episodeSearchQuery.trim().replaceAll(" ", "-");
        try {
            episodeSearchQuery = URLEncoder.encode(episodeSearchQuery, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Replace "." with "%2E" and "/" with "%2F"
        episodeSearchQuery = episodeSearchQuery.replaceAll("\\.", "%2E");
        episodeSearchQuery = episodeSearchQuery.replaceAll("/", "%2F");

        try {
            episodeSearchQuery = URLEncoder.encode(episodeSearchQuery, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Hyphens, whether they come from spaces or were typed, end up as "+": "my show" gives
        // "my+show".
        return episodeSearchQuery.trim().replaceAll("-", "+");
    }
}
