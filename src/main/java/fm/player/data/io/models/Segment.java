/*
 * Represents a span with optional start and finish integers and a comment, and can be passed
 * through an Android Parcel.
 */
package fm.player.data.io.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Segment implements Parcelable {

    public Integer start;
    public Integer finish;
    public String comment;

    public Segment() {
    }

    protected Segment(Parcel in) {
        // Reads must follow writeToParcel's order exactly: a flag byte and then the int for start,
        // the same for finish, then the comment.
        start = in.readByte() == 0 ? null : in.readInt();
        finish = in.readByte() == 0 ? null : in.readInt();
        comment = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        string.append("start: ").append(start).append(" finish: ").append(finish).append(" comment: ").append(comment);
        return string.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A flag byte records whether each Integer is present, so null survives the round trip;
        // start 5 with finish null writes byte 1, int 5, byte 0, then the comment.
        if (start == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(start);
        }
        if (finish == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(finish);
        }
        dest.writeString(comment);
    }

    public static final Parcelable.Creator<Segment> CREATOR = new Parcelable.Creator<Segment>() {
        @Override
        public Segment createFromParcel(Parcel in) {
            return new Segment(in);
        }

        @Override
        public Segment[] newArray(int size) {
            return new Segment[size];
        }
    };
}
