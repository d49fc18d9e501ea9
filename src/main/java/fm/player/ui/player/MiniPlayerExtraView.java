/*
 * Extended mini-player panel showing the episode title, a concise time, action buttons, an
 * audio-effects editor with global and series tabs, and a sleep-timer panel. User input flows out
 * through the inherited mPresenter, and the presenter pushes state back through the overridden
 * setters; several setters are empty because this panel has no matching widget. onFinishInflate
 * must run first: it binds the fields, builds the two tabs and applies feature-dependent
 * visibility, and every later call relies on those fields being non-null. The panel swaps between
 * the controls and sleep containers, while showAudioEffectsOnly and showSleepTimerOnly narrow
 * main_container to a single section.
 */
package fm.player.ui.player;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.playback.EpisodeHelper;
import fm.player.premium.Features;
import fm.player.ui.customviews.AudioEffectsView;
import fm.player.ui.customviews.SlidingTabStrip;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.ui.settings.playback.PlaybackSettingsActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.CenteredImageSpan;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.PlayerStringUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;
import fm.player.utils.StringUtils;

import it.sephiroth.android.library.tooltip.b;

import java.util.ArrayList;

public class MiniPlayerExtraView extends PlayerViewAbstract {

    private static final String TAG = MiniPlayerExtraView.class.getSimpleName();

    /**
     * Bound by ButterKnife in onFinishInflate. These fields stay package-private so the binder can
     * assign them, and they are null until that bind runs.
     */
    @Bind(R.id.card1)
    View mCard1;
    @Bind(R.id.casting_label)
    TextView mCastingLabel;
    @Bind(R.id.casting_divider)
    View mCastingDivider;
    @Bind(R.id.episode_title)
    TextView mEpisodeTitle;
    @Bind(R.id.time)
    TextView mTime;
    @Bind(R.id.bookmark)
    ImageButton mBookmark;
    @Bind(R.id.share)
    ImageButton mShare;
    @Bind(R.id.info)
    ImageButton mInfo;
    @Bind(R.id.settings)
    ImageButton mSettings;
    @Bind(R.id.sleep)
    ImageButton mSleepTimer;
    @Bind(R.id.sleep_time)
    TextView mSleepTime;
    @Bind(R.id.sliding_tabs_container)
    View mSlidingTabsContainer;
    @Bind(R.id.sliding_tabs)
    SlidingTabStrip mSlidingTabLayout;
    @Bind(R.id.audio_effects_container)
    View mAudioEffectsContainer;
    @Bind(R.id.audio_effects)
    AudioEffectsView mAudioEffectsView;
    @Bind(R.id.play_later_container)
    View mPlayLaterContainer;
    @Bind(R.id.play_later)
    ImageButton mPlayLater;
    @Bind(R.id.play_later_remove)
    ImageButton mPlayLaterRemove;
    @Bind(R.id.mark_played)
    ImageButton mMarkPlayed;
    @Bind(R.id.mark_unplayed)
    ImageButton mMarkUnPlayed;
    @Bind(R.id.next)
    ImageButton mNext;
    @Bind(R.id.previous)
    ImageButton mPrevious;
    @Bind(R.id.audio_effects_not_available)
    TextView mAudioEffectsNotAvailable;
    @Bind(R.id.sleep_title)
    TextView mSleepTitle;
    @Bind(R.id.sleep_buttons_container)
    LinearLayout mSleepButtonsContainer;
    @Bind(R.id.sleep_extend_by)
    LinearLayout mSleepExtendBy;
    @Bind(R.id.sleep_extend_by_text)
    TextView mSleepExtendByText;
    @Bind(R.id.sleep_container)
    View mSleepContainer;
    @Bind(R.id.controls_container)
    View mControlsContainer;

    /**
     * Built by hand in onFinishInflate rather than bound. mTabGlobal is added to mSlidingTabLayout
     * first and mTabSeries second, which matches selectTab's indices 0 and 1.
     */
    TextView mTabGlobal;
    TextView mTabSeries;

    /**
     * Series colour computed in setSeriesColor and applied only when selectTab(1) runs. It stays 0
     * until setSeriesColor is called, so selecting the series tab earlier paints a fully
     * transparent background.
     */
    private int mColorValue;
    /**
     * Set by showSleepTimerOnly and never cleared in this class. While it is true,
     * setSpeedAvailable returns early, so speed updates cannot re-show the audio-effects views
     * hidden by the sleep-only layout.
     */
    private boolean mIsSleepTimerOnly;

    /**
     * Attached only to the tab that is not being dragged. A drop reads the ClipData label set by
     * the long-press handler: "global-to-series" gives true and any other label gives false.
     * Returning true for every event, including ACTION_DRAG_STARTED, keeps this listener receiving
     * the rest of the drag.
     */
    private View.OnDragListener mDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    // Only ACTION_DROP carries ClipData, so the label is read in this case alone.
                    ClipData data = event.getClipData();
                    CharSequence label = data.getDescription().getLabel();
                    boolean globalToSeries = "global-to-series".equals(label.toString());
                    mPresenter.copyAudioEffects(globalToSeries);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Lets the host close whatever holds this panel. Only share calls it, and only when a callback
     * has been set.
     */
    public interface IDismissCallback {
        void dismissDialog();
    }

    private IDismissCallback mDismissCallback;

    public MiniPlayerExtraView(Context context) {
        super(context);
    }

    public MiniPlayerExtraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the method stops here, so none of the binding, tinting or tab setup
        // below runs.
        if (isInEditMode()) return;

        // Binding must come before every field use below; without it mSleepContainer and the
        // buttons would still be null at the next line.
        ButterKnife.bind(this);

        // The sleep panel starts hidden. actionSleep or showSleepTimerOnly reveal it and hide the
        // controls.
        mSleepContainer.setVisibility(GONE);

        // Each audio-effects change is forwarded unchanged to the presenter. This view keeps no
        // copy of the speed or effect flags; the presenter sends state back through
        // setSpeedProgress and setAudioEffects.
        mAudioEffectsView.setAudioEffectsListener(new AudioEffectsView.AudioEffectsListener() {
            @Override
            public void toggleSpeed() {
                mPresenter.toggleSpeed();
            }

            @Override
            public void onSpeedChanged(float speed) {
                mPresenter.changeSpeed(speed);
            }

            @Override
            public void volumeBoost(boolean enabled) {
                mPresenter.volumeBoost(enabled);
            }

            @Override
            public void reduceNoise(boolean enabled) {
                mPresenter.reduceNoise(enabled);
            }

            @Override
            public void silenceSkip(boolean enabled) {
                mPresenter.silenceSkip(enabled);
            }
        });

        // Runs after binding because it sets drawables on the bound buttons.
        tintAll();

        // Density-independent sizes are converted to pixels for the current screen, so 8 dp comes
        // out at about 16 px on a 2.0-density screen.
        int iconSpace = UiUtils.dpToPx(getContext(), 8);
        int tabHeight = UiUtils.dpToPx(getContext(), 16);

        // Inflated with a null parent, so the XML root's layout parameters are dropped and addView
        // later gives each tab the strip's default parameters.
        mTabGlobal = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator, null);
        mTabSeries = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator, null);
        // A long press starts a drag whose label names the direction. The drop listener is removed
        // from the dragged tab and set on the other one, so dropping back on the same tab copies
        // nothing, while dropping on the other tab copies from the dragged tab's effects.
        mTabSeries.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mTabSeries.setOnDragListener(null);
                mTabGlobal.setOnDragListener(mDragListener);
                ClipData data = ClipData.newPlainText("series-to-global", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                v.startDrag(data, shadowBuilder, v, 0);
                return true;
            }
        });
        mTabGlobal.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mTabSeries.setOnDragListener(mDragListener);
                mTabGlobal.setOnDragListener(null);
                ClipData data = ClipData.newPlainText("global-to-series", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                v.startDrag(data, shadowBuilder, v, 0);
                return true;
            }
        });


        mTabGlobal.setMaxLines(1);
        mTabSeries.setMaxLines(1);
        mTabGlobal.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTabSeries.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTabSeries.setEllipsize(TextUtils.TruncateAt.END);
        mTabGlobal.setCompoundDrawablePadding(iconSpace);
        mTabSeries.setCompoundDrawablePadding(iconSpace);

        mTabGlobal.setMinHeight(UiUtils.dpToPx(getContext(), 48));
        mTabGlobal.setText(R.string.use_global_audio_effects);
        mTabGlobal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 0 is the global tab. The tab UI is updated first, then the presenter is told
                // to use global effects by passing false.
                selectTab(0);
                mPresenter.changeActiveAudioEffects(false);
            }
        });
        mSlidingTabLayout.addView(mTabGlobal);

        mTabSeries.setMinHeight(UiUtils.dpToPx(getContext(), 48));
        mTabSeries.setText(R.string.use_series_audio_effects);
        mTabSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                // Tab 1 is the series tab, so true selects the series effects.
                mPresenter.changeActiveAudioEffects(true);
            }
        });
        mSlidingTabLayout.addView(mTabSeries);

        // While screenshots are being taken, the strip is forced visible with the global tab
        // selected, regardless of what setIsSubscribed later decides.
        if (TakeScreenshots.isScreenshotsTakingRunning()) {
            mSlidingTabLayout.setVisibility(VISIBLE);
            mTabSeries.setVisibility(VISIBLE);
            selectTab(0);
        }

        // The bookmark button and the play-later container exclude each other: with the bookmarks
        // feature, bookmark takes the slot and play-later is hidden.
        if (Features.bookmarks(getContext())) {
            mBookmark.setVisibility(VISIBLE);
            mPlayLaterContainer.setVisibility(GONE);
        } else {
            mBookmark.setVisibility(GONE);
            mPlayLaterContainer.setVisibility(VISIBLE);
        }

        // With the playback feature, the extend-by control is shown and the buttons container gets
        // weight 1 within its LinearLayout parent; the cast of its LayoutParams relies on that
        // parent type. Without the feature, both are left as the layout defines them.
        if (Features.playback(getContext())) {
            mSleepExtendBy.setVisibility(VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSleepButtonsContainer.getLayoutParams();
            params.weight = 1;
            mSleepButtonsContainer.setLayoutParams(params);
        }
    }

    /**
     * Chooses the icon colour from the theme's body-text colour: black when that colour is dark,
     * otherwise white. Top-row and skip buttons use that colour with a 0.80 alpha factor, while
     * the mode buttons such as played, sleep and play-later use it at full strength.
     */
    private void tintAll() {
        int baseColor = UiUtils.attributeToColor(getContext(), R.attr.themedBodyText1Color);
        int fontColor = Color.WHITE;
        if (ColorUtils.isColorDark(baseColor)) {
            fontColor = Color.BLACK;
        }

        int miniFontColor = ColorUtils.adjustAlpha(fontColor, 0.80f);
        tintImageButtonVector(mBookmark, R.drawable.ic_bookmark_border_white_miniplayer_extra, miniFontColor);
        tintImageButtonVector(mShare, R.drawable.ic_share_white_32dp, miniFontColor);
        tintImageButtonVector(mSettings, R.drawable.ic_settings_white_32dp, miniFontColor);
        tintImageButtonVector(mInfo, R.drawable.ic_info_outline_white_32dp, miniFontColor);
        tintImageButton(mPrevious, R.drawable.ic_skip_previous_white_36dp, miniFontColor);
        tintImageButton(mNext, R.drawable.ic_skip_next_white_36dp, miniFontColor);
        tintImageButton(mMarkPlayed, R.drawable.ic_mini_extra_played_next, fontColor);
        tintImageButton(mMarkUnPlayed, R.drawable.ic_mini_extra_unplayed, fontColor);
        tintImageButton(mSleepTimer, R.drawable.ic_mini_extra_sleep, fontColor);
        tintImageButton(mPlayLater, R.drawable.ic_mini_extra_play_later, fontColor);
        tintImageButton(mPlayLaterRemove, R.drawable.ic_mini_extra_play_later_remove, fontColor);
    }

    /**
     * The null check lets tinting skip a button the layout lacks. This raster version and the
     * vector version below differ only in which ImageUtils loader recolours the drawable.
     */
    private void tintImageButton(ImageButton imageButton, int drawableId, int color) {
        if (imageButton != null) {
            imageButton.setImageDrawable(ImageUtils.getColoredDrawable(getContext(), drawableId, color));
        }
    }

    private void tintImageButtonVector(ImageButton imageButton, int drawableId, int color) {
        if (imageButton != null) {
            imageButton.setImageDrawable(ImageUtils.getColoredVectorDrawable(getContext(), drawableId, color));
        }
    }

    public void setDismissCallback(IDismissCallback dismissCallback) {
        mDismissCallback = dismissCallback;
    }

    /**
     * Redraws both tabs for index 0 (global) or 1 (series); any other index only moves the strip
     * indicator. The chosen tab gets a white check icon at its start and white text, and the other
     * tab gets a blank spacer, so the text of both lines up. The container and the effects view
     * take the accent colour for global or mColorValue for series.
     */
    private void selectTab(int tab) {
        int iconSize = UiUtils.dpToPx(getContext(), 18);
        // An empty ALPHA_8 bitmap gives a transparent spacer exactly the 18 dp size of the check
        // icon. It fills the end slot of both tabs and the start slot of the unselected tab.
        Bitmap spacingBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ALPHA_8);
        BitmapDrawable spacingDrawable = new BitmapDrawable(getResources(), spacingBitmap);

        // Moves the strip's indicator to the tab as though a pager had settled on that page with
        // zero offset.
        mSlidingTabLayout.onViewPagerPageChanged(tab, 0);

        if (tab == 0) {
            mTabGlobal.setTextColor(Color.WHITE);

            Drawable checkedDrawable = ImageUtils.getColoredDrawable(
                    getContext(), R.drawable.ic_check_circle_white_18dp, Color.WHITE);

            // From API 17, relative drawables put the check at the start edge, so it sits on the
            // right in right-to-left layouts. Older versions always place it on the left.
            if (Build.VERSION.SDK_INT >= 17) {
                mTabGlobal.setCompoundDrawablesRelativeWithIntrinsicBounds(checkedDrawable, null, spacingDrawable, null);
                mTabSeries.setCompoundDrawablesRelativeWithIntrinsicBounds(spacingDrawable, null, spacingDrawable, null);
            } else {
                mTabGlobal.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, spacingDrawable, null);
                mTabSeries.setCompoundDrawablesWithIntrinsicBounds(spacingDrawable, null, spacingDrawable, null);
            }
            mTabSeries.setTextColor(getResources().getColor(R.color.tab_text_color));

            mSlidingTabsContainer.setBackgroundColor(ActiveTheme.getAccentColor(getContext()));
            mTabGlobal.setSelected(true);
            mTabSeries.setSelected(false);
            mAudioEffectsView.setStyleColor(ActiveTheme.getAccentColor(getContext()));
        } else if (tab == 1) {
            mTabGlobal.setTextColor(getResources().getColor(R.color.tab_text_color));

            Drawable checkedDrawable = ImageUtils.getColoredDrawable(
                    getContext(), R.drawable.ic_check_circle_white_18dp, Color.WHITE);

            if (Build.VERSION.SDK_INT >= 17) {
                mTabGlobal.setCompoundDrawablesRelativeWithIntrinsicBounds(spacingDrawable, null, spacingDrawable, null);
                mTabSeries.setCompoundDrawablesRelativeWithIntrinsicBounds(checkedDrawable, null, spacingDrawable, null);
            } else {
                mTabGlobal.setCompoundDrawablesWithIntrinsicBounds(spacingDrawable, null, spacingDrawable, null);
                mTabSeries.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, spacingDrawable, null);
            }
            mTabSeries.setTextColor(Color.WHITE);

            mSlidingTabsContainer.setBackgroundColor(mColorValue);
            mTabGlobal.setSelected(false);
            mTabSeries.setSelected(true);
            mAudioEffectsView.setStyleColor(mColorValue);
        }
    }


    /**
     * Both the info button and the title area open the episode that is playing.
     */
    @OnClick({R.id.title_container, R.id.info})
    void openEpisode() {
        mPresenter.openPlayingEpisode();
    }

    @OnClick(R.id.settings)
    void settings() {
        mPresenter.openPlaybackSettings();
    }

    /**
     * Share is the only action that asks the host to close, and it does so after the presenter has
     * handled the share.
     */
    @OnClick(R.id.share)
    void share() {
        mPresenter.share();
        if (mDismissCallback != null) {
            mDismissCallback.dismissDialog();
        }
    }

    @OnClick(R.id.sleep)
    void sleep() {
        actionSleep();
    }

    @OnClick(R.id.bookmark)
    void bookmark() {
        mPresenter.bookmark();
    }

    @OnClick(R.id.play_later)
    void playLater() {
        mPresenter.playLater(true);
    }

    @OnClick(R.id.play_later_remove)
    void playLaterRemove() {
        mPresenter.playLater(false);
    }

    /**
     * Marks the current episode played and then skips to the next one, in that order, so the mark
     * applies to the episode that was playing.
     */
    @OnClick(R.id.mark_played)
    void markPlayed() {
        mPresenter.markPlayed(true);
        mPresenter.next();
    }

    @OnClick(R.id.mark_unplayed)
    void markUnPlayed() {
        mPresenter.markPlayed(false);
    }

    @OnClick(R.id.next)
    void next() {
        mPresenter.next();
    }

    @OnClick(R.id.previous)
    void previous() {
        mPresenter.previous();
    }

    /**
     * Each long press shows a short toast naming the action and returns true, so the press is not
     * also handled as a click.
     */
    @OnLongClick(R.id.share)
    boolean shareLongClick() {
        showInfo(R.string.share_episode);
        return true;
    }

    @OnLongClick(R.id.bookmark)
    boolean bookmarkInfo() {
        showInfo(R.string.bookmarks_new_longer);
        return true;
    }

    @OnLongClick(R.id.info)
    boolean infoInfo() {
        showInfo(R.string.content_description_episode_detail);
        return true;
    }

    @OnLongClick(R.id.settings)
    boolean settingsInfo() {
        showInfo(R.string.mini_player_extra_settings);
        return true;
    }

    @OnLongClick(R.id.sleep)
    boolean sleepInfo() {
        showInfo(R.string.mini_player_extra_sleep_timer);
        return true;
    }

    @OnLongClick(R.id.play_later)
    boolean playLaterInfo() {
        showInfo(R.string.mini_player_extra_play_later);
        return true;
    }

    @OnLongClick(R.id.play_later_remove)
    boolean playLaterRemoveInfo() {
        showInfo(R.string.mini_player_extra_play_later_remove);
        return true;
    }

    @OnLongClick(R.id.mark_played)
    boolean markPlayedInfo() {
        showInfo(R.string.mini_player_extra_mark_played);
        return true;
    }

    @OnLongClick(R.id.mark_unplayed)
    boolean markUnPlayedInfo() {
        showInfo(R.string.mini_player_extra_mark_unplayed);
        return true;
    }

    @OnLongClick(R.id.next)
    boolean nextInfo() {
        showInfo(R.string.mini_player_extra_next);
        return true;
    }

    @OnLongClick(R.id.previous)
    boolean previousInfo() {
        showInfo(R.string.mini_player_extra_previous);
        return true;
    }


    private void showInfo(int resId) {
        Toast toast = Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Leaves the time label empty until setProgressTime runs again.
     */
    @Override
    public void setStateNotPrepared() {
        // reset progress time
        mTime.setText(null);
    }

    @Override
    public void setStatePreparing(boolean showPlayPause, boolean showLoading) {
    }

    @Override
    public void setStatePaused() {
    }

    @Override
    public void setStatePlaying() {
    }

    /**
     * Only the current time and duration strings are used; progress, speed and threshold are
     * ignored in this panel.
     */
    @Override
    public void setProgressTime(int progress, String currentTime, String duration, float playbackSpeed, int timeStartOverThreshold) {
        mTime.setText(PlayerStringUtils.createConciseTime(currentTime, duration));
    }

    @Override
    public void setStateFinished() {
    }

    /**
     * A remaining value of 0 shows the finished message and clears the countdown. Any other value
     * appends the formatted time to the sleep label and shows it again in remaining-time form.
     */
    @Override
    public void updateSleepRemainingTime(int remaining) {
        if (remaining == 0) {
            mSleepTitle.setText(R.string.mini_player_extra_sleep_timer_finished);
            mSleepTime.setText(null);
        } else {
            mSleepTitle.setText(getResources().getString(R.string.fullscreen_player_playback_sleep) + " " + PlayerStringUtils.sleepTimeToString(getContext(), remaining));
            mSleepTime.setText(PlayerStringUtils.sleepRemainingTimeToString(getContext(), remaining));
        }
    }



    /**
     * For a generic player, the play-later and mark-played buttons become INVISIBLE rather than
     * GONE, so they keep their space in the row. In both cases the remove and unplayed variants
     * start hidden until setPlayLater or setMarkedPlayed switch them.
     */
    @Override
    public void setIsGenericPlayer(boolean isGenericPlayer) {
        super.setIsGenericPlayer(isGenericPlayer);
        if (isGenericPlayer) {
            mPlayLater.setVisibility(INVISIBLE);
            mPlayLaterRemove.setVisibility(GONE);
            mMarkPlayed.setVisibility(INVISIBLE);
            mMarkUnPlayed.setVisibility(GONE);
        } else {
            mPlayLater.setVisibility(VISIBLE);
            mPlayLaterRemove.setVisibility(GONE);
            mMarkPlayed.setVisibility(VISIBLE);
            mMarkUnPlayed.setVisibility(GONE);
        }
    }

    /**
     * text is a string resource id, not literal text. The title becomes that string, a space, then
     * the time formatted by sleepTimeToString.
     */
    @Override
    public void setSleepTextAndTime(int text, int time) {
        mSleepTitle.setText(getContext().getString(text) + " " + PlayerStringUtils.sleepTimeToString(getContext(), time));
        mSleepTime.setText(PlayerStringUtils.sleepRemainingTimeToString(getContext(), time));
        Alog.v(TAG, "setSleepTextAndTime " + mSleepTitle.getText().toString());
    }

    @Override
    public void resetSleepAction() {
        mSleepTitle.setText(R.string.mini_player_extra_sleep_title);
        mSleepTime.setText(null);
    }

    @Override
    public void setSpeedProgress(float speed) {
        mAudioEffectsView.setSpeedProgress(speed);
        if (mIsSleepTimerOnly) {

        }
    }

    /**
     * An extendBy of 0 shows the disabled message. Otherwise minutes chooses the plural form and
     * fills its extend_value token, so 5 fills extend_value with 5; extendBy only decides which
     * branch runs.
     */
    private void setSleepTimerShakeToExtendText(int extendBy, int minutes) {
        String text;
        if (extendBy == 0) {
            text = getResources().getString(R.string.sleep_timer_shake_to_extend_by_disabled);
        } else {
            text = Phrase.from(getResources().getQuantityString(
                    R.plurals.sleep_timer_shake_to_extend_by, minutes))
                    .put("extend_value", minutes).format().toString();
        }
        mSleepExtendByText.setText(text);
    }

    @Override
    public void showPlaying(boolean show) {
    }

    /**
     * Label and divider visibility both follow show. The label text is filled from deviceName on
     * every call, whether it is shown or not.
     */
    @Override
    public void showChromecasting(boolean show, String deviceName) {
        mCastingLabel.setVisibility(show ? VISIBLE : GONE);
        mCastingDivider.setVisibility(show ? VISIBLE : GONE);
        mCastingLabel.setText(getResources().getString(R.string.ccl_casting_to_device, deviceName));
    }

    /**
     * The effects tab strip is shown only for subscribed series. While the advanced-audio intro
     * preference is unset, the b builder chain is run with this view, the advanced_audio_tooltip
     * text (its [token-icon] replaced by an image span) and the tooltip_wide layout. The
     * preference is then set, so this block runs at most once.
     */
    @Override
    public void setIsSubscribed(boolean isSubscribed) {
        Alog.v(TAG, "setIsSubscribed: " + isSubscribed);
        mSlidingTabsContainer.setVisibility(isSubscribed ? VISIBLE : GONE);

        if (!PrefUtils.wasAdvancedAudioIntroDisplayed(getContext())) {
            b.b_2 tooltip = new b.b_2()
                    .a(this, b.e.TOP)
                    .a(new b.d().a().b())
                    .a(StringUtils.setSpanBetweenTokens(getContext().getResources()
                            .getString(R.string.advanced_audio_tooltip), "[token-icon]",
                            new CenteredImageSpan(getContext(), R.drawable.ic_action_overflow_advanced_audio_tooltip)))
                    .a(R.layout.tooltip_wide)
                    .c();
            float spacingPx = UiUtils.dpToPx(getContext(), 18);
            tooltip.a();
            tooltip.c_3 = spacingPx;
            b.b_2 tooltipWithCallback = tooltip.b().a(new b.c() {
                @Override
                public void onTooltipClose(b.f view, boolean fromUser, boolean containsTouch) {

                }

                @Override
                public void onTooltipFailed(b.f view) {

                }

                @Override
                public void onTooltipHidden(b.f view) {

                }

                @Override
                public void onTooltipShown(b.f view) {

                }
            });
            b.a(getContext(), tooltipWithCallback.d())
                    .a();
            // Set only after the calls above, so if any of them throws, the intro is tried again
            // on the next call.
            PrefUtils.setAdvancedAudioIntroDisplayed(getContext());
        }
    }

    @Override
    public void setUseSeriesAudioSettings(boolean useSeries) {
        if (useSeries) {
            selectTab(1);
        } else {
            selectTab(0);
        }
    }

    /**
     * Exactly one of the add and remove play-later buttons is visible after this call.
     */
    @Override
    public void setPlayLater(boolean isPlayLater) {
        mPlayLater.setVisibility(isPlayLater ? GONE : VISIBLE);
        mPlayLaterRemove.setVisibility(isPlayLater ? VISIBLE : GONE);
    }

    @Override
    public void setProgress(int position) {

    }

    @Override
    public void setBufferProgress(int bufferProgress) {

    }

    /**
     * In sleep-only mode this returns before touching anything. When effects are unavailable, the
     * message is hidden for video, and the first card is hidden for video or when effects are
     * disabled in settings. The message text prefers disabled-in-settings, then offline-only, then
     * the generic one. Only the settings case stays clickable, opening the presenter's no-speed
     * dialog.
     */
    @Override
    public void setSpeedAvailable(boolean available, boolean disabledInSettings, boolean isVideo, boolean offlineOnly) {
        if (mIsSleepTimerOnly) {
            return;
        }

        if (available) {
            mAudioEffectsNotAvailable.setVisibility(GONE);
            mAudioEffectsContainer.setVisibility(VISIBLE);
        } else {
            mAudioEffectsNotAvailable.setVisibility(isVideo ? GONE : VISIBLE);
            mAudioEffectsContainer.setVisibility(GONE);
            if (isVideo || disabledInSettings) {
                mCard1.setVisibility(GONE);
            }

            if (disabledInSettings) {
                mAudioEffectsNotAvailable.setText(R.string.advanced_audio_disabled_in_settings);
                mAudioEffectsNotAvailable.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.showNoSpeedDialog();
                    }
                });
            } else if (offlineOnly) {
                mAudioEffectsNotAvailable.setText(R.string.advanced_audio_available_only_offline);
                // Clears any listener left by an earlier disabled-in-settings call, so the text is
                // not clickable in this state.
                mAudioEffectsNotAvailable.setOnClickListener(null);
            } else {
                mAudioEffectsNotAvailable.setText(R.string.no_speed_dialog_message);
                mAudioEffectsNotAvailable.setOnClickListener(null);
            }
        }
    }

    @Override
    public void setAudioEffects(boolean showVolume, boolean enableSilenceRemoval, boolean enableVolume) {
        mAudioEffectsView.setAudioEffects(showVolume, enableSilenceRemoval, enableVolume);
    }

    @Override
    public void toggleSpeed() {

    }

    /**
     * Leaves only the audio-effects container and card1 visible among main_container's children.
     */
    public void showAudioEffectsOnly() {
        showOnlyContainer(R.id.audio_effects_container, R.id.card1);
    }

    /**
     * The flag is set before narrowing so that later setSpeedAvailable calls are ignored.
     * showOnlyContainer changes only main_container's direct children, so the sleep and controls
     * containers are then set explicitly.
     */
    public void showSleepTimerOnly() {
        mIsSleepTimerOnly = true;
        showOnlyContainer(R.id.sleep_container, R.id.card2);
        mSleepContainer.setVisibility(VISIBLE);
        mControlsContainer.setVisibility(GONE);
    }

    /**
     * Each direct child of main_container is shown if its id matches either argument and hidden
     * otherwise; the cast requires main_container to be a LinearLayout. For example, the arguments
     * (sleep_container, card2) leave just those children visible.
     */
    private void showOnlyContainer(int visibleContainerId, int visibleContainerId2) {
        LinearLayout container = (LinearLayout) findViewById(R.id.main_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v.getId() != visibleContainerId && v.getId() != visibleContainerId2) {
                v.setVisibility(GONE);
            } else {
                v.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * Exactly one of the played and unplayed buttons is visible after this call.
     */
    @Override
    public void setMarkedPlayed(boolean isMarkedPlayed) {
        mMarkPlayed.setVisibility(isMarkedPlayed ? GONE : VISIBLE);
        mMarkUnPlayed.setVisibility(isMarkedPlayed ? VISIBLE : GONE);
    }

    @Override
    public void hideSpeedController() {
    }

    /**
     * Replaces the controls row with the sleep panel; hideSleepController undoes exactly these two
     * changes.
     */
    @Override
    void actionSleep() {
        mSleepContainer.setVisibility(VISIBLE);
        mControlsContainer.setVisibility(GONE);
    }

    @Override
    public void hideSleepController() {
        mSleepContainer.setVisibility(GONE);
        mControlsContainer.setVisibility(VISIBLE);
    }

    /**
     * Resolves the series colour from the background and vibrant strings. When the theme setting
     * is 3 and the colour is dark, it is lightened once. The new colour appears only on the next
     * selectTab(1); the visible tab is not repainted here.
     */
    @Override
    public void setSeriesColor(String letterColor, String backgroundColorString, String vibrantColorString) {
        mColorValue = ColorUtils.getColor(getContext(), backgroundColorString, vibrantColorString);
        int theme = Settings.getInstance(getContext()).display().getTheme();
        if (theme == 3 && ColorUtils.isColorDark(mColorValue)) {
            mColorValue = ColorUtils.lighter(mColorValue);
        }
        mSlidingTabLayout.setSelectedIndicatorColors(0);
    }

    @Override
    public void setMiniImageText(String text) {

    }

    @Override
    public void resetMiniImage() {

    }

    @Override
    public void loadImage(String name, String imageUrlThumbnail, String imageUrlLarge, String colorLetter, String colorBackground) {

    }

    @Override
    public VideoPlayerView getVideoView() {
        return null;
    }

    @Override
    public void showPlayingDownloaded(boolean showPlayingDownloaded) {

    }

    @Override
    public void setNextContainerVisibility(boolean isNextEpisodeAvailable) {

    }

    @Override
    public void setSleepTimerActive(boolean active) {

    }

    /**
     * text is a string resource id.
     */
    @Override
    public void setSleepTimerText(int text) {
        mSleepTitle.setText(text);
    }

    @Override
    public void setSleepTimerProgress(int progress) {
        // Only logs the value; no view changes.
        Alog.v(TAG, "setSleepTimerProgress " + progress);
    }

    @Override
    public void setSeriesTitle(String seriesTitle) {

    }

    @Override
    public void setEpisodeTitle(String episodeTitle) {
        mEpisodeTitle.setText(episodeTitle);
    }

    @Override
    public void setPlaylistTitle(String playlistTitle) {

    }

    @Override
    public void showHideRemainingSleepTime(boolean isActive) {

    }

    @Override
    public void setSleepTimerSettings(int extendBy, int minutes) {
        setSleepTimerShakeToExtendText(extendBy, minutes);
    }

    @Override
    public void setPlaylistEpisodes(ArrayList<EpisodeHelper> playlistEpisodes, EpisodeHelper activeEpisode, boolean isPlaylist) {

    }

    @Override
    public void updatePlaylistItemPosition(EpisodeHelper episodeHelper) {

    }

    @Override
    public void setCurrentTime(String text) {

    }

    @Override
    public void showVideo(boolean isVideo, String podcastImageUrl) {

    }

    /**
     * Each sleep button forwards to the presenter; the plus buttons below pass 5, 15, 30 or 60 to
     * sleepTimerAdd.
     */
    @OnClick(R.id.sleep_cancel)
    void sleepCancel() {
        mPresenter.cancelSleepTimer();
    }

    @OnClick(R.id.sleep_current_episode)
    void sleepCurrentEpisode() {
        mPresenter.sleepTimerCurrentEpisode();
    }

    @OnClick(R.id.sleep_plus_60)
    void sleep60() {
        mPresenter.sleepTimerAdd(60);
    }

    @OnClick(R.id.sleep_plus_30)
    void sleep30() {
        mPresenter.sleepTimerAdd(30);
    }

    @OnClick(R.id.sleep_plus_15)
    void sleep15() {
        mPresenter.sleepTimerAdd(15);
    }

    @OnClick(R.id.sleep_plus_5)
    void sleep5() {
        mPresenter.sleepTimerAdd(5);
    }

    /**
     * Opens PlaybackSettingsActivity directly from the view's context with a plain Intent. The
     * settings button, by contrast, goes through the presenter.
     */
    @OnClick(R.id.sleep_extend_by)
    void sleepExtendByClicked() {
        Intent playbackSettings = new Intent(getContext(), PlaybackSettingsActivity.class);
        getContext().startActivity(playbackSettings);
    }
}
