/*
 * Pager adapter for the three download tabs, downloaded, queued and errors, each built as a
 * DownloadsEpisodesFragment given its tab constant. Only the downloaded tab flips, to a
 * SeriesFragment over the downloads channel URI. Tab titles are plural strings whose episode_count
 * placeholder is filled with counts pushed in through the setters, and a count below zero leaves
 * that slot empty. The title handed to each fragment comes from the shared ListNavigationAdapter,
 * looked up with the tab index.
 */
package fm.player.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.data.providers.ApiContract;
import fm.player.ui.customviews.FlipFragmentStatePagerAdapter;
import fm.player.ui.fragments.DownloadsEpisodesFragment;
import fm.player.ui.fragments.SeriesFragment;
import fm.player.utils.Alog;
import com.squareup.phrase.Phrase;

public class MainAdapterDownloads extends FlipFragmentStatePagerAdapter {

    private static final String TAG = "MainAdapterDownloads";

    /**
     * Tab constants serve both as pager positions and as the mode passed to
     * DownloadsEpisodesFragment.
     */
    public static final int TAB_DOWNLOADED = 0;
    public static final int TAB_QUEUED = 1;
    public static final int TAB_ERRORS = 2;

    private Context mContext;
    private ListNavigationAdapter mListNavigationAdapter;

    /**
     * -1 marks a count not known yet; getTitle then fills episode_count with an empty string
     * instead of a number.
     */
    private int mDownloadedCount = -1;
    private int mQueuedCount = -1;
    private int mErrorsCount = -1;

    public MainAdapterDownloads(Context context, FragmentManager fm, ListNavigationAdapter listNavigationAdapter, boolean showFrontSide) {
        super(fm);
        mContext = context;
        mListNavigationAdapter = listNavigationAdapter;
        setShowFrontSide(showFrontSide);
    }

    @Override
    public boolean canFlip(int position) {
        return position == TAB_DOWNLOADED;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        String channelTitle = null;
        // The navigation adapter may be null, leaving the title null; its getTitle returns an
        // empty string for tab indexes past the end of its list.
        if (mListNavigationAdapter != null) {
            channelTitle = mListNavigationAdapter.getTitle(position);
        }

        switch (position) {
            case TAB_DOWNLOADED: {
                return DownloadsEpisodesFragment.newInstance(TAB_DOWNLOADED, channelTitle, !ABTesting.newUI(mContext), true);
            }
            case TAB_QUEUED: {
                return DownloadsEpisodesFragment.newInstance(TAB_QUEUED, channelTitle, !ABTesting.newUI(mContext), true);
            }
            case TAB_ERRORS: {
                return DownloadsEpisodesFragment.newInstance(TAB_ERRORS, channelTitle, !ABTesting.newUI(mContext), true);
            }
        }
        // Positions outside the three tab constants return null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    @Override
    public Fragment getRotatedItem(int position) {
        String channelTitle = null;
        if (mListNavigationAdapter != null) {
            channelTitle = mListNavigationAdapter.getTitle(position);
        }

        if (position == TAB_DOWNLOADED) {
            Uri channelUri = ApiContract.Channels.getDownloadsUri();
            // Downloaded tab only: the rotated side is a SeriesFragment over the downloads channel
            // URI, with the two position flags false.
            return SeriesFragment.newInstance(channelUri, channelTitle, false, false, !ABTesting.newUI(mContext), true);
        } else {
            // Other tabs cannot flip, but if asked they get a fresh front fragment from getItem.
            return getItem(position);
        }
    }

    private String getTitle(int position) {
        String title = null;
        switch (position) {
            case TAB_DOWNLOADED: {
                // A negative count still picks the quantity form but blanks the number; e.g. a
                // count of 3 picks the form for 3 and inserts 3.
                if (mDownloadedCount < 0) {
                    title = Phrase.from(mContext.getResources().getQuantityString(R.plurals.downloads_tab_downloaded, mDownloadedCount)).put("episode_count", "").format().toString();
                } else {
                    title = Phrase.from(mContext.getResources().getQuantityString(R.plurals.downloads_tab_downloaded, mDownloadedCount)).put("episode_count", mDownloadedCount).format().toString();
                }
                break;
            }
            case TAB_QUEUED: {
                if (mQueuedCount < 0) {
                    title = Phrase.from(mContext.getResources().getQuantityString(R.plurals.downloads_tab_queued, mQueuedCount)).put("episode_count", "").format().toString();
                } else {
                    title = Phrase.from(mContext.getResources().getQuantityString(R.plurals.downloads_tab_queued, mQueuedCount)).put("episode_count", mQueuedCount).format().toString();
                }
                break;
            }
            case TAB_ERRORS: {
                if (mErrorsCount < 0) {
                    title = Phrase.from(mContext.getResources().getQuantityString(R.plurals.downloads_tab_errors, mErrorsCount)).put("episode_count", "").format().toString();
                } else {
                    title = Phrase.from(mContext.getResources().getQuantityString(R.plurals.downloads_tab_errors, mErrorsCount)).put("episode_count", mErrorsCount).format().toString();
                }
                break;
            }
        }

        // Verbose log of each computed title, handy when a tab label looks wrong.
        Alog.v(TAG, "getTitle: position: " + position + " title: " + title);

        return title;
    }

    /**
     * Setters only store the count; a tab label changes only when getPageTitle is called again.
     */
    public void setDownloadedCount(int count) {
        mDownloadedCount = count;
    }

    public void setQueuedCount(int count) {
        mQueuedCount = count;
    }

    public void setErrorsCount(int count) {
        mErrorsCount = count;
    }
}
