/*
 * Parcelable value for an onboarding channel, so it can be passed between Android components;
 * equality and hashing use only id.
 */
package fm.player.onboarding;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelOnboard implements Parcelable {

    public ChannelOnboard(String id) {
        this.id = id;
    }

    public ChannelOnboard(String id, String title, String shortTitle) {
        this.id = id;
        this.title = title;
        this.shortTitle = shortTitle;
    }

    public ChannelOnboard(String id, String title, String shortTitle, String slug, boolean isStarred) {
        this.id = id;
        this.title = title;
        this.shortTitle = shortTitle;
        this.slug = slug;
        this.isStarred = isStarred;
    }

    public String id;
    public String title;
    public String shortTitle;
    public String slug;
    public boolean isStarred;
    public int subscriptionsCount = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.shortTitle);
        dest.writeString(this.slug);
        dest.writeByte(this.isStarred ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the same order that writeToParcel wrote; any non-zero byte counts as starred, and
     * subscriptionsCount keeps its default of 0.
     */
    protected ChannelOnboard(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.shortTitle = in.readString();
        this.slug = in.readString();
        this.isStarred = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ChannelOnboard> CREATOR = new Parcelable.Creator<ChannelOnboard>() {
        @Override
        public ChannelOnboard createFromParcel(Parcel source) {
            return new ChannelOnboard(source);
        }

        @Override
        public ChannelOnboard[] newArray(int size) {
            return new ChannelOnboard[size];
        }
    };

    @Override
    public boolean equals(Object object)
    {
        return this.id.equals(((ChannelOnboard) object).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
