/*
 * A channel tile for the catalogue that shows a title over a photo and keeps a 3:2 width-to-height
 * shape. ButterKnife fills the two child-view fields in onFinishInflate, so bindChannel only works
 * on an inflated view. bindChannel sets the title and scale type, then loads the photo. A
 * background colour taken from the palette or chosen from the channel id shows until the image
 * arrives.
 */
package fm.player.catalogue2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.ui.utils.ColorUtils;
import fm.player.utils.Alog;
import fm.player.utils.NumberUtils;

import java.util.ArrayList;

public class ChannelListItemViewImpl extends RelativeLayout {

    private static final String TAG = "ChannelListItemViewImpl";

    /**
     * These fields are package-private so the generated binder can assign them; they stay null
     * until onFinishInflate runs.
     */
    @Bind(R.id.channel_title) TextView mChannelTitle;
    @Bind(R.id.channel_photo) ImageView mChannelPhoto;

    public ChannelListItemViewImpl(Context context) {
        super(context);
    }

    public ChannelListItemViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelListItemViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChannelListItemViewImpl(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void bindChannel(CatalogueChannel channel, boolean showSquare) {
        String title = channel.channel.title();
        mChannelTitle.setText(title);

        // When showSquare is true, the scale type is left as it already is.
        if (!showSquare) {
            mChannelPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        loadChannelImage(getContext(), channel);
    }

    private void loadChannelImage(Context context, CatalogueChannel channel) {
        // A zero radius removes any text shadow.
        mChannelTitle.setShadowLayer(0, 0, 0, 0);

        if (channel.channel.photo != null) {
            // For example, urlBase "a/b" with suffix "jpg" gives "a/b/512.jpg".
            String photoPath = channel.channel.photo.urlBase + "/512." + channel.channel.photo.suffix;

            // The placeholder colour shows while loading: the first palette entry if there is one,
            // otherwise a colour picked from the channel id.
            final String paletteColor = color1(channel);
            if (!TextUtils.isEmpty(paletteColor)) {
                mChannelPhoto.setBackgroundColor(Color.parseColor(paletteColor));
            } else {
                mChannelPhoto.setBackgroundColor(getRandomMaterialColor(channel));
            }

            ImageFetcher imageFetcher = ImageFetcher.getInstance(context);
            imageFetcher.loadImageNotModified(photoPath, mChannelPhoto, new ImageFetcher.ImageFetcherLoadListener() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imagePath) {
                    // When the bitmap arrives, the background becomes transparent; on
                    // imageNotFound the placeholder colour stays.
                    mChannelPhoto.setBackgroundColor(0);
                }

                @Override
                public void imageNotFound(String imagePath) { }
            }, false);
        } else {
            // Clears any image left from an earlier bind before showing the id-based colour.
            mChannelPhoto.setImageDrawable(null);
            mChannelPhoto.setBackgroundColor(getRandomMaterialColor(channel));
        }
    }

    /**
     * Returns the first palette entry with "#" added when it is missing, e.g. "ff8800" becomes
     * "#ff8800". Returns null when the channel, photo or palette is missing, the palette is empty,
     * or the first entry is null.
     */
    private String color1(CatalogueChannel mChannel) {
        String color1 = null;
        if (mChannel.channel != null && mChannel.channel.photo != null && mChannel.channel.photo.palette != null) {
            if (mChannel.channel.photo.palette.length > 0 && mChannel.channel.photo.palette[0] != null) {
                if (!mChannel.channel.photo.palette[0].startsWith("#")) {
                    return "#" + mChannel.channel.photo.palette[0];
                } else {
                    return mChannel.channel.photo.palette[0];
                }
            }
        }

        return color1;
    }

    private int getRandomMaterialColor(CatalogueChannel channel) {
        ArrayList<Integer> materialColorsList = ColorUtils.getMaterialColorsList(getContext());
        // The id is parsed with Long.valueOf, so it must be a numeric string. The result indexes
        // into 0..size-1 of the material colour list.
        int position = NumberUtils.getSingleSameRandomNumberFromRange(Long.valueOf(channel.channel.id), 0, materialColorsList.size() - 1);
        return materialColorsList.get(position);
    }

    // ------------------------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------------------------

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The fields are bound only after the children are inflated; bindChannel called earlier
        // would find them null.
        ButterKnife.bind(this, this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureWidth = getMeasuredWidth();
        float ratio = 1.5f; // height — width * (1/1.5)

        // The int cast truncates, e.g. width 300 gives 200 and width 301 gives 200 (from 200.67).
        int scaledHeight = (int) (measureWidth / ratio);
        Alog.v(TAG, "onMeasure: width: " + measureWidth + " ration: " + ratio + " calculated height: " + scaledHeight);
        setMeasuredDimension(measureWidth, scaledHeight);
    }
}
