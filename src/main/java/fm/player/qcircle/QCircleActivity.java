/*
 * Shows a small playback screen sized to the circular window of a phone cover. It has rewind,
 * play/pause, forward and next buttons, elapsed and remaining time, titles and rounded artwork.
 * onCreate reads the circle's position and size from system settings and vendor dimension
 * resources, sizes the root view to match, and listens for cover broadcasts: closing the cover
 * reapplies the lock-screen window flags, and opening it hands over to MainActivity and finishes.
 * While resumed, the activity subscribes to EventBus, where playback state events drive the
 * buttons and load episode data once per episode id, and progress events update the time labels.
 */
package fm.player.qcircle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.eventsbus.Events;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.playback.PlaybackState;
import fm.player.ui.MainActivity;
import fm.player.ui.customviews.ImageViewTextPlaceholder;
import fm.player.ui.customviews.PlayPauseProgressButton;
import fm.player.utils.Alog;
import fm.player.utils.ProgressUtils;

/**
 * Activity that owns the cover broadcast receiver from onCreate to onDestroy and the EventBus
 * subscription from onResume to onPause.
 */
public class QCircleActivity extends Activity {
    private static final String TAG_CLASS_NAME = QCircleActivity.class.getSimpleName();
    public static final String ARG_PLAYER_DETAIL_MODE = "fm.player.extra.PLAYER_DETAIL_MODE";
    public static final String ARG_EPISODE = "fm.player.extra.EPISODE";
    /**
     * Class-wide cover settings, overwritten by each instance's initializeViewInformationFromDB;
     * quickCaseType holds the raw cover_type value, or 0 when the setting is absent.
     */
    static int quickCaseType = 0;
    static boolean quickCircleClosed = true;
    static boolean quickCircleEnabled = false;
    /**
     * Circle geometry in pixels, all zero until initializeViewInformationFromDB reads the
     * dimensions; setCircleLayoutParam depends on them being filled first.
     */
    int circleWidth = 0;
    int circleHeight = 0;
    int circleXpos = 0;
    int circleYpos = 0;
    int circleDiameter = 0;

    @Bind(R.id.fullscreen_background) ImageViewTextPlaceholder mFullscreenBackground;

    @Bind(R.id.fullscreen_rewind) ImageButton mFullscreenRewind;
    @Bind(R.id.fullscreen_play_pause) PlayPauseProgressButton mFullscreenPlayPauseProgressButton;
    @Bind(R.id.fullscreen_next) ImageButton mFullscreenNext;
    @Bind(R.id.fullscreen_forward) ImageButton mFullscreenForward;
    @Bind(R.id.current_time) TextView mCurrentTime;
    @Bind(R.id.remaining_time) TextView mRemainingTime;

    @Bind(R.id.fullscreen_player_content) LinearLayout mFullscreenPlayerContent;
    @Bind(R.id.series_title) TextView mSeriesTitleTextView;
    private String mSeriesTitle;
    @Bind(R.id.episode_title) TextView mEpisodeTitleTextView;
    private String mEpisodeTitle;

    @Bind(R.id.back_btn) FrameLayout mBackButton;

    private Context mContext;

    /**
     * Gates the verbose logging in initializeViewInformationFromDB.
     */
    private final boolean DEBUG = true;
    private final String TAG = "[QuickCoverSamepleCode1]";
    public static final String QUICKCOVERSETTINGS_QUICKCOVER_ENABLE = "quick_view_enable"; // 1 : disabled, 0 : enabled
    public static final int QUICKCOVERSETTINGS_QUICKCIRCLE = 3;    // Q-Circle
    public static final String EXTRA_ACCESSORY_COVER_STATE = "com.lge.intent.extra.ACCESSORY_COVER_STATE";
    public static final String ACTION_ACCESSORY_COVER_EVENT = "com.lge.android.intent.action.ACCESSORY_COVER_EVENT";
    /**
     * Values carried in EXTRA_ACCESSORY_COVER_STATE by the cover broadcast.
     */
    public static final int EXTRA_ACCESSORY_COVER_OPENED = 0;
    public static final int EXTRA_ACCESSORY_COVER_CLOSED = 1;

    /**
     * Last cover state received; starts as opened.
     */
    private int mQuickCoverState = EXTRA_ACCESSORY_COVER_OPENED;
    private Window window = null;
    private ContentResolver contentResolver = null;

    /**
     * Bound to the thread that builds the activity; onPause clears every pending callback and
     * message on it.
     */
    private Handler mHandler = new Handler();
    String device = Build.DEVICE;
    /**
     * Set in onCreate when Build.DEVICE is exactly "g3"; setCircleLayoutParam uses it to choose
     * how the top margin is computed.
     */
    Boolean isG3 = false;

    /**
     * Episode id whose titles and artwork are currently shown; null until the first load, and
     * compared by loadEpisodeTitle and the preparing branch to detect a new episode.
     */
    private String mLoadedEpisodeId;
    private String mSeriesId;
    private boolean mIsGenericPlayer;
    private String mImageUrl;
    private String mImageUrlBase;
    private String mImageSuffix;

    /**
     * Copied from non-secondary progress events.
     */
    private int mRemainingTimeInMilliSeconds;
    private int mTotalDurationInMilliSeconds;

    /**
     * Registered on the application context, so it must be unregistered on that same context, as
     * onDestroy does.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ( action != null &&
                    ACTION_ACCESSORY_COVER_EVENT.equals(action)) {
                Alog.v(TAG, "ACTION_ACCESSORY_COVER_EVENT");

                // A broadcast without the state extra defaults to opened and so takes the
                // hand-over branch below.
                mQuickCoverState = intent.getIntExtra(EXTRA_ACCESSORY_COVER_STATE, EXTRA_ACCESSORY_COVER_OPENED);
                Alog.v(TAG, "mQuickCoverState:" + mQuickCoverState);

                if (mQuickCoverState == EXTRA_ACCESSORY_COVER_CLOSED)
                {
                    // Closing the cover reapplies the show-when-locked, fullscreen and
                    // keep-screen-on flags.
                    setQuickCircleWindowParam();
                }
                else if(mQuickCoverState == EXTRA_ACCESSORY_COVER_OPENED)
                {
                    // Opening the cover starts the full app and finishes this screen; mContext is
                    // the application context here.
                    Intent newIntent = new Intent(mContext, MainActivity.class);
                    startActivity(newIntent);
                    finish();
                }
            }
        }
    };

    @OnClick(R.id.fullscreen_rewind)
    void fullscreenRewind() {
        rewind();
    }

    @OnClick(R.id.fullscreen_play_pause)
    void fullscreenPlayPause() {
        // The button's own displayed state picks the action, so the toggle only does the right
        // thing while updateControlsState keeps that state current.
        if(mFullscreenPlayPauseProgressButton.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @OnClick(R.id.fullscreen_forward)
    void fullscreenForward() {
        forward();
    }

    @OnClick(R.id.fullscreen_next)
    void fullscreenNext() {
        next();
    }

    @OnClick(R.id.back_btn)
    void closeQcircleActivity(){
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views bind before anything touches them, mContext is set before
        // registerIntentReceiver uses it, contentResolver is set before
        // initializeViewInformationFromDB (which returns early on null), and the geometry is read
        // before setCircleLayoutParam applies it to the cover root view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcircle);
        ButterKnife.bind(this);
        View child = findViewById(R.id.cover_main_view);

        Alog.v(TAG, "device:" + device);
        isG3 = device.equals("g3");
        Alog.v(TAG, "isG3:" + isG3);
        mContext = getApplicationContext();
        contentResolver = this.getContentResolver();
        registerIntentReceiver();
        setQuickCircleWindowParam();
        initializeViewInformationFromDB();
        setCircleLayoutParam(child);
        afterViews(savedInstanceState);

    }

    /**
     * Delivered only while registered, between onResume and onPause.
     */
    public void onEvent(Events.PlaybackStateEvent event) {
        updateControlsState(event.playbackState);
    }

    public void onEvent(Events.UpdateNextEvent event) {
    }

    public void onEvent(Events.ProgressUpdateEvent event) {
        // Secondary progress events are ignored; main progress events set the labels from the
        // event's preformatted strings.
        if(!event.secondaryProgress) {

            mTotalDurationInMilliSeconds = event.totalTimeInMilliSeconds;
            mRemainingTimeInMilliSeconds = event.remainingMilliTimeSeconds;
            mRemainingTime.setText(event.remainingTime);
            mCurrentTime.setText(event.currentTime);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before posting the request makes this activity a subscriber before any reply
        // state event is posted.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new Events.GetPlaybackStateEvent());

        // Without a service instance, or while it is not prepared, the button keeps whatever state
        // it already had.
        if (canShowPlayer()) {
            if(PlaybackService.getEpisodeHelper(this) != null) {
                mSeriesId = PlaybackService.getEpisodeHelper(this).getSeriesId();
            }
            if (!PlaybackService.isPlaying()) {
                // Only the first argument differs between the two branches, and it follows
                // PlaybackService.isPlaying().
                mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(false, false, false);
            } else {
                mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(true, false, false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

        Alog.v(TAG_CLASS_NAME, "cast player mDelayedLoadingSpinner remove onPause");

        // A null token removes every pending callback and message on mHandler.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the same application context used in registerIntentReceiver.
        this.mContext.unregisterReceiver(mIntentReceiver);
        ButterKnife.unbind(this);
    }

    /**
     * Each of these control methods forwards to the PlaybackHelper instance obtained for this
     * activity.
     */
    private void pause() {
        PlaybackHelper.getInstance(this).pause();
    }

    private void play() {
        PlaybackHelper.getInstance(this).resume();
    }

    private void rewind() {
        PlaybackHelper.getInstance(this).rewind();
    }

    private void forward() {
        PlaybackHelper.getInstance(this).forward();
    }

    private void next() {
        PlaybackHelper.getInstance(this).next();
    }

    /**
     * Both callbacks replace the background with a same-sized copy whose corners are clipped. The
     * source is painted through a clamped BitmapShader into a rounded rectangle of radius 150 px.
     * For a 300 x 300 image that radius is half the side, so the result is a full circle; a larger
     * image only gets rounded corners.
     */
    ImageFetcher.ImageFetcherLoadListener mImageFetcherLoadListener = new ImageFetcher.ImageFetcherLoadListener() {
        @Override
        public void imageLoaded(Bitmap bitmap, String url) {

            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            canvas.drawRoundRect(rectF, 150, 150, paint);


            mFullscreenBackground.setImageBitmap(output);
        }

        @Override
        public void imageNotFound(String url) {
            // Falls back to the bundled thumbnail, rounded the same way so both paths look alike.
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.widget_thumbnail_new);

            // Make a rounded Bitmap
            Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
                    bmp.getHeight(), bmp.getConfig());
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            RectF rectF = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());

            canvas.drawRoundRect(rectF, 150, 150, paint);

            mFullscreenBackground.setImageBitmap(output);
        }
    };

    private void updateControlsState(PlaybackState state) {
        // Buffering is cleared first, so only the preparing branch leaves it on.
        mFullscreenPlayPauseProgressButton.setIsBuffering(false);

        switch (state.playerState) {

            // Not prepared resets both labels to a zero timer.
            case PlaybackState.PLAYER_STATE_NOT_PREPARED:
                mCurrentTime.setText(ProgressUtils.milliSecondsToTimer(0));
                mRemainingTime.setText(ProgressUtils.milliSecondsToTimer(0));
                break;
            case PlaybackState.PLAYER_STATE_PREPARING:
                mFullscreenPlayPauseProgressButton.setIsBuffering(true);
                // While preparing, the button shows playing only if the user asked to play.
                if(state.userInputState == PlaybackState.USER_INPUT_STATE_PLAY) {
                    mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(true, false, true);
                } else {
                    mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(false, false, false);
                }


                // Checked before loadEpisodeTitle updates mLoadedEpisodeId, so the times reset
                // only when a different episode is preparing. Example: with id A shown and a state
                // for B, both labels go to zero and loadEpisodeTitle then loads B.
                if(mLoadedEpisodeId == null || !mLoadedEpisodeId.equals(state.episodeHelper.getEpisodeId())) {
                    Alog.v(TAG_CLASS_NAME, "cast player showBuffering PLAYER_STATE_PREPARING new episode");
                    mCurrentTime.setText(ProgressUtils.milliSecondsToTimer(0));
                    mRemainingTime.setText(ProgressUtils.milliSecondsToTimer(0));
                }

                break;
            case PlaybackState.PLAYER_STATE_PLAYING:
                mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(true, false, true);
                break;
            case PlaybackState.PLAYER_STATE_PAUSED:
                mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(false, false, true);
                break;
            case PlaybackState.PLAYER_STATE_FINISHED:
                mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(false, false, false);
                break;
            default:
                break;
        }




        // Set before loadEpisodeTitle, which reads it.
        if(state.episodeHelper != null && state.episodeHelper.isGenericPlayerAudio()) {
            mIsGenericPlayer = true;
            Alog.v(TAG_CLASS_NAME, "onEpisodeLoaded set text isGenericPlayerAudio");
        } else {
            mIsGenericPlayer = false;
        }

        loadEpisodeTitle();
    }

    /**
     * Loads episode data at most once per episode id. It does nothing when the service has no
     * episode helper, when the generic player flag is set, or when the id matches
     * mLoadedEpisodeId, so repeated state events do not refetch the image.
     */
    private void loadEpisodeTitle() {
        if(PlaybackService.getEpisodeHelper(this) != null) {
            if(mIsGenericPlayer) {
                return;
            }

            if(mLoadedEpisodeId != null && mLoadedEpisodeId.equals(PlaybackService.getEpisodeHelper(this).getEpisodeId())) {
                return;
            }

            mLoadedEpisodeId = PlaybackService.getEpisodeHelper(this).getEpisodeId();

            setEpisodeData();
        }
    }


    /**
     * True only when a service instance exists and it is past the not-prepared state.
     */
    public boolean canShowPlayer() {
        if (PlaybackService.hasInstance() && !PlaybackService.isNotPrepared()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Needs a non-null episode helper, which loadEpisodeTitle checks before calling. The image
     * request passes mImageFetcherLoadListener, whose callbacks swap in the rounded artwork or the
     * fallback thumbnail.
     */
    private void setEpisodeData() {

        mEpisodeTitle = PlaybackService.getEpisodeHelper(this).getEpisodeTitle();
        mSeriesId = PlaybackService.getEpisodeHelper(this).getSeriesId();
        mSeriesTitle = PlaybackService.getEpisodeHelper(this).getSeriesTitle();
        mImageUrl = PlaybackService.getEpisodeHelper(this).getSeriesImageUrl();
        mImageUrlBase = PlaybackService.getEpisodeHelper(this).getSeriesImageUrlBase();
        mImageSuffix = PlaybackService.getEpisodeHelper(this).getSeriesImageSuffix();

        mSeriesTitleTextView.setText(mSeriesTitle);
        mEpisodeTitleTextView.setText(mEpisodeTitle);

        ImageFetcher.getInstance(this).loadImage(mSeriesId, mImageUrl, mImageUrlBase, mImageSuffix, mFullscreenBackground, mImageFetcherLoadListener);
    }


    /**
     * This method is called when the root container has been inflated with views
     */
    void afterViews(Bundle savedInstanceState) {
        // The plain drawable is replaced at once by the rounded version from
        // setDefaultBackgroundImage.
        Drawable drawable = getResources().getDrawable((R.drawable.qcircle_background_image));
        mFullscreenBackground.setImageDrawable(drawable);
        setDefaultBackgroundImage();

        // The selected state is what lets a TextView with marquee ellipsizing scroll.
        mEpisodeTitleTextView.setSelected(true);
    }


    private void setQuickCircleWindowParam()
    {
        window = getWindow();
        // addFlags only adds bits, so calling this again on each cover-close event leaves the same
        // flags set.
        if(window != null)
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setDefaultBackgroundImage() {
        // Rounded like the artwork but with a 320 px radius, so a 640 x 640 image would come out
        // as a full circle.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.qcircle_default_background_new);

        // Make a rounded Bitmap
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
                bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());

        canvas.drawRoundRect(rectF, 320, 320, paint);

        mFullscreenBackground.setImageBitmap(output);
    }

    void setCircleLayoutParam(View view) {
        // The cover root must be a RelativeLayout whose parent is also a RelativeLayout, or these
        // casts throw ClassCastException.
        RelativeLayout layout = (RelativeLayout) view;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // The view becomes a square with a side of circleDiameter.
        params.width = circleDiameter;
        params.height = circleDiameter;


        // A negative x position means the circle is centered horizontally instead of offset.
        if(circleXpos < 0)  // center
        {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_IN_PARENT);
        }
        else
        {
            params.leftMargin = circleXpos;
        }


        if(isG3)
        {
            params.topMargin = circleYpos;
            Alog.v(TAG, "topMargin :" + circleYpos);
        }
        else
        {
            // On other devices the diameter is centered vertically inside the circle window.
            // Example: circleYpos 40, circleHeight 1100 and circleDiameter 1000 give 40 + 50 = 90
            // px.
            params.topMargin = circleYpos + (circleHeight-circleDiameter)/2;
            Alog.v(TAG, "topMargin :" + (circleYpos + (circleHeight-circleDiameter)/2));
        }

        layout.setLayoutParams(params);

        // The show-when-locked flag is added again here, on top of the flags from
        // setQuickCircleWindowParam.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }


    private void registerIntentReceiver() {
        // Matches only the cover event action, which onReceive also checks.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ACCESSORY_COVER_EVENT);
        this.mContext.registerReceiver(mIntentReceiver, filter);
    }

    /**
     * Reads the cover settings from Settings.Global and the circle geometry from dimension
     * resources of the package named below. If a name is not defined, getIdentifier returns 0 and
     * getDimensionPixelSize throws Resources.NotFoundException, so the device must define all five
     * dimensions.
     */
    void initializeViewInformationFromDB() {
        if(DEBUG) Alog.v(TAG, "initializeViewInformationFromDB");

        if(contentResolver == null)
            return;

        int tempInt = -1;

        if(DEBUG) Alog.v(TAG, "initializeViewInformationFromDB");
        // A missing setting reads as 0, which counts as enabled.
        quickCircleEnabled = Settings.Global.getInt(contentResolver, QUICKCOVERSETTINGS_QUICKCOVER_ENABLE, 0) == 0 ? true : false;
        if(DEBUG) Alog.v(TAG, "quickCircleEnabled:"+ quickCircleEnabled);

        quickCaseType = Settings.Global.getInt(contentResolver, "cover_type", 0);

        tempInt = getResources().getIdentifier("config_circle_window_width", "dimen", "com.lge.internal");
        circleWidth = getResources().getDimensionPixelSize(tempInt);
        if(DEBUG) Alog.v(TAG, "circleWidth:"+ circleWidth);

        tempInt = getResources().getIdentifier("config_circle_window_height", "dimen", "com.lge.internal");
        circleHeight = getResources().getDimensionPixelSize(tempInt);
        if(DEBUG) Alog.v(TAG, "circleHeight:"+ circleHeight);

        tempInt = getResources().getIdentifier("config_circle_window_x_pos", "dimen", "com.lge.internal");
        circleXpos = getResources().getDimensionPixelSize(tempInt);
        if(DEBUG) Alog.v(TAG, "circleXpos:"+ circleXpos);

        tempInt = getResources().getIdentifier("config_circle_window_y_pos", "dimen", "com.lge.internal");
        circleYpos = getResources().getDimensionPixelSize(tempInt);
        if(DEBUG) Alog.v(TAG, "circleYpos:"+ circleYpos);

        tempInt = getResources().getIdentifier("config_circle_diameter", "dimen", "com.lge.internal");
        circleDiameter = getResources().getDimensionPixelSize(tempInt);
        if(DEBUG) Alog.v(TAG, "circleDiameter:"+ circleDiameter);


    }

}
