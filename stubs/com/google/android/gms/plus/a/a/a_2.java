/*
 * A plain stand-in for Google Play services (a Plus person, short name a_2): e() is the
 * picture, d() the cover; each picture's d() is its address.
 */
package com.google.android.gms.plus.a.a;

public final class a_2 {

    private final Image mImage;
    private final a_3 mCover;

    public a_2(Image image, a_3 cover) {
        mImage = image;
        mCover = cover;
    }

    public Image e() {
        return mImage;
    }

    public a_3 d() {
        return mCover;
    }

    public static final class Image {
        private final String mUrl;

        public Image(String url) {
            mUrl = url;
        }

        public String d() {
            return mUrl;
        }
    }

    /** The cover. */
    public static final class a_3 {
        private final Image mPhoto;

        public a_3(Image photo) {
            mPhoto = photo;
        }

        public Image d() {
            return mPhoto;
        }
    }
}
