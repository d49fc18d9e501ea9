/*
 * Supplies one page per channel for a flip-capable pager, taking positions either from a
 * ListNavigationAdapter or from a fixed array of id/title pairs. For each position getChannelUri
 * resolves the content URI. getItem then builds an EpisodesFragment for the front side and
 * getRotatedItem a SeriesFragment for the flipped side, sharing URI, title, prime flag and action
 * bar padding. When a navigation adapter is set it takes priority over the array in every method,
 * except that getCount ignores it until its channels are loaded.
 */
package fm.player.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import fm.player.analytics.ABTesting;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.ui.customviews.FlipFragmentStatePagerAdapter;
import fm.player.ui.fragments.EpisodesFragment;
import fm.player.ui.fragments.SeriesFragment;

public class MainFragmentsAdapter extends FlipFragmentStatePagerAdapter {

    /**
     * Each row holds a channel id at index 0 and its title at index 1; set only by the array
     * constructor.
     */
    private String[][] mChannels;

    private ListNavigationAdapter mListNavigationAdapter;

    private String mPrimeChannelId = "";

    private boolean mActionbarPadding;

    private Context mContext;

    /**
     * Navigation-backed setup where mChannels stays null, so getCount returns 0 until the
     * navigation adapter reports its channels loaded.
     */
    public MainFragmentsAdapter(Context context, FragmentManager fm, ListNavigationAdapter listNavigationAdapter, boolean showFrontSide) {
        super(fm);

        this.mContext = context;
        this.mListNavigationAdapter = listNavigationAdapter;
        setShowFrontSide(showFrontSide);

        Settings settings = Settings.getInstance(context);
        mPrimeChannelId = settings.getUserPrimeChannelId();

        // actionbar padding is only used outside the new UI
        mActionbarPadding = !ABTesting.newUI(mContext);
    }


    /**
     * Array-backed setup: no context or navigation adapter is stored, so action bar padding stays
     * false and pages follow the rows in order.
     */
    public MainFragmentsAdapter(FragmentManager fm, boolean showFrontSide, String[][] channels) {
        super(fm);
        setShowFrontSide(showFrontSide);
        this.mChannels = channels;
    }

    /**
     * Starts from the all-channels URI, which is also the result when neither source is set. Known
     * navigation ids map to fixed URIs and any other id defers to the navigation adapter; a prime
     * id with a null prime channel id also falls through to that last branch.
     */
    public Uri getChannelUri(int position) {
        Uri channelUri = ApiContract.Channels.getChannelsUri();
        if (mListNavigationAdapter != null) {
            if (mListNavigationAdapter.getIdAtPosition(position).equals("KEY_PRIME_CHANNEL") && mPrimeChannelId != null) {
                channelUri = ApiContract.Channels.getChannelUri(mPrimeChannelId, MainFragmentsAdapter.class, "getChannelUri position: " + position + " primeChannelId", mContext);
            } else if (mListNavigationAdapter.getIdAtPosition(position).equals("KEY_DOWNLOADS")) {
                channelUri = ApiContract.Channels.getDownloadsUri();
            } else if (mListNavigationAdapter.getIdAtPosition(position).equals("KEY_PLAY_LATER")) {
                channelUri = ApiContract.Channels.getPlayLaterUri();
            } else if (mListNavigationAdapter.getIdAtPosition(position).equals("KEY_HISTORY")) {
                channelUri = ApiContract.Channels.getHistoryUri();
            } else if (mListNavigationAdapter.getIdAtPosition(position).equals("KEY_ALL_CHANNELS")){
                channelUri = ApiContract.Channels.getChannelsUri();
            } else {
                channelUri = mListNavigationAdapter.getChannelUri(position);
            }
        } else if (mChannels != null) {
            channelUri = ApiContract.Channels.getChannelUri(mChannels[position][0], MainFragmentsAdapter.class, "getChannelUri position: " + position + " channelId = mChannels[position][0]", mContext);
        }
        return channelUri;

    }

    @Override
    public int getCount() {
        // Before loading, falls back to the array length, which is 0 for a navigation-backed
        // adapter.
        if(mListNavigationAdapter != null && mListNavigationAdapter.isChannelsLoaded()) {
            return mListNavigationAdapter.getCount();
        }
        return mChannels != null ? mChannels.length : 0;
    }

    @Override
    public Fragment getItem(int position) {
        Uri channelUri = getChannelUri(position);
        String name = null;
        boolean isPrimeChannel = false;
        if(mListNavigationAdapter != null) {
            name = mListNavigationAdapter.getTitle(position);
            // Only the navigation source can mark a prime page; array-backed pages always get
            // false.
            if(position == mListNavigationAdapter.getPrimeChannelPosition()){
                isPrimeChannel = true;
            }
        } else if (mChannels != null){
            name = mChannels[position][1];
        }

        return EpisodesFragment.newInstance(channelUri, name, isPrimeChannel, false, mActionbarPadding, false);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mListNavigationAdapter != null) {
            return mListNavigationAdapter.getTitle(position);
        } else {
            if (mChannels != null) {
                return mChannels[position][1];
            }
        }
        return "";
    }

    @Override
    public Fragment getRotatedItem(int position) {
        Uri channelUri = getChannelUri(position);
        String name = null;
        boolean isPrimeChannel = false;
        if(mListNavigationAdapter != null) {
            name = mListNavigationAdapter.getTitle(position);
            if(position == mListNavigationAdapter.getPrimeChannelPosition()){
                isPrimeChannel = true;
            }
        } else if (mChannels != null){
            name = mChannels[position][1];
        }
        // The prime flag fills two arguments here, whereas the front-side EpisodesFragment gets
        // false in the second slot.
        return SeriesFragment.newInstance(channelUri, name, isPrimeChannel, isPrimeChannel, mActionbarPadding, false);
    }
}
