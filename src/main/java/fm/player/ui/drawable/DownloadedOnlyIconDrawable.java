/*
 * Draws a 24dp green icon: an 18dp square centered by equal padding, filled except for a hollow
 * band across its middle third. It builds the square from four rectangles, with sizes converted
 * from dp once in the constructor.
 */
package fm.player.ui.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import fm.player.R;
import fm.player.ui.utils.UiUtils;

public class DownloadedOnlyIconDrawable extends Drawable {

    Paint mPaint = new Paint();
    int mDrawableSize = 0;
    int mSize = 0;
    int mSizeThird = 0;
    int mStrokeSize = 0;
    int mPadding = 0;

    public DownloadedOnlyIconDrawable(Context context) {
        super();
        Resources resources = context.getResources();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(resources.getColor(R.color.green_500));
        mDrawableSize = UiUtils.dpToPx(context, 24);
        mSize = UiUtils.dpToPx(context, 18);
        mSizeThird = UiUtils.dpToPx(context, 6);
        mStrokeSize = UiUtils.dpToPx(context, 2);
        // Centers the square, so 24dp minus 18dp leaves 3dp on every side.
        mPadding = (mDrawableSize - mSize) / 2;
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawableSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawableSize;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        // The top bar spans the full width and the first third of the height.
        canvas.drawRect(0 + mPadding, 0 + mPadding, mSize + mPadding, mSizeThird + mPadding, mPaint);
        // The side strips are mStrokeSize wide and fill only the middle third, so with 18dp and
        // 2dp a 14dp by 6dp gap stays empty.
        canvas.drawRect(0 + mPadding, mSizeThird + mPadding, mStrokeSize + mPadding, (mSizeThird * 2) + mPadding, mPaint);
        canvas.drawRect((mSize - mStrokeSize) + mPadding, mSizeThird + mPadding, mSize + mPadding, (mSizeThird * 2) + mPadding, mPaint);
        // The bottom bar runs from two thirds down to mSize, and with 6dp thirds it meets the 18dp
        // edge.
        canvas.drawRect(0 + mPadding, (mSizeThird * 2) + mPadding, mSize + mPadding, mSize + mPadding, mPaint);
    }
}
