/*
 * Runs a FlipViewPager with a three-page adapter in a real activity's fragment manager, laid out
 * at 480 by 800 so the pager builds its pages. flip turns the current page to its other side when
 * the adapter's canFlip allows it. The tests read which side is shown from isShowFrontSide and
 * from the visibility of each side's fragment view. The second test connects a SlidingTabLayout to
 * the pager and checks tab titles, selection after a tab click and renaming a tab.
 */
package fm.player.ui.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's pager: the subscriptions page turns between its two sides, the other pages
 * don't, and the tabs above follow the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class FlipViewPagerTest {

    /**
     * Public and static with a no-argument constructor so the fragment manager can recreate it;
     * the label in its arguments becomes the text of its only view, which the tests compare.
     */
    public static class Side extends Fragment {
        static Side of(String label) {
            Side side = new Side();
            Bundle args = new Bundle();
            args.putString("label", label);
            side.setArguments(args);
            return side;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText(getArguments().getString("label"));
            return view;
        }
    }

    /**
     * Three pages; only page 1 has a back side, as in the main screen's adapter.
     */
    private static class Pages extends FlipFragmentStatePagerAdapter {
        Pages(FragmentManager fm) {
            super(fm);
        }

        @Override
        public boolean canFlip(int position) {
            return position == 1;
        }

        @Override
        public Fragment getItem(int position) {
            return Side.of("front " + position);
        }

        @Override
        public Fragment getRotatedItem(int position) {
            // Pages that can't flip give null as their back side.
            return position == 1 ? Side.of("back " + position) : null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "tab " + position;
        }
    }

    private FlipViewPager mPager;
    private Pages mPages;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        mPager = new FlipViewPager(activity);
        mPager.setId(View.generateViewId());
        activity.setContentView(mPager);
        mPages = new Pages(activity.getSupportFragmentManager());
        mPager.setAdapter(mPages);
        layout();
    }

    /**
     * Laying out again after a page change makes the pager build the pages around the new current
     * one.
     */
    private void layout() {
        mPager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mPager.layout(0, 0, 480, 800);
    }

    /**
     * The view of the given side of a page, or null when that side has no fragment.
     */
    private View shown(int position, boolean front) {
        Fragment fragment = mPages.getFragment(position, front);
        return fragment == null ? null : fragment.getView();
    }

    @Test
    public void flipTurnsOnlyAPageThatHasTwoSides() {
        // Page 0 is current at first and can't flip, so flip returns false and its front stays
        // shown.
        assertFalse(mPager.flip());
        assertTrue(mPages.isShowFrontSide(0));

        mPager.setCurrentItem(1, false);
        layout();
        // Page 1 can flip: flip returns true, and the back fragment's view shows while the front's
        // is GONE.
        assertTrue(mPager.flip());
        assertFalse(mPages.isShowFrontSide(1));
        assertEquals("back 1", ((TextView) shown(1, false)).getText().toString());
        assertEquals(View.VISIBLE, shown(1, false).getVisibility());
        assertEquals(View.GONE, shown(1, true).getVisibility());
        // The pages that can't flip keep showing their fronts.
        assertEquals(View.VISIBLE, shown(0, true).getVisibility());

        // A second flip turns the page back, so flipping toggles between the sides.
        assertTrue(mPager.flip());
        assertTrue(mPages.isShowFrontSide(1));
        assertEquals(View.VISIBLE, shown(1, true).getVisibility());
        assertEquals(View.GONE, shown(1, false).getVisibility());
    }

    @Test
    public void tabsAreTitledFromThePagesAndOpenThem() {
        SlidingTabLayout tabs = new SlidingTabLayout(mPager.getContext());
        tabs.setFlipViewPager(mPager);
        // The tab strip is the layout's first child, with one TextView per page titled from
        // getPageTitle.
        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("tab 2", ((TextView) strip.getChildAt(2)).getText().toString());
        // The first tab starts selected because the pager is on page 0.
        assertTrue(strip.getChildAt(0).isSelected());

        // Clicking a tab moves the pager to that page and moves the selection with it.
        strip.getChildAt(2).performClick();
        assertEquals(2, mPager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());

        // The existing tab view's text changes in place.
        tabs.setTabTitle(0, "renamed");
        assertEquals("renamed", ((TextView) strip.getChildAt(0)).getText().toString());
    }
}
