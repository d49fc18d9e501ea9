/*
 * Draws bookmarks as filled bars along a horizontal axis whose width stands for the episode
 * duration. setBookmakrs stores the list and duration and invalidates, and onDraw maps each start,
 * and optional finish, to x positions through an integer percentage. The axis is mirrored for
 * right-to-left layouts, with the direction re-read on every draw.
 */
package fm.player.channels.bookmarks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import fm.player.data.io.models.Segment;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.ProgressUtils;

import java.util.ArrayList;

public class BookmarksAxisView extends View {

    private static final String TAG = BookmarksAxisView.class.getSimpleName();

    private final Paint mPaint = new Paint();
    private ArrayList<Segment> mBookmarks;
    private int mDurationSeconds;
    private int mBookmarkWidth;
    private boolean mIsRtl;

    public BookmarksAxisView(Context context) {
        super(context);
        init();
    }

    public BookmarksAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookmarksAxisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BookmarksAxisView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.FILL);

        // A point bookmark, one without a finish, is drawn as a bar 2 dp wide.
        mBookmarkWidth = UiUtils.dpToPx(getContext(), 2);

        // Direction is read here and read again in onDraw, once the layout direction is resolved.
        mIsRtl = ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Alog.v(TAG, "onDraw: draw bookmarks");
        mIsRtl = ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL;
        if (mBookmarks != null) {
            for (Segment bookmark : mBookmarks) {
                // Bookmarks without a start are skipped, and so are those whose percentage comes
                // back negative.
                if (bookmark.start != null) {
                    int percentage = ProgressUtils.getPercentage(bookmark.start, mDurationSeconds);
                    if (percentage >= 0) {
                        // Integer math snaps positions to whole percents: on a 400 px view, a
                        // percentage of 25 gives value 100.
                        int value = getWidth() * percentage / 100;

                        // In RTL the bar is mirrored: with width 400, value 100 and a 2 px bar,
                        // left is 298 and right is 300.
                        int left = mIsRtl ? getWidth() - value - mBookmarkWidth : value;
                        int right = mIsRtl ? getWidth() - value : value + mBookmarkWidth;

                        if (bookmark.finish != null) {
                            // With a finish, the bar spans start to finish: on a 400 px view,
                            // percentages 25 and 50 give LTR left 100 and right 200, and RTL left
                            // 200 and right 300.
                            value = ProgressUtils.getPercentage(bookmark.finish, mDurationSeconds) * getWidth() / 100;
                            right = mIsRtl ? right : value;
                            left = mIsRtl ? getWidth() - value : left;
                        }

                        // The bar always spans the full height of the view.
                        canvas.drawRect(left, 0, right, getHeight(), mPaint);
                    }
                }
            }
        }
    }

    public void setBookmakrs(ArrayList<Segment> bookmarks, int durationSeconds) {
        mBookmarks = bookmarks;
        mDurationSeconds = durationSeconds;
        // invalidate triggers a redraw with the new list; the list is kept by reference rather
        // than copied.
        invalidate();
    }

    public void setColor(int lineColor, int backgroundColor) {
        // Bars use the paint color, while the background color fills the rest of the axis.
        mPaint.setColor(lineColor);
        setBackgroundColor(backgroundColor);
    }
}
