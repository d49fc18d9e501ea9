/*
 * Holds one episode row and writes its fields under fixed keys into the a member of the object
 * from m.a("/add_to_list").
 */
package fm.player.wear;

import android.net.Uri;

import com.google.android.gms.wearable.h;
import com.google.android.gms.wearable.m;

public class WearListEpisode {
    public Long id;
    public String listName;
    public String episodeTitle;
    public String time;
    public byte[] imageArray;
    public Long transactionId;

    public Uri channelUri;

    public int position;

    /**
     * id, transactionId and channelUri must be set before calling, since unboxing or toString on
     * null throws a NullPointerException.
     */
    public m generateDataMap() {
        m dataMap = m.a("/add_to_list");
        h dataMapItem = dataMap.a;

        dataMapItem.a("episode_id", id.longValue());
        dataMapItem.a("list_name", listName);
        dataMapItem.a("episode_title", episodeTitle);
        dataMapItem.a("episode_time", time);
        dataMapItem.a("channel_uri", channelUri.toString());
        dataMapItem.a.put("image", imageArray);
        dataMapItem.a("transaction_id", transactionId.longValue());
        dataMapItem.a.put("episode_position", position);

        return dataMap;
    }

}
