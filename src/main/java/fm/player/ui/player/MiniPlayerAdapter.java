/*
 * Supplies one mini player page per episode to a ViewPager, reusing page views instead of
 * inflating a new one each time. instantiateItem pops a recycled view or inflates one, adds it to
 * the container and rebinds it to the episode at that position. destroyItem removes the view and
 * pushes it back on the stack. Each page is tagged with createTag(position), which lets the owning
 * view find the page at the pager's current item.
 */
package fm.player.ui.player;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.playback.EpisodeHelper;
import fm.player.ui.utils.ColorUtils;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.Stack;

public class MiniPlayerAdapter extends PagerAdapter {
    private static final String TAG = "MiniPlayerAdapter";
    private Context mContext;
    /**
     * Held as passed in; getCount and every index lookup read this list directly.
     */
    private ArrayList<EpisodeHelper> mEpisodeHelpers;
    /**
     * Pages removed by destroyItem wait here until instantiateItem needs one, so a new view is
     * inflated only when this stack is empty.
     */
    private Stack<MiniPlayerViewItem> mRecycledViewsList = new Stack<>();
    private PlayerPresenter mPresenter;

    public MiniPlayerAdapter(Context context, ArrayList<EpisodeHelper> episodeHelpers, PlayerPresenter presenter) {
        mContext = context;
        mEpisodeHelpers = episodeHelpers;
        mPresenter = presenter;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Alog.v(TAG, "instantiateItem: position: " + position);
        MiniPlayerViewItem miniPlayerViewItem = inflateOrRecycleView();
        container.addView(miniPlayerViewItem);
        // The view itself is returned as the page key, which is why isViewFromObject compares with
        // ==.
        return getViewpagerView(miniPlayerViewItem, mEpisodeHelpers.get(position), position);
    }

    private MiniPlayerViewItem inflateOrRecycleView() {
        if (mRecycledViewsList.isEmpty()) {
            Alog.v(TAG, "inflateOrRecycleView: inflate");
            int layout = R.layout.player_mini_item;
            // The layout is picked only at inflation; a recycled view keeps whichever layout it
            // was first inflated with.
            if (ABTesting.newUI(mContext)) {
                layout = R.layout.player_mini_item_newui;
            }
            LayoutInflater inflater = LayoutInflater.from(mContext);
            return (MiniPlayerViewItem) inflater.inflate(layout, null);

        } else {
            Alog.v(TAG, "inflateOrRecycleView: recycle");
            return mRecycledViewsList.pop();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Alog.v(TAG, "destroyItem: position: " + position);

        MiniPlayerViewItem miniPlayerViewItemToRemove = (MiniPlayerViewItem) object;
        container.removeView((View) object);
        // Kept for reuse instead of being discarded, so the next instantiateItem can skip
        // inflation.
        mRecycledViewsList.push(miniPlayerViewItemToRemove);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public int getCount() {
        return mEpisodeHelpers.size();
    }


    private View getViewpagerView(final MiniPlayerViewItem miniPlayerViewItem, EpisodeHelper episodeHelper, int position) {
        Alog.v(TAG, "getViewpagerView: ");

        // Retagging on every bind matters because a recycled view still carries the tag of its old
        // position; for position 3 the tag becomes position3.
        miniPlayerViewItem.setTag(createTag(position));

        //setup miniplayerviewitem
        miniPlayerViewItem.setPresenter(mPresenter);
        miniPlayerViewItem.setController(miniPlayerViewItem);

        //init variables views
        miniPlayerViewItem.setEpisodeHelper(episodeHelper);
        miniPlayerViewItem.setEpisodeTitle(episodeHelper.getEpisodeTitle());
        miniPlayerViewItem.setSeriesColor(episodeHelper.getEpisodeId(), episodeHelper.getColor1(), episodeHelper.getColor2());
        miniPlayerViewItem.setStatePaused();
        miniPlayerViewItem.initUi();
        miniPlayerViewItem.loadImage(episodeHelper.getSeriesId(), episodeHelper.getSeriesImageUrl(), episodeHelper.getSeriesImageUrlBase(), episodeHelper.getSeriesImageSuffix(), episodeHelper.getEpisodeImageUrl());

        return miniPlayerViewItem;
    }

    public static String createTag(int position) {
        // The same format MiniPlayerView uses to look up the current page, so both sides depend on
        // it staying as is.
        return "position" + position;
    }

    public int indexOfEpisode(EpisodeHelper episodeHelper) {
        // Returns -1 when the episode is not in the list; matching goes through
        // EpisodeHelper.equals.
        return mEpisodeHelpers.indexOf(episodeHelper);
    }

    public EpisodeHelper getEpisode(int currentItem) {
        return mEpisodeHelpers.get(currentItem);
    }

    public int getColor(int currentItem) {
        EpisodeHelper episodeHelper = mEpisodeHelpers.get(currentItem);
        // Passes both series color strings to ColorUtils to get a single int color for that page.
        return ColorUtils.getColor(mContext, episodeHelper.getColor1(), episodeHelper.getColor2());
    }

}
