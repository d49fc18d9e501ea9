/*
 * Checks that FlipFragmentStatePagerAdapter saves and restores the front and back fragments of a
 * page separately. One adapter instantiates both sides of page 1 between startUpdate and
 * finishUpdate. A second adapter on the same fragment manager restores the first one's saved
 * state, and getFragment is asked for each side by position and a front flag.
 */
package fm.player.ui.customviews;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlipFragmentStatePagerAdapterTest {

    private static class Pages extends FlipFragmentStatePagerAdapter {
        Pages(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new Fragment();
        }

        @Override
        public Fragment getRotatedItem(int position) {
            return new Fragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Test
    public void savedStateGivesEachSideOfAPageBackItsOwnFragment() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        FragmentManager fm = activity.getSupportFragmentManager();

        Pages pages = new Pages(fm);
        pages.startUpdate(container);
        Fragment front = pages.instantiateItem(container, 1);
        Fragment back = pages.instantiateBackItem(container, 1);
        pages.finishUpdate(container);
        assertTrue(front.isAdded() && back.isAdded());

        Pages restored = new Pages(fm);
        // The fragment manager still holds the added fragments, so restoring hands back the very
        // instances.
        restored.restoreState(pages.saveState(), getClass().getClassLoader());
        assertSame(front, restored.getFragment(1, true));
        assertSame(back, restored.getFragment(1, false));
        // Page 0 was never instantiated, so the restored adapter has no front for it.
        assertNull(restored.getFragment(0, true));
    }
}
