/*
 * Sends category, action and label events through the object returned by c.a(context).b(),
 * building each event with d.a_2. Any exception is printed and swallowed, so callers never see
 * one. The activity hooks have empty bodies.
 */
package fm.player.analytics;

import android.content.Context;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.g;

public class GAUtils {

    private static g getTracker(Context context) {
        // The lock is on the GAUtils class and covers only the lookup, not the later send.
        synchronized (GAUtils.class) {
            g tracker = c.a(context).b();
            return tracker;
        }
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        try {
            g t = getTracker(context);
            t.a(new d.a_2().a(category).b(action).c(label).a());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEvent(Context context, String category, String action, String label, long value) {
        try {
            g t = getTracker(context);
            d.a_2 b = new d.a_2().a(category).b(action).c(label);
            // The numeric value is added as a string under the key "&ev" alongside the category,
            // action and label.
            b.a("&ev", Long.toString(value));
            t.a(b.a());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void activityStart(Context context) {
    }

    public static void activityStop(Context context) {
    }
}
