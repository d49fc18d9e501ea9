/*
 * Animates each page of the fullscreen player's pager from its offset to the centre. Rotation,
 * scale and sideways shift are each applied only when their setting is non-zero. Then, on pages
 * tagged with an image-adapter holder, the episode and series titles fade with distance from the
 * centre. While the pager is dragging or settling, video pages also switch between their video
 * view and their still image. All settings come from the constructor, but the scroll state is read
 * from the fullscreen player view on every call.
 */
package fm.player.ui.player.flow;

import android.support.v4.view.ViewPager;
import android.view.View;

import fm.player.R;
import fm.player.ui.player.FullscreenPlayerImageAdapter;
import fm.player.ui.player.FullscreenPlayerView;
import fm.player.ui.utils.ColorUtils;
import fm.player.utils.Alog;

public class CoverTransformer implements ViewPager.PageTransformer {

    public static final String TAG = "CoverTransformer";

    public float scale = 0;
    private float pagerMargin = 0;
    private float spaceValue = 0;
    private float rotationX = 0;
    private float rotationY = 0;
    private FullscreenPlayerView fullPlayerView;
    private int mTitleTextColor;

    public static final float SCALE_MIN = 0.3f;
    public static final float SCALE_MAX = 1.0f;
    public static final float MARGIN_MIN = 0;
    public static final float MARGIN_MAX = 50;

    public CoverTransformer(float scale, float pagerMargin, float spaceValue, float rotationY, FullscreenPlayerView fullPlayerView, int titleTextColor) {
        this.scale = scale;
        this.pagerMargin = pagerMargin;
        this.spaceValue = spaceValue;
        this.rotationY = rotationY;
        this.fullPlayerView = fullPlayerView;
        mTitleTextColor = titleTextColor;
    }

    /**
     * Clamps value into [min, max]; e.g. getFloat(1.2f, 0.3f, 1f) gives 1 and getFloat(-0.5f,
     * 0.3f, 1f) gives 0.3.
     */
    private static float getFloat(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }

    @Override
    public void transformPage(View page, float position) {

        if (rotationY != 0) {
            // add rotate
            float finalRotation = Math.min(rotationY, Math.abs(rotationY * position));
            if (!(position < 0)) {
                finalRotation = -finalRotation;
            }
            page.setRotationY(finalRotation);
        }

        if (scale != 0) {
            // add scale
            float finalScale = getFloat(1 - Math.abs(scale * position), SCALE_MIN, SCALE_MAX);
            page.setScaleX(finalScale);
            page.setScaleY(finalScale);
        }

        if (pagerMargin != 0) {
            // add translate
            float finalTranslationX = pagerMargin * position;
            // The extra gap is used only when pagerMargin is non-zero; it is |spaceValue *
            // position| capped at 50 and pushed outward, e.g. pagerMargin -40, spaceValue 20,
            // position 1 gives -40 + 20 = -20.
            if (spaceValue != 0) {
                float finalSpace = getFloat(Math.abs(spaceValue * position), MARGIN_MIN, MARGIN_MAX);
                if (position > 0) {
                    finalTranslationX += finalSpace;
                } else {
                    finalTranslationX -= finalSpace;
                }
            }
            page.setTranslationX(finalTranslationX);
        }

        Object objTag = page.getTag(R.id.fullscreen_page_id);

        if (objTag != null && objTag instanceof FullscreenPlayerImageAdapter.ViewHolder) {
            FullscreenPlayerImageAdapter.ViewHolder holder = (FullscreenPlayerImageAdapter.ViewHolder) objTag;
            float alpha = 0;
            // Title alpha is 1 at the centre and falls linearly to 0 half a page away on either
            // side: position -0.25 gives 0.5, 0.4 gives 0.2, and anything beyond ±0.5 gives 0.
            if (position == 0) {
                alpha = 1;
            } else if (position < -0.5) {
                alpha = 0;
            } else {
                if (position <= 0) {
                    alpha = 1 + (2 * position);
                } else {
                    if (position <= 0.5) {
                        alpha = 1 - (2 * position);
                    } else {
                        alpha = 0;
                    }
                }
            }

            int textColor = ColorUtils.adjustAlpha(mTitleTextColor, alpha);

            holder.episodeTitle.setTextColor(textColor);
            holder.seriesTitle.setTextColor(textColor);

            int scrollState = fullPlayerView.getScrollState();

            // Only while scrolling, a video page exactly at the centre shows its video view and
            // every other page shows its image; when idle these visibilities are left as they
            // were.
            if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                if (holder.isVideo) {
                    if (position == 0) {
                        holder.videoPlayerView.setVisibility(View.VISIBLE);
                        holder.image.setVisibility(View.GONE);
                    } else {
                        holder.videoPlayerView.setVisibility(View.GONE);
                        holder.image.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.videoPlayerView.setVisibility(View.GONE);
                    holder.image.setVisibility(View.VISIBLE);
                }
            }

            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                Alog.v(TAG, "transformPage: SCROLL_STATE_IDLE position: " + position);
            }
            if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                Alog.v(TAG, "transformPage: SCROLL_STATE_SETTLING position: " + position);
            }
        }
    }
}
