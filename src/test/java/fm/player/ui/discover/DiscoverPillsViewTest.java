/*
 * A Robolectric test that forces ABTesting.newUI to true through a shadow, inflates the
 * suggestions layout in a themed activity and checks that the pills row's layout height equals the
 * dial_height dimension in pixels.
 */
package fm.player.ui.discover;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import fm.player.R;
import fm.player.analytics.ABTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The discover screen's pills row as its layout inflates it, with the new-UI A/B test on.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverPillsViewTest {

    /** The new-UI A/B test switched on. */
    @Implements(ABTesting.class)
    public static class NewUIOn {
        /**
         * Robolectric calls this instead of ABTesting.newUI, for any context; it works only
         * because the test's Config instruments the analytics package.
         */
        @Implementation
        public static boolean newUI(Context context) {
            return true;
        }
    }

    @Test
    @Config(shadows = NewUIOn.class, instrumentedPackages = "fm.player.analytics")
    public void withTheNewUIThePillsRowIsTheDialsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before inflating, so theme attributes in the layout resolve.
        activity.setTheme(R.style.AppTheme);
        View discover = LayoutInflater.from(activity).inflate(R.layout.suggestions, null);

        View pills = discover.findViewById(R.id.discover_pills);
        // The layout params height is compared because the inflated view is never attached or
        // measured.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.dial_height), pills.getLayoutParams().height);
    }
}
