/*
 * Builds a vertical list of bookmark rows, one BookmarkItemView per Segment, with a one-dp divider
 * above each row and one more after the last row. setBookmarks rebuilds all children from scratch,
 * so setInDialog and setItemsHorizontalPadding only affect rows and dividers built after they are
 * called. Clicks on a row and on its play/pause button report the row's index to the
 * BookmarkListener, if one is set.
 */
package fm.player.channels.bookmarks;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import fm.player.R;
import fm.player.data.io.models.Segment;
import fm.player.data.settings.Settings;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.UiUtils;

import java.util.ArrayList;

public class BookmarksView extends LinearLayout {

    private BookmarkListener mListener;

    /**
     * A single LayoutParams instance shared by every divider this view adds, so changing its
     * margins also changes the object held by dividers already in the layout.
     */
    private LinearLayout.LayoutParams mDividerLayoutParams;

    /**
     * A value of -1 means rows keep their own padding; any other value replaces left and right
     * padding and sets top and bottom padding to zero.
     */
    private int mItemHorizontalPadding = -1;

    /**
     * Read while rows are built: it is passed to each BookmarkItemView and also decides whether
     * the theme divider color is applied.
     */
    private boolean mInDialog;

    public BookmarksView(Context context) {
        super(context);
        init();
    }

    public BookmarksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookmarksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BookmarksView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Dividers fill the width and are one dp tall, converted to pixels for this context.
        mDividerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(getContext(),1));
    }

    /**
     * Example: three segments give seven children in this order: divider, row, divider, row,
     * divider, row, divider. An empty list leaves only the bottom divider, and a null list throws
     * NullPointerException.
     */
    public void setBookmarks(ArrayList<Segment> segments) {
        removeAllViews();

        for (int i = 0; i< segments.size(); i++) {
            final BookmarkItemView view = new BookmarkItemView(getContext(),mInDialog);
            view.setBookmark(segments.get(i));
            // The -1 check keeps the padding that BookmarkItemView sets for itself unless a
            // padding was configured.
            if(mItemHorizontalPadding != -1)
                view.setPadding(mItemHorizontalPadding,0,mItemHorizontalPadding,0);

            // Copied to a final local so each click listener reports the index of its own row, not
            // the loop's final value.
            final int position = i;
            // Inflating with a null root drops the layout's root LayoutParams, so the shared
            // divider params are set explicitly below.
            final View divider = LayoutInflater.from(getContext()).inflate(R.layout.view_divider, null);

            // Theme 7 needs an explicit divider color outside of dialogs
            if (!mInDialog  && Settings.getInstance(getContext()).display().getTheme() == 7) {
                divider.setBackgroundColor(ActiveTheme.getDividerColor(getContext()));
            }
            divider.setLayoutParams(mDividerLayoutParams);
            addView(divider);
            addView(view);

            // Both listeners read mListener when clicked, not when built, so a listener set after
            // setBookmarks still receives events.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null)
                        mListener.onSelected(position);
                }
            });

            view.mPlayPauseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null)
                        mListener.onPlay(position);
                }
            });
        }

        // The closing divider follows the same theme rule as the dividers above each row.
        final View bottomDivider = LayoutInflater.from(getContext()).inflate(R.layout.view_divider, null);
        if (!mInDialog  && Settings.getInstance(getContext()).display().getTheme() == 7) {
            bottomDivider.setBackgroundColor(ActiveTheme.getDividerColor(getContext()));
        }
        bottomDivider.setLayoutParams(mDividerLayoutParams);
        addView(bottomDivider);
    }

    /**
     * Call before setBookmarks; rows that already exist keep the mode they were built with.
     */
    public void setInDialog(boolean inDialog) {
        this.mInDialog = inDialog;
    }

    public void setItemsHorizontalPadding(int hPadding) {
        this.mItemHorizontalPadding = hPadding;
        // Divider margins are set to the same horizontal inset as the rows, so dividers line up
        // with row content.
        mDividerLayoutParams.setMargins(mItemHorizontalPadding,0, mItemHorizontalPadding, 0);
    }

    public void setListener(BookmarkListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Positions are indexes into the list last passed to setBookmarks.
     */
    public interface BookmarkListener {
        void onSelected(int position);
        void onPlay(int position);
    }

}
