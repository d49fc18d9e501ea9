/*
 * The interface fixes the contract between the episode detail presenter and its screen. The
 * presenter reaches the screen only through these methods and each implementation decides how to
 * render them, so a new piece of episode data needs a method here and in every implementation.
 */
package fm.player.ui.views;

import android.support.annotation.Nullable;

import fm.player.data.io.models.Segment;

import java.util.ArrayList;

/**
 * What the episode detail presenter drives on its screen: the episode's texts, colours, image,
 * play and download states, and bookmarks.
 */
public interface EpisodeDetailView {
    /**
     * Receives the list object itself, so later changes to it reach the view unless the
     * implementation copies it.
     */
    void setBookmarks(ArrayList<Segment> bookmarks, int currentTimeSeconds);
    void episodeFound();
    void episodeNotFound();
    void setSeriesTitle(String seriesTitle);
    void setDownloadedFileSizeBytes(long sizeBytes);
    void setError(String error);
    void setExplicitlyDeleted(boolean explicitlyDeleted);
    /**
     * Takes the archive flag and its removal time together with whether the episode is downloaded,
     * so the view can word the status for both cases.
     */
    void showArchivedStatus(boolean archived, long archiveRemoveDate, boolean downloaded);
    void setVideoMediaType(boolean videoMediaType);
    void setIsPlayed(boolean isPlayed);
    void setIsDownloadedManually();
    void setExpandBookmarks(boolean expand);
    /**
     * Takes the progress value, the already formatted position text and the duration in seconds;
     * the view does no time formatting of its own here.
     */
    void setProgress(int progress, String positionForPrinting, int durationSeconds);
    void setIsPlayLater(boolean isPlayLater);
    void setIsSubscribed(boolean isSubscribed);
    void setLatestTimeText(String latestTimeText);
    void showBuffering();
    void hideBuffering();
    void setStatePendingDelete();
    void setStateQueued();
    void setStateCloud();
    void setStateLocalFile();
    void setStateDownloaded();
    void setStateDownloading();
    void setStatePaused();
    void setStatePlaying();
    /**
     * Implementations must accept a null errorText.
     */
    void setStateDownloadError(boolean isFileNotSupportedError, @Nullable String errorText);
    void setPlayingAndPlayed(boolean playing, boolean played);
    /**
     * Gets the duration both as seconds and as ready-made text.
     */
    void setDuration(int durationSeconds, String duration);
    void setDescription(String description);
    /**
     * The publish time arrives as text, even though the parameter name says seconds, and may be
     * null; implementations must handle null.
     */
    void setPublishedTime(@Nullable String publishTimeSeconds);
    void setEpisodesCountValue(int episodesCount);
    void setEpisodeTitle(String episodeTitle, boolean isAvailable);
    void setEpisodeType(String episodeType);
    void setSeriesColor(String seriesColorValue, String accentColorValue);
    /**
     * The image comes as parts: a base url, a default and a big suffix, a placeholder url and an
     * episode image url. The implementation builds and picks the url it loads.
     */
    void loadImage(String baseImageUrl, String imageDefaultSuffix, String imageBigSuffix, String placeholderURL, String episodeImageUrl);
    boolean updateOptionsMenu();
}
