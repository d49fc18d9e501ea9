/*
 * Checks how CustomFragmentStatePagerAdapter handles a list that grows around an already shown
 * page. The Pages adapter first holds one id and lets the pager build that fragment. It then swaps
 * in a four-id list, calls changeFragmentPosition to move the stored fragment from index 0 to 2,
 * and notifies the pager. getItemPosition reports the preloaded page's new index so the pager
 * keeps it instead of recreating it, while the other positions are built fresh from getItem.
 */
package fm.player.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The detail screens' pager: opened on one preloaded item, it moves that item's page to its
 * place in the full list and builds the others.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomFragmentStatePagerAdapterTest {

    /**
     * Public, static and with a no-argument constructor, as the fragment manager needs to recreate
     * it; its id travels in the arguments bundle.
     */
    public static class Page extends Fragment {
        static Page of(String id) {
            Page page = new Page();
            Bundle args = new Bundle();
            args.putString("id", id);
            page.setArguments(args);
            return page;
        }

        String id() {
            return getArguments().getString("id");
        }
    }

    private static class Pages extends CustomFragmentStatePagerAdapter {
        ArrayList<String> mIds;
        /**
         * The id whose fragment survives the list change.
         */
        final String mPreloadedId;

        Pages(FragmentManager fm, ArrayList<String> ids, String preloadedId) {
            super(fm);
            mIds = ids;
            mPreloadedId = preloadedId;
        }

        @Override
        public Fragment getItem(int position) {
            return Page.of(mIds.get(position));
        }

        @Override
        public int getCount() {
            return mIds.size();
        }

        @Override
        public int getItemPosition(Object object) {
            String id = ((Page) object).id();
            // For the preloaded page, its index in the current list, e.g. 2 for "c" in a, b, c, d;
            // every other page gets the base adapter's answer.
            if (id.equals(mPreloadedId)) {
                return mIds.indexOf(id);
            }
            return super.getItemPosition(object);
        }
    }

    /**
     * The pager builds its page fragments when measured and laid out, so each change is followed
     * by this pass.
     */
    private static void layout(ViewPager pager) {
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
    }

    @Test
    public void preloadedPageMovesToItsPlaceAndKeepsItsFragment() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);

        Pages pages = new Pages(activity.getSupportFragmentManager(), new ArrayList<>(Arrays.asList("c")), "c");
        pager.setAdapter(pages);
        layout(pager);
        Fragment preloaded = pages.getFragment(0);
        assertEquals("c", ((Page) preloaded).id());

        pages.mIds = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
        // Moves the fragment held at index 0 to index 2 before the pager hears of the change, so
        // the kept fragment is already at the preloaded page's place when the pager asks.
        pages.changeFragmentPosition(0, 2);
        pages.notifyDataSetChanged();
        // Jumps straight to the moved page, so its neighbours at 1 and 3 are built too.
        pager.setCurrentItem(2, false);
        layout(pager);

        // The very same instance stays for "c", while the new neighbours are fresh fragments with
        // their own ids.
        assertSame(preloaded, pages.getFragment(2));
        assertEquals("b", ((Page) pages.getFragment(1)).id());
        assertEquals("d", ((Page) pages.getFragment(3)).id());
        assertNotSame(preloaded, pages.getFragment(1));
        assertFalse(((Page) pages.getFragment(1)).id().equals("c"));
    }
}
