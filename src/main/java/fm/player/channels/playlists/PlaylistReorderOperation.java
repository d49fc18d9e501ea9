/*
 * Parcelable value that describes one playlist change: an episode in a channel, its rank, and
 * whether it is being added. writeToParcel and the Parcel constructor read and write the fields in
 * the same order, and MigrateHelper builds these with add set to true for the API upload.
 */
package fm.player.channels.playlists;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaylistReorderOperation implements Parcelable {

    public String channelId;
    public String episodeId;
    public long rank;
    /**
     * Stored in the parcel as an int, 1 for true and 0 for false.
     */
    public boolean add;

    public PlaylistReorderOperation(String channelId, String episodeId, long rank, boolean add) {
        this.channelId = channelId;
        this.episodeId = episodeId;
        this.rank = rank;
        this.add = add;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: channel id, episode id,
     * rank, add flag.
     */
    protected PlaylistReorderOperation(Parcel in) {
        channelId = in.readString();
        episodeId = in.readString();
        rank = in.readLong();
        add = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        // Zero marks the contents as holding no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(episodeId);
        dest.writeLong(rank);
        dest.writeInt(add ? 1 : 0);
    }

    public static final Parcelable.Creator<PlaylistReorderOperation> CREATOR = new Parcelable.Creator<PlaylistReorderOperation>() {
        @Override
        public PlaylistReorderOperation createFromParcel(Parcel in) {
            return new PlaylistReorderOperation(in);
        }

        @Override
        public PlaylistReorderOperation[] newArray(int size) {
            return new PlaylistReorderOperation[size];
        }
    };
}
