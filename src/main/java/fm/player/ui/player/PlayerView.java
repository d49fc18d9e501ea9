package fm.player.ui.player;

import fm.player.playback.EpisodeHelper;

import java.util.ArrayList;

/**
 * The player screen's view contract. The presenter drives it through these calls, and the view
 * sends user actions back to the presenter it got in setPresenter, such as playback settings,
 * stop, share and bookmark. PlayerViewAbstract gives empty defaults for several methods, so an
 * implementation overrides only what its layout shows.
 */
public interface PlayerView {

    /**
     * Set presenter to this view
     * 
     * @param presenter
     *            Playback presenter
     */
    public void setPresenter(PlayerPresenter presenter);

    /**
     * Sets current state of the player and shows right option to user (play,
     * pause or progress bar)
     * 
     * @param playing
     *            True if player is playing, false if player is paused
     */
    public void showPlaying(boolean playing);
    
    /**
     * Sets initial state of the player to reset UI
     */
    public void setStateNotPrepared();

    /**
     * Sets preparing state where user cannot control anything
     * 
     * @param showProgressLabel
     *            Should progress bar and label be displayed
     * @param showOptionsMenu
     *            Should options menu be displayed
     */
    public void setStatePreparing(boolean showProgressLabel, boolean showOptionsMenu);

    /**
     * Sets playing state
     */
    public void setStatePlaying();

    /**
     * Sets paused state
     */
    public void setStatePaused();
    
    /**
     * Sets last known time in player. Shows progress label if needed.
     * 
     * @param label
     *            Last know position in player
     */
    public void setCurrentTime(String label);

    /**
     * Sets last know time and remaining time as numbers in player. Shows progress label if needed.
     * 
     * @param progressInMiliseconds Last know time in miliseconds
     * @param progressLabel Last know label of time
     * @param remainingLabel Last known remaining time label
     * @param playSpeed Current playback speed
     * @param durationInSeconds Duration in seconds
     */
    public void setProgressTime(int progressInMiliseconds, String progressLabel, String remainingLabel, float playSpeed, int durationInSeconds);

    /**
     * Sets audio last known buffer progres inf percents
     * 
     * @param bufferProgress
     *            Buffer progress value 0 - 100
     */
    public void setBufferProgress(int bufferProgress);
    
    /**
     * Sets series title
     * 
     * @param title
     *            Series title as String
     */
    public void setSeriesTitle(String title);
    
    /**
     * Hides or shows options menu button
     * 
     * @param visible
     *            True if options menu button should be visible
     */
    public void setNextContainerVisibility(boolean visible);

    /**
     * Set new playlist title depending on playlist type
     */
    public void setPlaylistTitle(String playlistType);

    /**
     * Sets episode title
     * 
     * @param title
     *            Title of episode as String
     */
    public void setEpisodeTitle(String title);

    /**
     * Load episode image into view
     *
     * @param episodeImageUrl Url of the episode image
     * @param seriesImageUrl Url of the series image
     * @param episodeTitle Title of episode
     * @param seriesTitle Title of series
     * @param imageMetadataTag Tag extracted from audio file
     */
    public void loadImage(String episodeImageUrl, String seriesImageUrl, String seriesTitle, String episodeTitle, String imageMetadataTag);

    /**
     * Shows info about playing downloaded episode if playing downloaded episode
     * 
     * @param visible
     *            True if playing downloaded episode should be visible, false if
     *            episode is not downloaded
     */
    public void showPlayingDownloaded(boolean visible);
    
    /**
     * Shows info about chromecasting content
     * 
     * @param visible
     *            True if chromecasting info should be visible, false if it is
     *            not chromecasting content
     * @param friendlyName 
     *            Chromecast device name. When with name, shows 'Playing on {name}' for connected chromecast device
     */
    public void showChromecasting(boolean visible, String friendlyName);
    
    /**
     * Sets state to finished
     */
    public void setStateFinished();

    /**
     * Set live View with live content and turn on the progress bar
     * 
     * @param isLive
     *            if is live content
     * @param liveLabel
     *            live label
     */
    public void showVideo(boolean isLive, String liveLabel);

    /**
     * Get instance of live view
     */
    public VideoPlayerView getVideoView();

    /**
     * Sets rewind duration in seconds
     * 
     * @param rewindDuration
     *            Duration of rewind
     */
    public void setRewindDuration(int rewindDuration);

    /**
     * Sets forward duration in seconds
     * 
     * @param forwardDuration
     *            Duration of forward
     */
    public void setForwardDuration(int forwardDuration);

    /**
     * Sets current seek bar progress value
     * 
     * @param progress
     *            new progress value
     */
    public void setProgress(int progress);

    /**
     * set audio effects values
     * 
     * @param skipSilence
     *            skip silence
     * @param volumeBoost
     *            volume boost
     * @param isPremium
     *            is premium user
     */
    public void setAudioEffects(boolean skipSilence, boolean volumeBoost, boolean isPremium);

    /**
     * Sets subscribed state, depending on argeument subscribed is changed to
     * boolean value of argument
     * 
     * @param subscribed
     *            value true or false
     */
    public void setIsSubscribed(boolean subscribed);

    /**
     * Sets play later state, depending on argeument play later is changed to
     * boolean value of argument
     * 
     * @param playLater
     *            value true or false
     */
    public void setPlayLater(boolean playLater);

    /**
     * Sets mMarkedPlayed state, depending on argeument played is changed to
     * boolean value of argument
     * 
     * @param markedPlayed
     *            value true or false
     */
    public void setMarkedPlayed(boolean markedPlayed);
    
    /**
     * Sets all playlist episodes to player view to user can swipe between episodes
     *
     * @param episodes List of playlist episodes to be set
     * @param currentlyPlaying Currently playing episode
     * @param force Forces refresh in case of new playlist,
     */
    public void setPlaylistEpisodes(ArrayList<EpisodeHelper> episodes, EpisodeHelper currentlyPlaying, boolean force);

    /**
     * Set playerview to context of selected epsiode if it is different, then currently selected in viewpager.
     *
     * @param animate Animate the change
     * @param forceReset Force refresh of selected episode
     */
    public void setViewPagerToCurrentlyPlayingEpisode(boolean animate, boolean forceReset);


    /**
     * Updates playlist item to be correct position if View does not match.
     * Does not do anything, if view has correct item selected in view pager
     *
     * @param episode Episode that selected item in viewpager should match
     */
    public void updatePlaylistItemPosition(EpisodeHelper episode);

    /**
     * Sets all series required parameters for visual part
     */
    public void setSeriesColor(String colorTransparent, String colorDark, String colorPrimaryDark);

    /**
     * Sets all series required audio parameters for audio engine effects
     */
    public void setUseSeriesAudioSettings(boolean useSeriesAudioSettings);

    /**
     * Set minimum text to image when image are not loaded yet
     *
     * @param text minimum text to show
     */
    public void setMiniImageText(String text);

    /**
     * Clean mini image text and load default image
     */
    public void resetMiniImage();

    /**
     * Show or hide sleep timer controll
     */
    public void setSleepTimerActive(boolean active);

    /**
     * Set progress value
     */
    public void setSleepTimerProgress(int progress);

    /**
     * Set time text value
     */
    public void setSleepTimerText(int time);


    /**
     * Set extend sleep time settings.
     */
    public void setSleepTimerSettings(int sleepTimerShakeToExtend, int sleepTimerHowLongToExtend);

    /**
     * Set extend sleep action visible name and time
     */
    public void setSleepTextAndTime(int visibleName, int time);

    /**
     * Update sleep timer remaining time
     */
    public void updateSleepRemainingTime(int minutes);

    /**
     * Show or hide remaining sleep timer time
     */
    public void showHideRemainingSleepTime(boolean visible);

    /**
     * Updates speed controll.
     *
     * @param showInitialSpeed if True, initial speed will be visible between 1x and 2x speed buttons.
     *                         Pass True if current playback speed is l.0x and 2.0x. Pass False otherwise
     * @param speedUpFaded  If True, speed button with speed higher then 2.0x will be faded and disabled
     * @param slowDownFaded If True, speed button with speed lower then 1.0x will be faded and disabled
     * @param bothFaded     if True, both buttons (higher and lower then 1.0x) will be faded and disabled
     */
    public void setSpeedAvailable(boolean showInitialSpeed, boolean speedUpFaded, boolean slowDownFaded, boolean bothFaded);

    /**
     * Update speed progress view for direct speed changing.
     * Progress will be used as direction. Positive change increment speed and negative changes decrement speed
     *
     * @param progress need to be between -1 and 1
     */
    public void setSpeedProgress(float progress);

    /**
     * Triggers animation of increasing or decreasing speed between 1x and current one.
     * Call setSpeedProgress() to change speed in other direction
     */
    public void toggleSpeed();

    /**
     * Reset sleep action to default state
     */
    public void resetSleepAction();

    /**
     * Hide speed controls
     */
    public void hideSpeedController();

    /**
     * Hide sleep timer
     */
    public void hideSleepController();

    /**
     * Pass true if view should display player for generic content like audio stream or video. Pass false for normal RSS feeds
     */
    public void setIsGenericPlayer(boolean isGeneric);
}
