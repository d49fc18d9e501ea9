/*
 * Holds a cached starred-series carousel (an id, the Favorite it belongs to, and a list of series)
 * and converts it to and from JSON with Gson. Both directions register the JsonUtils Uri adapter
 * so any Uri values are handled, and a null argument returns null instead of being passed to Gson.
 */
package fm.player.catalogue2.models;

import android.net.Uri;

import com.google.gson.GsonBuilder;

import fm.player.data.io.models.Favorite;
import fm.player.data.io.models.Series;
import fm.player.utils.JsonUtils;

import java.util.ArrayList;

public class StarredSeriesCarouselCache {
    public String id;
    public Favorite favorite;
    public ArrayList<Series> seriesList;

    public static StarredSeriesCarouselCache fromJson(String json) {
        if (json == null) {
            return null;
        }

        return new GsonBuilder()
                .registerTypeAdapter(Uri.class, new JsonUtils.UriDeserializer())
                .create().fromJson(json, StarredSeriesCarouselCache.class);
    }

    public static String toJson(StarredSeriesCarouselCache carousel) {
        if (carousel == null) {
            return null;
        }

        return new GsonBuilder()
                .registerTypeAdapter(Uri.class, new JsonUtils.UriSerializer())
                .create().toJson(carousel);
    }

}
