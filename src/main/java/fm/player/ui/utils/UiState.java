/*
 * One process-wide counter behind static methods; the UI is visible while it is above 0. Every
 * increase needs a matching decrease, or the count drifts and the answer stays wrong for the rest
 * of the process.
 */
package fm.player.ui.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the app's screens between onResume and onPause, so that services can tell whether the
 * user is looking at the app.
 */
public class UiState {

    /**
     * Atomic, so services on other threads read a current value while the main thread changes it.
     */
    private static final AtomicInteger sUiCount = new AtomicInteger();

    public static void increaseUiCount() {
        sUiCount.incrementAndGet();
    }

    public static void decreaseUiCount() {
        sUiCount.decrementAndGet();
    }

    public static boolean isUiVisible() {
        return sUiCount.get() > 0;
    }
}
