/*
 * Ties an episode to a rank, source, timing values and a list of bookmark segments, with helpers
 * that convert those segments to and from JSON.
 */
package fm.player.data.io.models;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class Selection extends TypeableResource {

    public long rank;
    public Source source;
    public Episode episode;
    public Integer duration;
    public Integer finish;
    public Integer playedAt;
    public Archived archived;
    public ArrayList<Segment> segments;

    public int getBookmarksCount() {
        // The bookmark count is the number of segments; with no list it is 0.
        if (this.segments != null) {
            return segments.size();
        }

        return 0;
    }

    public static ArrayList<Segment> jsonToSegments(String json) {
        ArrayList<Segment> list = null;
        if (!TextUtils.isEmpty(json)) {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<Segment>>(){}.getType());
        }
        return list;
    }

    public static String getSegmentsToJson(ArrayList<Segment> segments) {
        String json = null;
        // A null or empty list gives null rather than "[]", so an empty list written here comes
        // back from jsonToSegments as null.
        if (segments != null && !segments.isEmpty()) {
            json = new Gson().toJson(segments);
        }
        return json;
    }

    public String getSegmentsToJson() {
        return getSegmentsToJson(segments);
    }
}
