/*
 * Shows import results in two tabs, found series and feeds not found, using a ViewPager driven by
 * a sliding tab strip. onCreate attaches the activity to its presenter, builds the pager and tabs,
 * and then asks the presenter to start the import from the launching intent. displaySuccessResult
 * puts the result counts into the tab titles and moves to the not-found tab when nothing was
 * found. The presenter can be carried over a configuration change, and the child fragments reach
 * it through getImportPresenter.
 */
package fm.player.importing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import fm.player.R;
import fm.player.data.io.models.Feed;
import fm.player.data.io.models.Series;
import fm.player.ui.BaseActivity;
import fm.player.ui.customviews.SlidingTabLayout;
import fm.player.ui.utils.UiUtils;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;

public class ImportYourFeedsActivity extends BaseActivity<ImportYourFeedsPresenter> implements ViewPager.OnPageChangeListener, ImportYourFeedsView {

    private static final String TAG = ImportYourFeedsActivity.class.getSimpleName();

    @Bind(R.id.pager) ViewPager mPager;
    @Bind(R.id.sliding_tabs) SlidingTabLayout mSlidingTabLayout;

    /**
     * Created in configureFragments and null until afterViews runs.
     */
    PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_your_feeds);
        ButterKnife.bind(this);

        afterViews();
    }

    void afterViews() {
        // The view is attached before startImport so that results reported by the import can reach
        // this activity.
        getPresenter().setView(this);
        configureFragments();
        setupTabsNavigation();

        getPresenter().startImport(getIntent());
    }


    private void configureFragments() {
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // The page-change callbacks below have empty bodies.
        mPager.setOnPageChangeListener(this);
    }

    private void setupTabsNavigation() {
        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.main_sliding_tab_selected_color));
            mSlidingTabLayout.setBackgroundColor(UiUtils.attributeToColor(this, R.attr.themedPrimaryColor));

            boolean distributeEvenly = getResources().getBoolean(R.bool.tabs_distribute_evenly);
            mSlidingTabLayout.setDistributeEvenly(distributeEvenly);

            mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
            // The adapter is set on the pager before this call, so the strip can read page titles
            // when it builds its tabs.
            mSlidingTabLayout.setViewPager(mPager);
            mSlidingTabLayout.setOnPageChangeListener(this);
        }
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Null lists leave their tab title unchanged. For example, 3 not-found feeds with no found
     * series set the second tab's count to 3 and select page 1. 5 found series set the first tab's
     * count to 5.
     */
    @Override
    public void displaySuccessResult(ArrayList<Series> foundSeries, ArrayList<String> successMessages, ArrayList<Feed> notFoundFeeds, boolean importFromUrl) {
        if (notFoundFeeds != null) {
            if (mPagerAdapter != null) {
                mPagerAdapter.setNonFoundFeeds(notFoundFeeds.size());
                mSlidingTabLayout.notifyDataSetChanged();
            }

            if (foundSeries == null || foundSeries.isEmpty()) {
                mPager.setCurrentItem(1);
            }
        }

        if (foundSeries != null && mPagerAdapter != null) {
            mPagerAdapter.setFoundSeries(foundSeries.size());
            mSlidingTabLayout.notifyDataSetChanged();
        }
    }

    /**
     * Error results cause no change on this screen.
     */
    @Override
    public void displayErrorResult(ArrayList<String> errorMessages, boolean importFromUrl) {
    }

    /**
     * Reuses the presenter carried over a configuration change when there is one; otherwise a new
     * one is created.
     */
    @Override
    protected ImportYourFeedsPresenter createPresenter() {
        if (getLastCustomNonConfigurationInstance() != null) {
            return (ImportYourFeedsPresenter) getLastCustomNonConfigurationInstance();
        }
        return new ImportYourFeedsPresenter();
    }

    public ImportYourFeedsPresenter getImportPresenter() {
        return getPresenter();
    }

    /**
     * A fixed set of two pages. A count of -1 means not yet known and is shown as an empty string
     * in the title.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        int mFoundSeries = -1;
        int notFoundFeeds = -1;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * FragmentPagerAdapter calls getItem only when the fragment for a position is not already
         * in the manager, and each call returns a new instance.
         */
        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            if (position == 0) {
                return new ImportFoundSeriesFragment();
            }
            if (position == 1) {
                return new ImportNotFoundSeriesFragment();
            }
            return null;

        }

        /**
         * Phrase fills the count placeholder in each tab's string resource.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return mFoundSeries == -1 ?
                        Phrase.from(ImportYourFeedsActivity.this, R.string.import_your_feeds_tab_found)
                                .put("series_count", "")
                                .format() :
                        Phrase.from(ImportYourFeedsActivity.this, R.string.import_your_feeds_tab_found)
                                .put("series_count", String.valueOf(mFoundSeries))
                                .format();
            } else if (position == 1) {
                return notFoundFeeds == -1 ?
                        Phrase.from(ImportYourFeedsActivity.this, R.string.import_your_feeds_tab2_not_found_count)
                                .put("feeds_count", "")
                                .format() :
                        Phrase.from(ImportYourFeedsActivity.this, R.string.import_your_feeds_tab2_not_found_count)
                                .put("feeds_count", String.valueOf(notFoundFeeds))
                                .format();
            }
            // Positions other than 0 and 1 fall back to the base PagerAdapter title, which is
            // null.
            return super.getPageTitle(position);
        }

        public void setFoundSeries(int size) {
            mFoundSeries = size;
        }

        public void setNonFoundFeeds(int size) {
            notFoundFeeds = size;
        }
    }
}
