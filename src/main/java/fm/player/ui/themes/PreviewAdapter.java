/*
 * Supplies the four pages of a theme preview pager. Each page is inflated from its own layout and
 * filled with sample episodes to show an episode list, a series detail screen, the mini player and
 * the fullscreen player in the active theme's colors. While the episode list is null or empty,
 * every position shows the loading layout. Layouts and ActiveTheme lookups go through a context
 * wrapped in the style matching the settings theme, so attribute fallbacks resolve against that
 * style. Preview views are disabled and their children hidden from accessibility, leaving one
 * content description per page.
 */
package fm.player.ui.themes;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Series;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.data.settings.Settings;
import fm.player.ui.customviews.EpisodeItemView;
import fm.player.ui.customviews.ImageViewTextPlaceholder;
import fm.player.ui.customviews.PlayPauseProgressButton;
import fm.player.ui.customviews.ProtectedSeekBar;
import fm.player.ui.customviews.SubscribeButton;
import fm.player.ui.drawable.RewindForwardDrawable;
import fm.player.ui.player.MiniPlayerPlayPauseButton;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.ProgressUtils;

import java.util.List;

public class PreviewAdapter extends PagerAdapter {

    /**
     * Sample episodes; null or empty makes every page render the loading layout.
     */
    private List<Episode> mEpisodes;
    /**
     * Used for inflation and for every ActiveTheme lookup; a themed wrapper for theme values 1, 2
     * and 3.
     */
    private Context mContext;

    /**
     * Theme value 7 (custom) and any unlisted value keep the caller's context. Values 3, 2 and 1
     * wrap it in the matching style so theme attributes resolve against that style.
     */
    PreviewAdapter(Context context) {

        int appTheme = Settings.getInstance(context).display().getTheme();
        if (appTheme == 7) {
            mContext = context;
        } else if (appTheme == 3) {
            mContext = new ContextThemeWrapper(context, R.style.Theme_PlayerFM_Dark_Amoled);
        } else if (appTheme == 2) {
            mContext = new ContextThemeWrapper(context, R.style.Theme_PlayerFM_Dark);
        } else if (appTheme == 1) {
            mContext = new ContextThemeWrapper(context, R.style.Theme_PlayerFM);
        } else {
            mContext = context;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // Fixed at four pages, including while the loading layout is shown.
        return 4;
    }

    /**
     * With a single episode the first is reused, so both rows show it; the list must not be empty.
     */
    private Episode getEpisode2() {
        if (mEpisodes.size() > 1) {
            return mEpisodes.get(1);
        } else {
            return mEpisodes.get(0);
        }
    }

    /**
     * Returns the first episode whose series has both color values, otherwise the first episode;
     * returns null only for a null or empty list. For example, with three episodes where only the
     * third series has both colors, the third is returned.
     */
    public Episode getEpisodeWithSeriesColor() {
        if (mEpisodes == null || mEpisodes.isEmpty()) {
            return null;
        }
        Episode result = mEpisodes.get(0);
        // Check first for episodes with set colors from a series
        for (Episode episodeCandidate : mEpisodes) {
            if (!TextUtils.isEmpty(episodeCandidate.series.color1()) && !TextUtils.isEmpty(episodeCandidate.series.color2())){
                result = episodeCandidate;
                break;
            }
        }
        return result;
    }

    /**
     * Episode list page: the first row is marked as play-later and downloaded, and the second is a
     * cloud-state row whose play button shows progress 40.
     */
    private void initPreview1(View view) {
        view.setContentDescription(mContext.getString(R.string.content_description_theme_preview));
        UiUtils.setEnabled(false, view);
        UiUtils.disableChildsAccesibility(view);

        view.setBackgroundColor(ActiveTheme.getCardColor(mContext));

        EpisodeItemView episode1 = (EpisodeItemView) view.findViewById(R.id.episode1);
        EpisodeItemView episode2 = (EpisodeItemView) view.findViewById(R.id.episode2);

        episode1.bindEpisode(mEpisodes.get(0));
        episode1.setInPlayLater(true);
        episode1.setEpisodeStateAsDownloaded();

        episode2.bindEpisode(getEpisode2());
        episode2.setState(true, true, false, EpisodesTable.CONSTANT_STATE_CLOUD, 0);
        episode2.playPauseProgressButton.setProgress(40);
    }

    /**
     * Series detail page: colors come from getDetailScreenColor for the episode picked by
     * getEpisodeWithSeriesColor, so series colors show whenever that method allows them.
     */
    private void initPreview2(View view) {
        view.setContentDescription(mContext.getString(R.string.content_description_theme_preview));
        UiUtils.setEnabled(false, view);
        UiUtils.disableChildsAccesibility(view);

        FrameLayout card = (FrameLayout) view.findViewById(R.id.card);
        card.setBackgroundColor(ActiveTheme.getCardColor(mContext));
        view.setBackgroundColor(ActiveTheme.getBackgroundColor(mContext));

        ImageViewTextPlaceholder logo = (ImageViewTextPlaceholder) view.findViewById(R.id.logo);
        View logoOverlay = view.findViewById(R.id.logo_overlay);
        ImageViewTextPlaceholder logoThumb = (ImageViewTextPlaceholder) view.findViewById(R.id.logo_thumb);
        SubscribeButton subscribeButton = (SubscribeButton) view.findViewById(R.id.subscribe_button);
        TextView subscribeStatus = (TextView) view.findViewById(R.id.subscribe_status);
        ImageView settings = (ImageView) view.findViewById(R.id.settings);
        ImageView about = (ImageView) view.findViewById(R.id.about);
        ImageView search = (ImageView) view.findViewById(R.id.search);
        ImageView menuIcon = (ImageView) view.findViewById(R.id.menu_icon);
        // Not null here, because instantiateItem only calls the page setup methods for a non-empty
        // list.
        Episode episode = getEpisodeWithSeriesColor();
        Series series = episode.series;

        // Index 0 colors the thumbnail placeholder and, darkened, the logo overlay; index 1 colors
        // the toolbar icons and the subscribe controls.
        int[] detailColors = ActiveTheme.getDetailScreenColor(mContext, series.color1(), series.color2());
        int primaryColor = detailColors[0];
        int accentColor = detailColors[1];
        settings.setImageDrawable(ImageUtils.getColoredVectorDrawable(mContext, R.drawable.ic_settings_white_32dp, accentColor));
        about.setImageDrawable(ImageUtils.getColoredVectorDrawable(mContext, R.drawable.ic_info_outline_white_32dp, accentColor));
        search.setImageDrawable(ImageUtils.getColoredVectorDrawable(mContext, R.drawable.ic_search_white_32dp, accentColor));
        menuIcon.setImageDrawable(ImageUtils.getColoredDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_overflow_cropped_horizontal), accentColor));

        logoOverlay.setBackgroundColor(ColorUtils.darker(primaryColor));
        logoOverlay.setAlpha(0.9f);
        subscribeStatus.setTextColor(accentColor);
        subscribeButton.setButtonColorsValue(accentColor);
        subscribeButton.setSubscribed(true);
        logoThumb.setPlaceholderColor(primaryColor);

        // The same series image is loaded into both the large logo and the thumbnail.
        ImageFetcher.getInstance(mContext).loadImage(series.id, series.imageURL(), series.imageUrlBase(), series.imageUrlSuffix(), logo);
        ImageFetcher.getInstance(mContext).loadImage(series.id, series.imageURL(), series.imageUrlBase(), series.imageUrlSuffix(), logoThumb);

        EpisodeItemView episodeItem = (EpisodeItemView) view.findViewById(R.id.episode1);
        episodeItem.bindEpisode(episode);

        View toolbar = view.findViewById(R.id.toolbar_actionbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * List page with the mini player: card-colored rows over the theme background, and a mini
     * player shown as playing with its seek bar at 40.
     */
    private void initPreview3(View view) {
        view.setContentDescription(mContext.getString(R.string.content_description_theme_preview));
        UiUtils.setEnabled(false, view);
        UiUtils.disableChildsAccesibility(view);

        view.setBackgroundColor(ActiveTheme.getBackgroundColor(mContext));

        EpisodeItemView episode1 = (EpisodeItemView) view.findViewById(R.id.episode1);

        episode1.bindEpisode(mEpisodes.get(0));
        episode1.setBackgroundColor(ActiveTheme.getCardColor(mContext));

        EpisodeItemView episode2 = (EpisodeItemView) view.findViewById(R.id.episode2);
        episode2.bindEpisode(getEpisode2());
        episode2.setBackgroundColor(ActiveTheme.getCardColor(mContext));


        view.findViewById(R.id.mini_player);

        ImageViewTextPlaceholder miniImage = (ImageViewTextPlaceholder) view.findViewById(R.id.mini_image);
        View backgroundOverlay = view.findViewById(R.id.background_overlay);
        TextView titleTextView = (TextView) view.findViewById(R.id.mini_title);
        TextView timeTextView = (TextView) view.findViewById(R.id.mini_time);
        MiniPlayerPlayPauseButton miniPlayPauseButton = (MiniPlayerPlayPauseButton) view.findViewById(R.id.mini_play_pause);
        // The sleep timer icon and the cast watermark are made invisible for the static preview.
        view.findViewById(R.id.sleep_timer_icon).setVisibility(View.INVISIBLE);
        ProtectedSeekBar seekBar = (ProtectedSeekBar) view.findViewById(R.id.mini_progressbar);
        view.findViewById(R.id.chromecast_watermark).setVisibility(View.INVISIBLE);

        Episode episode = getEpisodeWithSeriesColor();
        Series series = episode.series;

        titleTextView.setText(episode.title);

        ImageFetcher.getInstance(mContext).loadImage(series.id, series.imageURL(), series.imageUrlBase(), series.imageUrlSuffix(), miniImage);

        seekBar.setProgress(40);
        // 340000 ms is 5 min 40 s, formatted by milliSecondsToTimer.
        timeTextView.setText(ProgressUtils.milliSecondsToTimer(340000L));

        // When the theme uses series colors, the series color replaces the primary unless it is -1
        // (none). Otherwise the theme's mini player color is used, which is white if unset.
        int miniPlayerColor = ActiveTheme.getPrimaryColor(mContext);
        if (ActiveTheme.isMiniPlayerUseSeriesColor(mContext)) {
            int seriesColor = ColorUtils.getColor(null, series.color1(), series.color2());
            if (seriesColor != -1) {
                miniPlayerColor = seriesColor;
            }
        } else {
            miniPlayerColor = ActiveTheme.getMiniPlayerColor(mContext);
        }

        backgroundOverlay.setBackgroundColor(miniPlayerColor);
        // The image placeholder uses a darker shade of the same bar color.
        miniImage.setPlaceholderColor(ColorUtils.darker(miniPlayerColor));
        seekBar.setThumbColor(Color.WHITE, miniPlayerColor);
        miniPlayPauseButton.setPlaying(true);
    }

    /**
     * Fullscreen player page: the background follows the same series-or-theme rule as the mini
     * player, using the fullscreen player color, and the rewind and forward icons show the jump
     * durations from the playback settings.
     */
    private void initPreview4(View view) {

        view.setContentDescription(mContext.getString(R.string.content_description_theme_preview));
        UiUtils.setEnabled(false, view);
        UiUtils.disableChildsAccesibility(view);

        PlayPauseProgressButton fullscreenPlayPauseButton = (PlayPauseProgressButton) view.findViewById(R.id.fullscreen_play_pause);
        ImageButton fullscreenRewindButton = (ImageButton) view.findViewById(R.id.fullscreen_rewind);
        ImageButton fullscreenForwardButton = (ImageButton) view.findViewById(R.id.fullscreen_forward);
        Episode episode = getEpisodeWithSeriesColor();
        Series series = episode.series;

        fullscreenPlayPauseButton.setPlayingAndPlayed(true, false, false);
        fullscreenPlayPauseButton.setPulsingAnimation(false);
        int primaryColor = ActiveTheme.getPrimaryColor(mContext);

        if (ActiveTheme.isFullscreenPlayerUserSeriesColor(mContext)) {
            int seriesColor = ColorUtils.getColor(null, series.color1(), series.color2());
            if (seriesColor != -1) {
                primaryColor = seriesColor;
            }
        } else {
            primaryColor = ActiveTheme.getFullscreenPlayerColor(mContext);
        }
        view.setBackgroundColor(primaryColor);

        RewindForwardDrawable fullscreenRewindDrawable = RewindForwardDrawable.newRewind56dp(mContext, Settings.getInstance(mContext).playback().getJumpBackDuration());
        RewindForwardDrawable fullscreenForwardDrawable = RewindForwardDrawable.newForward56dp(mContext, Settings.getInstance(mContext).playback().getJumpForwardDuration());

        fullscreenRewindButton.setImageDrawable(fullscreenRewindDrawable);
        fullscreenForwardButton.setImageDrawable(fullscreenForwardDrawable);
    }

    /**
     * Positions 0 to 3 each get their own layout and setup once episodes exist. The root view is
     * added to the pager and returned as the page key, which isViewFromObject and destroyItem rely
     * on.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View layout = null;

        if (mEpisodes == null || mEpisodes.isEmpty()) {

            layout = LayoutInflater.from(mContext).inflate(R.layout.theme_preview_loading, null);

        } else {
            switch (position) {
                case 0:

                    layout = LayoutInflater.from(mContext).inflate(R.layout.theme_preview_1, null);
                    initPreview1(layout);
                    break;

                case 1:

                    layout = LayoutInflater.from(mContext).inflate(R.layout.theme_preview_2, null);
                    initPreview2(layout);
                    break;

                case 2:
                    layout = LayoutInflater.from(mContext).inflate(R.layout.theme_preview_3, null);
                    initPreview3(layout);
                    break;

                case 3:
                    layout = LayoutInflater.from(mContext).inflate(R.layout.theme_preview_4, null);
                    initPreview4(layout);
                    break;
            }
        }

        ((ViewPager) container).addView(layout, 0);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Pages are keyed by their root view, so a page matches only its own view.
        if (view == ((View) object)) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the caller's list by reference and calls notifyDataSetChanged; pages built afterwards
     * read whatever the list holds at that time.
     */
    public void setEpisodes(List<Episode> episodes) {
        mEpisodes = episodes;
        notifyDataSetChanged();
    }
}
