/*
 * A horizontally scrolling view that lays out catalogue channel buttons in one row or two.
 * setSubChannels picks what to show: a non-leaf channel's children, or a leaf channel's siblings
 * with the leaf's own button hidden. Each button carries its CatalogueChannel as a view tag, and
 * mOnClickListener passes that channel to the listener. The rows are bound by ButterKnife in
 * onFinishInflate, so the row methods work only after inflation.
 */
package fm.player.catalogue2;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fm.player.R;
import fm.player.utils.Alog;

import java.util.ArrayList;

public class SubChannelsViewImpl extends HorizontalScrollView implements SubChannelsView {

    /**
     * Row fields are null until onFinishInflate binds them.
     */
    @Bind(R.id.row_1)
    LinearLayout mRow1;
    @Bind(R.id.row_2)
    LinearLayout mRow2;

    private int mChildWidth;
    private ArrayList<CatalogueChannel> mSubchannels;
    private OnSubChannelClickListener mOnSubChannelClickListener;
    /**
     * When set, addSubChannels puts every channel in the first row.
     */
    private boolean mSingleLine;

    public SubChannelsViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing when no listener is set. Otherwise it passes the tagged channel and scrolls
     * back to the start.
     */
    View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnSubChannelClickListener != null) {
                CatalogueChannel channel = (CatalogueChannel) v.getTag();
                mOnSubChannelClickListener.onClick(channel);
                scrollTo(0, 0);
            }
        }
    };

    /**
     * Clears both rows and rebuilds them from the list. A null list keeps the existing views but
     * disables them.
     */
    private void addSubChannels(ArrayList<CatalogueChannel> subchannels, boolean changeWidth) {

        if (subchannels != null) {
            Alog.v("SubchannelsViewImpl", "removeAllViews addSubChannels");
            mRow1.removeAllViews();
            mRow2.removeAllViews();

            Alog.v("SubchannelsViewImpl", "add " + subchannels.size() + " subchannels" + " addSubChannels");

            int subchannelsNum = subchannels.size();

            int firstRowCount = subchannelsNum;
            // Example: 5 channels give maxPerRow 2, and since 5 > 2, the first row gets 3 and the
            // second gets 2. With 4 channels the split is 2 and 2. In single-line mode both limits
            // are Integer.MAX_VALUE, so the split is skipped and all go to row 1.
            int maxPerRow = subchannelsNum / 2;

            if (mSingleLine) {
                firstRowCount = Integer.MAX_VALUE;
                maxPerRow = Integer.MAX_VALUE;
            }

            if (subchannelsNum > maxPerRow) {
                //Split to two lines
                mRow2.setVisibility(View.VISIBLE);

                if (subchannelsNum % 2 == 0) {
                    //Even
                    firstRowCount = subchannelsNum / 2;
                } else {
                    //Odd
                    firstRowCount = (subchannelsNum / 2) + 1;
                }

            }

            // For an empty list the rows are cleared, but mSubchannels keeps its previous value.
            if (!subchannels.isEmpty()) {
                mSubchannels = subchannels;

                for (int i = 0; i < subchannelsNum; i++) {
                    CatalogueChannel channel = subchannels.get(i);

                    // Null entries are skipped, but their index still counts toward the first-row
                    // limit.
                    if (channel != null) {
                        boolean isFirstRow = i < firstRowCount;
                        LinearLayout parent = isFirstRow ? mRow1 : mRow2;

                        FrameLayout channelView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.catalogue_subchannel_item_2, parent, false);

                        channelView.setTag(channel);
                        channelView.setClickable(true);
                        channelView.setOnClickListener(mOnClickListener);

                        TextView textView = (TextView) channelView.findViewById(R.id.normal);
                        textView.setText(channel.channel.title());

                        if (isFirstRow) {
                            mRow1.addView(channelView);
                        } else {
                            mRow2.addView(channelView);
                        }
                    }
                }
            }

            // Both calls in this class pass false, so the rows lose any running animation instead
            // of starting one.
            if (changeWidth) {
                scrollTo(0, 0);
                mRow1.startLayoutAnimation();
                mRow2.startLayoutAnimation();
            } else {
                mRow1.clearAnimation();
                mRow2.clearAnimation();
            }
        } else {
            disableSubchannelsViews();
        }
    }

    /**
     * The "more" button has no tag, so the selection loops in setSubChannels pass over it. It is
     * appended at the end of row 2.
     */
    private void addSubChannelsCarouselMoreButton() {
        Resources res = getResources();

        FrameLayout channelView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.catalogue_subchannel_item_2, null);

        channelView.setClickable(true);
        channelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSubChannelClickListener.onMore();
            }
        });

        TextView textView = (TextView) channelView.findViewById(R.id.normal);
        textView.setText(res.getString(R.string.catalogue_carousel_show_more).toUpperCase());

        mRow2.addView(channelView);
    }


    /**
     * Dims every button in both rows and removes its click handling. The leaf branch of
     * setSubChannels sets alpha back to 1 and restores clicks on tagged buttons.
     */
    private void disableSubchannelsViews() {
        Alog.v("SubchannelsViewImpl", "disable click addSubChannels");
        int count = mRow1.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mRow1.getChildAt(i);
            v.setAlpha(0.7f);
            v.setClickable(false);
            v.setOnClickListener(null);
        }

        count = mRow2.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mRow2.getChildAt(i);
            v.setAlpha(0.7f);
            v.setClickable(false);
            v.setOnClickListener(null);
        }
    }

    @Override
    public void disableSubchannels() {
        disableSubchannelsViews();
    }

    @Override
    public boolean hasSubchannels(CatalogueChannel channel) {
        if (!channel.isLeafChannel()) {
            if (channel.subChannels == null || channel.subChannels.isEmpty()) {
                return false;
            }
        } else if (channel.isLeafChannel() && channel.parent != null) {
            if (channel.siblingChannels == null || channel.siblingChannels.isEmpty()) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void hideSubchannels() {
        setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);
    }

    @Override
    public void setOnSubChannelClickListener(OnSubChannelClickListener onSubChannelClickListener) {
        mOnSubChannelClickListener = onSubChannelClickListener;
    }

    @Override
    public void setSingleLine(boolean isSingleLine) {
        mSingleLine = isSingleLine;
    }

    /**
     * Always makes the view visible, even in the branch that leaves both rows empty.
     */
    @Override
    public void setSubChannels(CatalogueChannel channel) {
        setVisibility(View.VISIBLE);

        if (channel == null || channel.isLeafChannel()) {
            if (channel != null && channel.isLeafChannel() && channel.parent != null) {
                Alog.v("SubchannelsViewImpl", "addSubChannels is leaf");
                addSubChannels(channel.siblingChannels, false);

                // hide and disable the currently selected channel
                int count = mRow1.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = mRow1.getChildAt(i);
                    if (v instanceof FrameLayout && v.getTag() != null) {
                        boolean isSelected = ((CatalogueChannel)v.getTag()).equals(channel);
                        // The parent of the R.id.normal text is cast to FrameLayout, so the item
                        // layout must wrap the text in one.
                        FrameLayout textContainer = (FrameLayout) v.findViewById(R.id.normal).getParent();
                        textContainer.setVisibility(isSelected ? View.GONE : View.VISIBLE);
                        v.setAlpha(1);
                        v.setClickable(!isSelected);
                        v.setOnClickListener(isSelected ? null : mOnClickListener);
                    }
                }

                count = mRow2.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = mRow2.getChildAt(i);
                    if (v instanceof FrameLayout && v.getTag() != null) {
                        boolean isSelected = ((CatalogueChannel)v.getTag()).equals(channel);
                        FrameLayout textContainer = (FrameLayout) v.findViewById(R.id.normal).getParent();
                        textContainer.setVisibility(isSelected ? View.GONE : View.VISIBLE);
                        v.setAlpha(1);
                        v.setClickable(!isSelected);
                        v.setOnClickListener(isSelected ? null : mOnClickListener);
                    }
                }

            } else {
                // Reached for a null channel or a leaf without a parent; both rows are emptied.
                Alog.v("SubchannelsViewImpl", "removeAllViews setSubChannels - else");
                mRow1.removeAllViews();
                mRow2.removeAllViews();
                mSubchannels = null;
            }
        } else {
            Alog.v("SubchannelsViewImpl", "addSubChannels is NOT leaf");
            // A non-leaf channel shows its own children, with no selected button to hide.
            addSubChannels(channel.subChannels, false);
        }
    }
}
