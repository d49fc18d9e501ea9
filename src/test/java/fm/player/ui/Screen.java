/*
 * Helpers the screen tests use to drive a Robolectric activity. waitUntil alternates running
 * queued main-looper work with polling a condition, so results that other threads post back to the
 * UI thread are delivered between checks. Both texts and click first lay the decor view out at a
 * fixed 1080 by 1920 so sizes and children are settled. They then walk the view tree depth first,
 * skipping any view that is not VISIBLE along with its whole subtree. click finds the first
 * matching text, climbs to a clickable ancestor and idles the looper afterwards so the click's
 * posted work runs before the caller checks anything.
 */
package fm.player.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the screen tests share: waiting for work that runs on the app's own threads and the local
 * API server, and reading the texts that a screen shows.
 */
public final class Screen {

    private Screen() {
    }

    /** Runs the main looper and waits (at most 10 s) until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        // The deadline is tested only after each poll, so the condition is always tried at least
        // once, and one last try happens after the sleep that crosses the deadline.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Runs everything queued on the paused main looper, so callbacks posted to the UI
                // thread are handled before the condition is read.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                // A short sleep lets worker threads outside the looper make progress; 10000 ms at
                // 25 ms per sleep allows at most about 400 polls.
                Thread.sleep(25);
            }
        } catch (AssertionError e) {
            // A timeout is rethrown unchanged so its message is kept; any other exception, from
            // the condition or an interrupted sleep, becomes an AssertionError so callers need no
            // throws clause.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the window out at phone size and returns the texts of the shown text views. */
    public static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        layout(root);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * Measures and lays out with exact specs; adapter-backed views such as a ListView only create
     * their child views during layout, so without this pass their texts would not be found.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Clicks the shown text's nearest clickable view, as a tap on it would. */
    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** The same within a window's view tree (a dialog's, say). */
    public static void click(View root, String text) {
        layout(root);
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no shown text " + text);
        }
        // Stops at the root, whose parent is not a View; if no view on the way up is clickable,
        // performClick runs on the topmost view reached.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs work the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth first, children in index order, so the first match wins; the match is on the whole
     * string, so "Starlight" would not find a view showing "Starlight Hours".
     */
    private static View find(View view, String text) {
        // An invisible or gone view hides its whole subtree, so nothing under it can be found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same order and visibility rule as find; empty texts are left out and repeated texts are
     * kept.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
