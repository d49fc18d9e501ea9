package fm.player.catalogue2.utils;

import fm.player.data.api.RestApiUrls;
import fm.player.data.io.models.Channel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites the country or language segment of a lookup URL. The hostname comes from RestApiUrls
 * and is placed into the regex and into replaceFirst as it is.
 */
public class ChannelUtils {

    private static final String TAG = "ChannelUtils";

    /**
     * Puts the given country into the lookup url.
     *
     * Without a channel, the two letter segment right after the hostname is replaced, or the country is
     * inserted after the hostname if there is no such segment. With a channel, its filter language is
     * replaced when the channel's languages don't contain it; otherwise null is returned.
     */
    public static String checkChannelLookup(Channel channel, String apiUrl, String country) {
        String apiUrlWithCountryCheckIfBroken = null;
        Pattern pattern;
        Matcher matcher;

        if (channel == null) {
            pattern = Pattern.compile(RestApiUrls.getHostname() + "/[a-z][a-z]/");
            matcher = pattern.matcher(apiUrl);
            // check if there is country in the api url (right after the hostname)
            if (!matcher.find()) {
                // No two-letter segment after the host, so the country is inserted. Example:
                // "<host>/api/x" with "de" becomes "<host>/de/api/x".
                return apiUrl.replaceFirst(RestApiUrls.getHostname(), RestApiUrls.getHostname() + "/" + country);
            } else {
                apiUrlWithCountryCheckIfBroken = apiUrl.replaceFirst(matcher.group(0), RestApiUrls.getHostname() + "/" + country + "/");
            }
        } else if (channel != null && channel.filter != null && channel.filter.language != null && channel.languages != null && !channel.languages.contains(channel.filter.language)) {
            // Replaces only the first "/<language>/" found anywhere in the URL, not just the one
            // after the hostname.
            apiUrlWithCountryCheckIfBroken = apiUrl.replaceFirst("/" + channel.filter.language + "/", "/" + country + "/");
        }

        // Null when a channel is given and its filter language is missing or listed in its
        // languages.
        return apiUrlWithCountryCheckIfBroken;
    }

    /**
     * Unlike checkChannelLookup, this never inserts a segment. A URL without "/xx/" after the host
     * comes back unchanged.
     */
    public static String updateLookupWithLanguage(String apiUrl, String language) {
        Pattern pattern;
        Matcher matcher;

        pattern = Pattern.compile(RestApiUrls.getHostname() + "/[a-z][a-z]/");
        matcher = pattern.matcher(apiUrl);
        // check if there is country in the api url (right after the hostname)
        if (matcher.find()) {
            return apiUrl.replaceFirst(matcher.group(0), RestApiUrls.getHostname() + "/" + language + "/");
        }
        return apiUrl;
    }
}
