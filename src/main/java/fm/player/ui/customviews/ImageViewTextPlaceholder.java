/*
 * Image view that, while the placeholder is on, fills the padded area with a color and draws
 * either centered white text or an equalizer icon over the image. It can also draw a selection
 * drawable and a small corner triangle colored by where the image was loaded from. Callers set the
 * text, color source, selection and shape through the setters, and onDraw reads those flags on
 * every draw. setPlaceholderText clears the cached text layout and the source indicator and
 * requests a redraw, while the paint, layout and drawables are built lazily in onDraw and reused
 * across draws. The source indicator appears only when a setting turns it on and setLoadedFrom has
 * chosen a color.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.ui.utils.ColorUtils;

/**
 * Image view that draws a text placeholder while no image is shown
 */
public class ImageViewTextPlaceholder extends ImageView {

    private static final int sDefaultPlacehodlerColor = Color.parseColor("#757575");

    private static final int[] sPlaceholderColors = new int[]{
            android.graphics.Color.parseColor("#039BE5"),
            android.graphics.Color.parseColor("#9C27B0"),
            android.graphics.Color.parseColor("#388E3C"),
            android.graphics.Color.parseColor("#FDD835"),
            android.graphics.Color.parseColor("#7CB342"),
            android.graphics.Color.parseColor("#EC407A"),
            android.graphics.Color.parseColor("#5C6BC0"),
    };

    /**
     * A value of 0 skips the background fill in onDraw; setPlaceholderText may replace it with a
     * color derived from id and url.
     */
    private int mPlaceholderColor = ImageViewTextPlaceholder.sDefaultPlacehodlerColor;
    private float mDensity;
    /**
     * -1 means no source indicator is drawn; setLoadedFrom sets a color and setPlaceholderText
     * resets it.
     */
    private int mLoadedFromColor = -1;
    private boolean mDisplayImageSource;

    boolean mShowPlaceHolder;
    boolean mShowSelection;
    boolean mIsSelected;
    boolean mIsSquare;
    boolean mShortPlaceholderText;

    private Drawable mSelector;
    TextPaint mTextPaint;
    StaticLayout mStaticLayout;
    String mText;

    /**
     * Shared by all instances; its color is set right before each use.
     */
    private static final Paint DEBUG_PAINT = new Paint();
    Drawable mDrawableEqualizer;


    public ImageViewTextPlaceholder(Context context) {
        super(context);
        init(context);
    }

    public ImageViewTextPlaceholder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewTextPlaceholder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // Debugging //////////////////////////////////////////////////////////////////////////////////////////////

    private void drawDebugIndicator(Canvas canvas) {

        // Skipped in the layout editor, where init leaves mDensity unset.
        if (isInEditMode()) {
            return;
        }

        // The white 16dp triangle under the 15dp colored one leaves a thin white edge along the
        // diagonal.
        DEBUG_PAINT.setColor(Color.WHITE);
        canvas.drawPath(getTrianglePath(new Point(0, 0), (int) (16 * mDensity)), DEBUG_PAINT);
        DEBUG_PAINT.setColor(mLoadedFromColor);
        canvas.drawPath(getTrianglePath(new Point(0, 0), (int) (15 * mDensity)), DEBUG_PAINT);
    }

    /**
     * Builds a right triangle with its right angle at p1 and both legs of the given length running
     * right and down; filling closes the third side.
     */
    private static Path getTrianglePath(Point p1, int width) {
        Point p2 = new Point(p1.x + width, p1.y);
        Point p3 = new Point(p1.x, p1.y + width);
        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        return path;
    }

    // Initialization //////////////////////////////////////////////////////////////////////////////////////////////

    private void init(Context context) {
        // Reading the settings and the density is skipped in the layout editor.
        if (!isInEditMode()) {
            mDensity = (context.getResources().getDisplayMetrics().density);
            mDisplayImageSource = Settings.getInstance(context).isExperimentalDisplayImageSource();
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    // Overrides //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (mShowPlaceHolder) {

            float textSize;
            if (mShortPlaceholderText) {
                // For a 200-pixel canvas this gives 140 for a single character or 25 for full
                // text; the size only takes effect when the paint is first created below.
                textSize = canvas.getHeight() * 0.7f;
            } else {
                textSize = canvas.getHeight() / 8;
            }

            if (mPlaceholderColor != 0) {
                // The clip keeps the fill inside the padding and stays in place for the rest of
                // this draw.
                canvas.clipRect(0 + getPaddingLeft(), 0 + getPaddingTop(), canvas.getWidth() - getPaddingRight(), canvas.getHeight() - getPaddingBottom());
                canvas.drawColor(mPlaceholderColor);
            }

            if (!TextUtils.isEmpty(mText)) {

                // Created on the first draw and reused, so text size, color and shadow stay as
                // they were then.
                if (mTextPaint == null) {
                    mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    mTextPaint.density = getResources().getDisplayMetrics().density;
                    mTextPaint.setColor(Color.WHITE);
                    mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    mTextPaint.setTextSize(textSize);
                    mTextPaint.setShadowLayer(1, 1, 1, Color.parseColor("#444444"));
                }

                // Rebuilt only after setPlaceholderText clears it, so a later size change keeps
                // the old wrap width. The text is ellipsized to three times the box width, so it
                // wraps to about three lines at most.
                if (mStaticLayout == null) {
                    int textboxW = (canvas.getWidth() - getPaddingLeft() - getPaddingRight());
                    mStaticLayout = new StaticLayout(TextUtils.ellipsize(mText, mTextPaint, textboxW * 3, TextUtils.TruncateAt.END).toString(), mTextPaint, textboxW, Alignment.ALIGN_CENTER, 1, 0, false);
                }

                canvas.save();
                // Centers the text block vertically in the full canvas height; for a 200-pixel
                // canvas and a 60-pixel layout the offset is 70.
                canvas.translate(0 + getPaddingLeft(), (canvas.getHeight() -  mStaticLayout.getHeight()) / 2);
                mStaticLayout.draw(canvas);
                canvas.restore();
            } else {
                if (mDrawableEqualizer == null) {
                    mDrawableEqualizer = getResources().getDrawable(R.drawable.ic_equalizer_white);
                }

                // Bounds are reset on every draw so the icon follows the current size and padding.
                mDrawableEqualizer.setBounds(0 + getPaddingLeft(), 0 + getPaddingTop(), canvas.getWidth() - getPaddingRight(), canvas.getHeight() - getPaddingBottom());
                canvas.save();
                mDrawableEqualizer.draw(canvas);
                canvas.restore();
            }
        }

        if (mShowSelection && mIsSelected) {
            canvas.save();
            // Bounds are set only when the selector is created; clearing it whenever selection is
            // off makes the next selection pick up the current size.
            if (mSelector == null) {
                mSelector = getResources().getDrawable(R.drawable.not_selected);
                mSelector.setBounds(0 + getPaddingLeft(), 0 + getPaddingTop(), canvas.getWidth() - getPaddingRight(), canvas.getHeight() - getPaddingBottom());
            }
            mSelector.draw(canvas);
            canvas.restore();
        } else {
            mSelector = null;
        }

        if (mDisplayImageSource && mLoadedFromColor != -1) {
            drawDebugIndicator(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // In square mode the height is forced to the measured width.
        if (mIsSquare && getMeasuredHeight() != getMeasuredWidth()) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }

    // Public   //////////////////////////////////////////////////////////////////////////////////////////////

    public void setLoadedFrom(int loadedFrom) {
        // Codes other than 0, 1 and 2 leave the previous color.
        switch (loadedFrom) {
            case 0:
                mLoadedFromColor = Color.GREEN;
                break;
            case 1:
                mLoadedFromColor = Color.YELLOW;
                break;
            case 2:
                mLoadedFromColor = Color.RED;
                break;
        }
        invalidate();
    }


    public void setPlaceholderColor(int color) {
        mPlaceholderColor = color;
    }

    public void setPlaceholderText(String text) {
        setPlaceholderText(text, null, null);
    }

    public void setPlaceholderText(String text, String id, String url) {
        setPlaceholderText(text, id, url, false);
    }

    /**
     * @param text
     * @param id          used with url to pick the placeholder color; the current color is kept if both are empty
     * @param url
     * @param shortString if true, only the first character of text is shown
     */
    public void setPlaceholderText(String text, String id, String url, boolean shortString) {

        // A one-character form, so "Podcast" becomes "P", pairs with the large text size in
        // onDraw.
        if (shortString) {
            if (text != null && text.length() > 1) {
                mText = text.substring(0, 1);
            } else {
                mText = text;
            }
        } else {
            mText = text;
        }
        mShortPlaceholderText = shortString;



        // If both id and url are empty, the current color is kept.
        if (!TextUtils.isEmpty(id) || !TextUtils.isEmpty(url)) {
            mPlaceholderColor = ColorUtils.getColor(null, id, url);
        }

        // Dropping the layout makes the next draw wrap the new text, and the source indicator is
        // reset for the new image.
        mStaticLayout = null;
        mLoadedFromColor = -1;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // Only records the flag for onDraw; no redraw is requested here.
        this.mIsSelected = selected;
    }

    public void setShowSelection(boolean showSelection) {
        this.mShowSelection = showSelection;
    }

    public void setSquare(boolean square) {
        this.mIsSquare = square;
    }

    public void showPlaceHolder() {
        mShowPlaceHolder = true;
    }

    public void hidePlaceHolder() {
        mShowPlaceHolder = false;
    }
}
