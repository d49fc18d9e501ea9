/*
 * Pager adapter for three main tabs: discover at 0, subscriptions at 1, and at 2 a
 * PlaylistsFragment titled playlists or play later by feature flags. Only tab 1 can flip, from an
 * episodes list to a series list, and isShowFrontSide forces the front side for the other tabs.
 * Each fragment is built with a URI from getChannelUri, which first asks the existing fragment at
 * that position and, for tab 1, falls back to the user's prime channel id from Settings. Both
 * fragment factories for tab 1 pass the negated ABTesting.newUI flag.
 */
package fm.player.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.premium.Features;
import fm.player.ui.customviews.FlipFragmentStatePagerAdapter;
import fm.player.ui.fragments.DiscoverFragment;
import fm.player.ui.fragments.EpisodesFragment;
import fm.player.ui.fragments.EpisodesSeriesFragment;
import fm.player.ui.fragments.PlaylistsFragment;
import fm.player.ui.fragments.SeriesFragment;

public class MainAdapter extends FlipFragmentStatePagerAdapter {

    private Context mContext;

    public MainAdapter(Context context, FragmentManager fm, boolean showFrontSide) {
        super(fm);
        mContext = context;
        setShowFrontSide(showFrontSide);
    }

    @Override
    public boolean canFlip(int position) {
        // True only for the subscriptions tab, which matches getRotatedItem returning null for
        // every other position.
        if (position == 1) {
            return true;
        } else {
            return false;
        }
    }

    public Uri getChannelUri(int position) {
        Uri channelUri = null;

        // Positions outside 0 to 2 match no case and return null.
        switch (position) {
            case 0: {
                channelUri = ApiContract.Channels.getChannelUri("-6", MainFragmentsAdapter.class, "getChannelUri position: " + position + " discoverChannelId", mContext);
                break;
            }
            case 1: {
                // Asks whichever side is currently shown; the cast requires that fragment to be an
                // EpisodesSeriesFragment.
                Fragment fragment = getFragment(position, isShowFrontSide(position));
                if (fragment != null) {
                    channelUri = ((EpisodesSeriesFragment) fragment).getChannelUri();
                }

                // fall back to the user's prime channel
                if (channelUri == null) {
                    channelUri = ApiContract.Channels.getChannelUri(Settings.getInstance(mContext).getUserPrimeChannelId(), MainFragmentsAdapter.class, "getChannelUri position: " + position + " primeChannelId", mContext);
                }
                break;
            }
            case 2: {
                // Always reads the front side and, unlike tab 1, has no fallback, so null comes
                // back when the fragment is absent or reports no URI.
                Fragment fragment = getFragment(position, true);
                if (fragment != null) {
                    channelUri = ((EpisodesSeriesFragment) fragment).getChannelUri();
                    if (channelUri != null) {
                        return channelUri;
                    }
                }
                break;
            }
        }

        return channelUri;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // When the pager first builds tab 1 there may be no fragment yet, so the prime channel
        // fallback in getChannelUri supplies the URI.
        Uri channelUri = getChannelUri(position);
        if (position == 0) {
            return DiscoverFragment.newInstance(mContext, channelUri, getTitle(position));
        } else if (position == 2) {
            return PlaylistsFragment.newInstance(mContext, channelUri, getTitle(position));
        } else {
            // Reached for position 1 and any position other than 0 and 2; the two position == 1
            // flags are true only for the subscriptions tab.
            return EpisodesFragment.newInstance(channelUri, getTitle(position), position == 1, position == 1, !ABTesting.newUI(mContext), !ABTesting.newUI(mContext));
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    @Override
    public Fragment getRotatedItem(int position) {
        if (position == 1) {
            Uri channelUri = getChannelUri(position);
            return SeriesFragment.newInstance(channelUri, getTitle(position), position == 1, position == 1, !ABTesting.newUI(mContext), !ABTesting.newUI(mContext));
        } else {
            return null;
        }
    }

    private String getTitle(int position) {
        switch (position) {
            case 0: {
                return mContext.getString(R.string.main_tab_discover);
            }
            case 1: {
                return mContext.getString(R.string.main_tab_subscriptions);
            }
            case 2: {
                // Either feature flag is enough to select the playlists title.
                if (Features.playlists(mContext) || Features.grandfatherPlaylists(mContext)) {
                    return mContext.getString(R.string.main_tab_playlists);
                } else {
                    return mContext.getString(R.string.main_tab_play_later);
                }
            }
        }
        return null;
    }

    public String getTitleFromFragment(int position) {
        if (position == 1) {
            // Only tab 1 takes its title from the fragment on the side shown; other tabs, or tab 1
            // before its fragment exists, give null.
            Fragment currentFragment = getFragment(position, isShowFrontSide(position));
            if (currentFragment != null) {
                return ((EpisodesSeriesFragment) currentFragment).getChannelTitle();
            }
        }
        return null;
    }

    @Override
    public boolean isShowFrontSide(int position) {
        if (position == 1) {
            return super.isShowFrontSide(position);
        } else {
            return true;
        }
    }
}
