/*
 * Supplies the rows of a channel-picker dropdown whose entry list is fixed in the constructor from
 * the given channel URI: one play later, downloads or history item, or no item if none of the
 * checks match. getView draws the collapsed row with the selected item's label and a status line
 * chosen by the item at the requested position. getDropDownView draws each expanded row with a
 * group color bar, an optional section header and a playing indicator. Header placement comes from
 * lookups that call indexOf on mChannelItems with a probe item built from a key and an empty
 * label. getChannelUri, getTitle and getIdAtPosition check the index against the list size instead
 * of letting get throw.
 */
package fm.player.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fm.player.R;
import fm.player.data.common.DataUtils;
import fm.player.data.providers.ApiContract;
import fm.player.playback.PlaybackService;

import java.util.ArrayList;

/**
 * Listnavigation adapter
 */
public class ListNavigationAdapter extends ArrayAdapter<ChannelItem> {

    /**
     * Ids of the fixed navigation entries; getDropDownView, getGroupColorResourceId and getView
     * compare each item id against these to pick a URI, a color and a status text.
     */
    public static final String KEY_ALL_CHANNELS = "KEY_ALL_CHANNELS";
    public static final String KEY_PRIME_CHANNEL = "KEY_PRIME_CHANNEL";
    public static final String KEY_DOWNLOADS = "KEY_DOWNLOADS";
    public static final String KEY_PLAY_LATER = "KEY_PLAY_LATER";
    public static final String KEY_HISTORY = "KEY_HISTORY";

    /**
     * Backing list for every position-based method; ArrayAdapter's own storage is never filled
     * here, and getCount is overridden to report this list's size instead.
     */
    private ArrayList<ChannelItem> mChannelItems;

    private LayoutInflater mLayoutInflater;

    private Resources mResources;
    /**
     * Assigned only at the end of the constructor, so isChannelsLoaded reports true once the
     * adapter exists.
     */
    private boolean mChannelsLoaded;

    private int mSelectedPosition = 0; //if the saved position is greater than the mChannelItems size it will cause an exception
    /**
     * Id handed to getChannelUri when drawing the playing indicator for a KEY_PRIME_CHANNEL row.
     */
    private String mPrimeChannelId;

    public ListNavigationAdapter(Context context, Uri channelType) {
        super(context, 0);
        mLayoutInflater = LayoutInflater.from(context);
        mResources = context.getResources();

        mChannelItems = new ArrayList<ChannelItem>();
        // The checks run in order and stop at the first match, so a URI accepted by more than one
        // helper gets the play later entry; if none match, the list stays empty and getCount
        // returns 0.
        if (DataUtils.isPlayLaterChannel(channelType, context)) {
            mChannelItems.add(new ChannelItem(KEY_PLAY_LATER, mResources.getString(R.string.navigation_play_later)));
        } else if (DataUtils.isDownloadsChannel(channelType)) {
            mChannelItems.add(new ChannelItem(KEY_DOWNLOADS, mResources.getString(R.string.navigation_downloads)));
        } else if (DataUtils.isHistoryChannel(channelType, context)) {
            mChannelItems.add(new ChannelItem(KEY_HISTORY, mResources.getString(R.string.navigation_history)));
        }
        mChannelsLoaded = true;
    }

    /**
     * Returns position of last custom subscriptions channel.
     *
     * @return position of last custom subscriptions channel.
     */
    private int getLastestCustomSubscriptionsChannelPosition() {
        // Returns -1, which getDropDownView reads as no such position and leaves as -1 instead of
        // adding one.
        return -1;
    }

    /**
     * Set "is playing" indicator to current episode.
     *
     * @param row       view where we set indicator
     * @param channelId the URI of channel to check with current episode
     */
    private void setPlayIndicatior(View row, Uri channelId) {
        // The row must come from a layout holding play_indicator, state_container and
        // play_indicator_label; all three are shown or hidden together, so a recycled row never
        // keeps a stale indicator, and the icon differs when playback is local.
        ImageView playIndicatior = (ImageView) row.findViewById(R.id.play_indicator);
        if (PlaybackService.isChannelPlaying(channelId)) {
            playIndicatior.setVisibility(View.VISIBLE);
            row.findViewById(R.id.state_container).setVisibility(View.VISIBLE);

            if (PlaybackService.isPlayingLocal()) {
                playIndicatior.setImageResource(R.drawable.ic_concise_episode_mobile_normal);
            } else {
                playIndicatior.setImageResource(R.drawable.ic_concise_episode_wi_fi_normal);
            }

            row.findViewById(R.id.play_indicator_label).setVisibility(View.VISIBLE);
        } else {
            playIndicatior.setVisibility(View.GONE);
            row.findViewById(R.id.state_container).setVisibility(View.GONE);
            row.findViewById(R.id.play_indicator_label).setVisibility(View.GONE);
        }
    }

    /**
     * Only the upper bound is checked, so a negative position still reaches get and throws; past
     * the end it returns null, e.g. position 1 on a one-item list.
     */
    public Uri getChannelUri(int position) {
        if (position < mChannelItems.size()) {
            return ApiContract.Channels.getChannelUri(mChannelItems.get(position).getId(), ListNavigationAdapter.class, "getChannelUri position: " + position + " mChannelItems get ", getContext());
        }
        return null;
    }

    @Override
    public int getCount() {
        // Sized from mChannelItems, so with the constructor shown the count is 0 or 1.
        return mChannelItems.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Stays -1 here; a real position would be shifted by one so the header lands on the row
        // after it.
        int lastestCustomSubscriptionsChannelPosition = getLastestCustomSubscriptionsChannelPosition();
        if (lastestCustomSubscriptionsChannelPosition != -1) {
            lastestCustomSubscriptionsChannelPosition = lastestCustomSubscriptionsChannelPosition + 1;
        }

        View row;
        // Because convertView may be recycled, every view below is reset on each call: name and
        // status are overwritten, the indicator is hidden, and each header branch sets visibility
        // either way.
        if (convertView == null) {
            row = mLayoutInflater.inflate(R.layout.channels_spinner, parent, false);
        } else {
            row = convertView;
        }

        ((TextView) row.findViewById(R.id.channelName)).setText(mChannelItems.get(position).getLabel());
        ((ImageView) row.findViewById(R.id.play_indicator)).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.status)).setText("");


        // Prime item position if present, else play later, else -1; e.g. a list holding only
        // KEY_PLAY_LATER at index 0 gives 0, so row 0 gets the starred-channels header.
        int dividerPosition = getDividerPosition();
        TextView channelsDividerTextView = (TextView) row.findViewById(R.id.channels_divider_text_view);
        View dividerView = row.findViewById(R.id.divider);
        //Case when starred channels exists but prime not
        if (position == dividerPosition && lastestCustomSubscriptionsChannelPosition == -1) { //starred channels
            channelsDividerTextView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            channelsDividerTextView.setBackgroundColor(getContext().getResources().getColor(R.color.dropdown_menu_divider_starred_channels));
            channelsDividerTextView.setTextColor(getContext().getResources().getColor(R.color.background_2));
            channelsDividerTextView.setTypeface(Typeface.DEFAULT_BOLD);
            channelsDividerTextView.setText(getContext().getString(R.string.list_navigation_starred_channels));
        } else if (position == lastestCustomSubscriptionsChannelPosition) {
            channelsDividerTextView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            channelsDividerTextView.setBackgroundColor(getContext().getResources().getColor(R.color.dropdown_menu_divider_starred_channels));
            channelsDividerTextView.setTextColor(getContext().getResources().getColor(R.color.background_2));
            channelsDividerTextView.setTypeface(Typeface.DEFAULT_BOLD);
            channelsDividerTextView.setText(getContext().getString(R.string.list_navigation_starred_channels));
        } else if (position == getEverythingPosition()) { //managed channels
            dividerView.setVisibility(View.VISIBLE);
            channelsDividerTextView.setVisibility(View.VISIBLE);
            channelsDividerTextView.setBackgroundColor(getContext().getResources().getColor(R.color.dropdown_menu_divider_managed_channels));
            channelsDividerTextView.setTextColor(getContext().getResources().getColor(R.color.background_2));
            channelsDividerTextView.setTypeface(Typeface.DEFAULT_BOLD);
            channelsDividerTextView.setText(getContext().getString(R.string.list_navigation_managed_channels));
        } else {
            // Hides both header views so a recycled row that showed a header earlier does not keep
            // it.
            dividerView.setVisibility(View.GONE);
            channelsDividerTextView.setVisibility(View.GONE);
        } //default empty cell


        View colorView = row.findViewById(R.id.group_color);
        int colorResourceId = getGroupColorResourceId(position);

        colorView.setBackgroundColor(getContext().getResources().getColor(colorResourceId));

        // Each fixed key maps to its own channel URI for the playing check; any other id is
        // treated as a real channel id and turned into a channel URI.
        if (mChannelItems.get(position).getId().equals(KEY_ALL_CHANNELS)) {
            setPlayIndicatior(row, ApiContract.Channels.getChannelsUri());
        } else if (mChannelItems.get(position).getId().equals(KEY_PRIME_CHANNEL)) {
            setPlayIndicatior(row, ApiContract.Channels.getChannelUri(mPrimeChannelId, ListNavigationAdapter.class, "getDropDownView position: " + position + " primeChannelId", getContext()));
        } else if (mChannelItems.get(position).getId().equals(KEY_DOWNLOADS)) {
            setPlayIndicatior(row, ApiContract.Channels.getDownloadsUri());
        } else if (mChannelItems.get(position).getId().equals(KEY_PLAY_LATER)) {
            setPlayIndicatior(row, ApiContract.Channels.getPlayLaterUri());
        } else if (mChannelItems.get(position).getId().equals(KEY_HISTORY)) {
            setPlayIndicatior(row, ApiContract.Channels.getHistoryUri());
        } else {
            setPlayIndicatior(row, ApiContract.Channels.getChannelUri(mChannelItems.get(position).getId(), ListNavigationAdapter.class, "getDropDownView position: " + position + " mChannelItems get ", getContext()));
        }

        return row;
    }

    /**
     * Returns which divider should be highlighted
     *
     * @return position of prime channel if present, otherwise position of play later (-1 if none).
     */
    public int getDividerPosition() {
        if (getPrimeChannelPosition() != -1) {
            return getPrimeChannelPosition();
        } else {
            return getPlayLaterPosition();
        }
    }

    /**
     * @return -1 if no position found
     */
    public int getEverythingPosition() {
        // The probe item has an empty label, so whether it is found depends on how ChannelItem
        // compares items.
        return mChannelItems.indexOf(new ChannelItem(KEY_ALL_CHANNELS, ""));
    }

    /**
     * Returns color resource id for the item at given position
     */
    public int getGroupColorResourceId(int colorPosition) {
        // Downloads and history get a transparent bar, prime and play later share one color, and
        // any other id falls to the starred color; the position is not range-checked, so it must
        // be inside the list.
        if (mChannelItems.get(colorPosition).getId().equals(KEY_ALL_CHANNELS)) {
            return R.color.colored_border_everything;
        } else if (mChannelItems.get(colorPosition).getId().equals(KEY_PRIME_CHANNEL)) {
            return R.color.colored_border_your_channels;
        } else if (mChannelItems.get(colorPosition).getId().equals(KEY_DOWNLOADS)) {
            return android.R.color.transparent;
        } else if (mChannelItems.get(colorPosition).getId().equals(KEY_PLAY_LATER)) {
            return R.color.colored_border_your_channels;
        } else if (mChannelItems.get(colorPosition).getId().equals(KEY_HISTORY)) {
            return android.R.color.transparent;
        } else {
            return R.color.colored_border_starred_channels;
        }
    }

    public String getIdAtPosition(int position) {
        // Same upper-bound check as getChannelUri, but past the end it returns an empty string
        // instead of null.
        if (position < mChannelItems.size()) {
            return mChannelItems.get(position).getId();
        }
        return "";
    }

    /**
     * Returns -1 when no play later item is present, which getDividerPosition then passes on.
     */
    public int getPlayLaterPosition() {
        return mChannelItems.indexOf(new ChannelItem(KEY_PLAY_LATER, ""));
    }

    /**
     * @return -1 if no position found
     */
    public int getPrimeChannelPosition() {
        return mChannelItems.indexOf(new ChannelItem(KEY_PRIME_CHANNEL, ""));
    }

    /**
     * MainAdapterDownloads passes tab indexes here, so any tab index past the end of the list gets
     * an empty title.
     */
    public String getTitle(int position) {
        if (position < mChannelItems.size()) {
            return mChannelItems.get(position).getLabel();
        }
        return "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        if (convertView == null) {
            row = mLayoutInflater.inflate(R.layout.channels_spinner_white, parent, false);
        } else {
            row = convertView;
        }
        ((TextView) row.findViewById(R.id.channelName)).setText(mChannelItems.get(mSelectedPosition < mChannelItems.size() ? mSelectedPosition : 0).getLabel());
        TextView statusTextView = (TextView) row.findViewById(R.id.status);
        // Downloads and history ids have no branch of their own and fall through to the starred
        // status text.
        if (mChannelItems.get(position).getId().equals(KEY_ALL_CHANNELS)) {
            statusTextView.setText(getContext().getString(R.string.navigation_all_channels_status));
        } else if (mChannelItems.get(position).getId().equals(KEY_PRIME_CHANNEL)) {
            statusTextView.setText(getContext().getString(R.string.navigation_subscription_status));
        } else if (mChannelItems.get(position).getId().equals(KEY_PLAY_LATER)) {
            statusTextView.setText(getContext().getString(R.string.navigation_play_later_status));
        } else {
            statusTextView.setText(getContext().getString(R.string.navigation_starred_status));
        }

        return row;
    }

    public boolean isChannelsLoaded() {
        return mChannelsLoaded;
    }

}
