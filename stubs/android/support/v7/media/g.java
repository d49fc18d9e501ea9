/*
 * A plain stand-in for the support media router (mediarouter-v7, which Maven Central does not serve at 25.3.1): MediaRouter under its short name g, with the
 * route g_2. No cast device is here, so there are no routes to pick.
 */
package android.support.v7.media;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

public final class g {

    private static g sInstance;
    private static Object sMediaSession;

    private g() {
    }

    /** The router. */
    public static synchronized g a(Context context) {
        // Context is never read, so null works; the library's getInstance throws on null.
        if (sInstance == null) {
            sInstance = new g();
        }
        return sInstance;
    }

    /** The media session that the router's volume control follows. */
    public static void a(android.media.session.MediaSession session) {
        sMediaSession = session;
    }

    public static void a(MediaSessionCompat session) {
        sMediaSession = session;
    }

    /** A route. */
    public static final class g_2 {
        private final String mName;

        public g_2(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return "RouteInfo{ name=" + mName + " }";
        }
    }
}
