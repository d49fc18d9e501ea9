/*
 * Holds the video texture surface inside a frame whose aspect ratio follows the video. The fields
 * are bound in onFinishInflate, so getTextureView and setVideoAspectRation must only be used after
 * inflation finishes.
 */
package fm.player.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import fm.player.R;
import fm.player.ui.customviews.AspectFrameLayout;

public class VideoPlayerView extends LinearLayout {

    private static final String TAG = VideoPlayerView.class.getSimpleName();

    @Bind(R.id.aspect_frame)
    AspectFrameLayout mAspectFrame;
    @Bind(R.id.surfaceView)
    TextureView mSurfaceView;

    public boolean surfaceTextureAvailable;

    public VideoPlayerView(Context context) {
		super(context);
	}

	public VideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public TextureView getTextureView(){
        return mSurfaceView;
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		ButterKnife.bind(this);
	}

    /**
     * The ratio is height over width, e.g. 1920 by 1080 gives 0.5625. The division is done in
     * double, so a width of 0 yields Infinity, or NaN if the height is also 0.
     */
    public void setVideoAspectRation(int videoWidth, int videoHeight) {
        double aspectRatioDouble = videoHeight / (double) videoWidth;
        mAspectFrame.setAspectRatio(aspectRatioDouble);
    }
}
