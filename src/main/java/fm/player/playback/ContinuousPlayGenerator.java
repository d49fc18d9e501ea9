/*
 * Builds the ordered set of playlists that decides what plays after or before the current episode,
 * and answers those lookups. One shared instance holds the state. generate runs a background task
 * that gathers the source channel, play later, the user's prime channel, downloads and a series
 * space channel. It sorts them and loads each one's episodes, then stores the list in
 * mPlayChannels and posts UpdateNextEvent and PlaylistLoaded. The next and previous lookups walk
 * that list in order and take the first channel that yields an episode, or return null before any
 * list exists. setManuallyChanged can override next until setCurrentEpisodeHelper clears the pick,
 * and mOnlyOffline switches to offline-only lookups.
 */
package fm.player.playback;

import android.content.Context;
import android.net.Uri;

import de.greenrobot.event.EventBus;

import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.utils.Alog;
import fm.player.utils.ParallelAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContinuousPlayGenerator {

    private static final String TAG = ContinuousPlayGenerator.class.getSimpleName();

    /**
     * Created lazily by getInstance. destroy drops it, so the next getInstance call starts with
     * empty state.
     */
    public static ContinuousPlayGenerator sInstance;

    /**
     * Holds the channels, in sorted order, from the last generate that finished. It is null until
     * the first one finishes and is not cleared when a new generate starts.
     */
    private ArrayList<ContinuousPlayChannel> mPlayChannels;
    /**
     * Next and previous lookups are measured from this episode. It is set by generate and by
     * setCurrentEpisodeHelper.
     */
    private EpisodeHelper mCurrentEpisodeHelper;
    private boolean mIsGenerating;

    private ParallelAsyncTask<Void, Void, ArrayList<ContinuousPlayChannel>> mGenerateTask;

    /**
     * Set together with mManuallyPickedChannel by setManuallyChanged. While both are non-null,
     * every getNext variant returns this episode unchanged.
     */
    private EpisodeHelper mManuallyPickedEpisodeHelper;
    /**
     * Survives setCurrentEpisodeHelper, so later next lookups still try channels with this URI
     * first.
     */
    private Uri mManuallyPickedChannel;

    /**
     * When true, previous lookups call the offline variants, and the flag is passed to each
     * channel's getNext.
     */
    private boolean mOnlyOffline;

    private ContinuousPlayGenerator() {
    }

    public static void destroy() {
        sInstance = null;
    }

    public static ContinuousPlayGenerator getInstance() {
        if (sInstance == null) {
            sInstance = new ContinuousPlayGenerator();
        }
        return sInstance;
    }

    /**
     * A running task is cancelled first, so only the newest generation can publish mPlayChannels.
     * For generic player audio the method returns right after that cancel, with no new task and
     * the old list left in place.
     */
    public void generate(final Context context, final EpisodeHelper episodeHelper) {
        if (mGenerateTask != null) {
            mGenerateTask.cancel(true);
            setGenerating(false);
        }
        if (episodeHelper.isGenericPlayerAudio()) {
            return;
        }
        // This is set before the task starts, so lookups made while generating measure from the
        // new episode against the previous channel list.
        mCurrentEpisodeHelper = episodeHelper;
        setGenerating(true);
        mGenerateTask = new ParallelAsyncTask<Void, Void, ArrayList<ContinuousPlayChannel>>() {

            @Override
            protected ArrayList<ContinuousPlayChannel> doInBackground(Void... params) {
                Thread.currentThread().setName("generate continuous play");
                Alog.v(TAG, "Generate playlists doInBackground");
                ArrayList<ContinuousPlayChannel> channels = new ArrayList<>();

                // If is from some channel, add the channel
                boolean hasOnlySpaceChannel = false;
                // The channel the episode came from is created first, with 0. If playback started
                // from a series it is marked as a space channel, and hasOnlySpaceChannel then
                // stops a second space channel from being added below.
                if (episodeHelper.getChannelUri() != null || episodeHelper.isStartedFromSeries()) {
                    ContinuousPlayChannel selectedPlayChannel = new ContinuousPlayChannel(context, episodeHelper.getChannelUri(), 0);
                    selectedPlayChannel.setSeriesSpaceChannel(episodeHelper.isStartedFromSeries());
                    hasOnlySpaceChannel = selectedPlayChannel.isSeriesSpaceChannel();
                    selectedPlayChannel.findPlaylistName(episodeHelper.getSeriesTitle());
                    channels.add(selectedPlayChannel);
                    mCurrentEpisodeHelper.setPlaylistName(selectedPlayChannel.getPlaylistName());
                    Alog.v(TAG, "selected episode playlist: " + selectedPlayChannel.getPlaylistName());
                }

                // Add play later
                ContinuousPlayChannel playLaterPlayChannel = new ContinuousPlayChannel(context, ApiContract.Channels.getPlayLaterUri(), 1);
                // contains relies on ContinuousPlayChannel's equality, so play later and the prime
                // channel are skipped when they equal a channel already added. Downloads is added
                // with no such check.
                if (!channels.contains(playLaterPlayChannel)) {
                    playLaterPlayChannel.findPlaylistName(null);
                    channels.add(playLaterPlayChannel);
                }

                // Add user prime channel
                String primeChannelId = Settings.getInstance(context).getUserPrimeChannelId();
                ContinuousPlayChannel subscriptionsChannel = new ContinuousPlayChannel(context, ApiContract.Channels.getChannelUri(primeChannelId, getClass(), "generate 1 primechannelId", context), 2);
                if (!channels.contains(subscriptionsChannel)) {
                    subscriptionsChannel.findPlaylistName(null);
                    channels.add(subscriptionsChannel);
                }

                // Add downloads
                ContinuousPlayChannel downloadsPlayChannel = new ContinuousPlayChannel(context, ApiContract.Channels.getDownloadsUri(), 3);
                downloadsPlayChannel.findPlaylistName(null);
                channels.add(downloadsPlayChannel);

                // Add series space channel
                if (!hasOnlySpaceChannel) {
                    ContinuousPlayChannel spaceChannel = new ContinuousPlayChannel(context, episodeHelper.getChannelUri(), 5);
                    spaceChannel.setSeriesSpaceChannel(true);
                    spaceChannel.findPlaylistName(episodeHelper.getSeriesTitle());
                    channels.add(spaceChannel);
                }

                // The channels are created with 0, 1, 2, 3 and 5, but their final order comes from
                // ContinuousPlayChannel's own comparison.
                Collections.sort(channels);
                Alog.v(TAG, "Sorted channels count:" + channels.size());

                // Cancellation is checked once after sorting and again after each channel's
                // episode load, since every load queries the content resolver. Returning null ends
                // the work early.
                if (isCancelled()) {
                    return null;
                }

                for (ContinuousPlayChannel continuousPlayChannel : channels) {
                    Alog.v(TAG, "loadEpisodesForQueue channel: " + continuousPlayChannel.getPlaylistName() + " uri: " + continuousPlayChannel.getChannelUri());
                    continuousPlayChannel.loadEpisodesForQueue(episodeHelper, context.getContentResolver());
                    if (isCancelled()) {
                        return null;
                    }
                    Alog.v(TAG, "finished loadEpisodesForQueue channel: " + continuousPlayChannel.getPlaylistName() + " uri: " + continuousPlayChannel.getChannelUri());
                }

                return channels;
            }

            @Override
            protected void onPostExecute(ArrayList<ContinuousPlayChannel> continuousPlayChannels) {
                // Publishing the list and clearing the generating flag happen together; the two
                // events then tell listeners to refresh what is shown as next.
                mPlayChannels = continuousPlayChannels;
                setGenerating(false);
                EventBus.getDefault().post(new Events.UpdateNextEvent());
                EventBus.getDefault().post(new Events.PlaylistLoaded());
            }
        };
        mGenerateTask.execute();
    }

    /**
     * Collects the whole playlist around the episode PlaybackService is playing, and returns an
     * empty list when nothing is playing. It walks backward with getPrevious and forward with
     * getNext. Each walk stops at null, after 500 steps, or at the first episode it has already
     * collected, which breaks cycles between channels. It then joins previous, current and next,
     * keeps only the first copy of each episode, and sorts by getPositionInPlaylist.
     */
    public ArrayList<EpisodeHelper> getAllEpisodeHelpersForCurrentPlaylist(Context context) {
        ArrayList<EpisodeHelper> previousEpisodeHelpers = new ArrayList<>();
        ArrayList<EpisodeHelper> nextEpisodeHelpers = new ArrayList<>();
        ArrayList<EpisodeHelper> allEpisodes = new ArrayList<>();

        EpisodeHelper episodeHelper = PlaybackService.getEpisodeHelper(context);
        if (episodeHelper == null) {
            return allEpisodes;
        }

        final int LIMIT = 500;
        int counter = 0;

        EpisodeHelper previousEpisodeHelper = episodeHelper;
        while ((previousEpisodeHelper = getPrevious(previousEpisodeHelper)) != null && counter < LIMIT) {
            if (previousEpisodeHelpers.contains(previousEpisodeHelper)) {
                Alog.v(TAG, "getAllEpisodeHelpersForCurrentPlaylist: break");
                break;
            }
            previousEpisodeHelpers.add(previousEpisodeHelper);
            counter++;
            Alog.v(TAG, "getAllEpisodeHelpersForCurrentPlaylist: previous: " + counter);
        }
        Alog.addLogMessage(TAG, "getAllEpisodeHelpersForCurrentPlaylist: getPrevious counter: " + counter);

        counter = 0;

        EpisodeHelper nextEpisodeHelper = episodeHelper;
        while ((nextEpisodeHelper = getNext(nextEpisodeHelper)) != null && counter < LIMIT) {
            if (nextEpisodeHelpers.contains(nextEpisodeHelper)) {
                Alog.v(TAG, "getAllEpisodeHelpersForCurrentPlaylist: break 2");
                break;
            }
            nextEpisodeHelpers.add(nextEpisodeHelper);
            counter++;
            Alog.v(TAG, "getAllEpisodeHelpersForCurrentPlaylist: next: " + counter);
        }

        Alog.addLogMessage(TAG, "getAllEpisodeHelpersForCurrentPlaylist: getNext counter: " + counter);

        // A walk can reach the playing episode itself, so it is removed from both lists and
        // inserted once between them. For example, previous B, A, current C and next D give B, A,
        // C, D, which the sort turns into A, B, C, D if those are their positions.
        previousEpisodeHelpers.remove(episodeHelper);
        nextEpisodeHelpers.remove(episodeHelper);

        ArrayList<EpisodeHelper> finalEpisodes = new ArrayList<>();

        finalEpisodes.addAll(previousEpisodeHelpers);
        finalEpisodes.add(episodeHelper);
        finalEpisodes.addAll(nextEpisodeHelpers);

        for (EpisodeHelper final_episodeHelper : finalEpisodes) {
            if (!allEpisodes.contains(final_episodeHelper)) {
                allEpisodes.add(final_episodeHelper);
            }
        }

        Collections.sort(allEpisodes, new Comparator<EpisodeHelper>() {
            @Override
            public int compare(EpisodeHelper lhs, EpisodeHelper rhs) {
                return Integer.compare(lhs.getPositionInPlaylist(), rhs.getPositionInPlaylist());
            }
        });

        return allEpisodes;
    }

    public EpisodeHelper getCurrentEpisodeHelper() {
        return mCurrentEpisodeHelper;
    }

    /**
     * A manual pick wins outright. Otherwise, if a channel was picked manually, channels with that
     * URI are tried first, but only those whose space flag matches whether the current episode
     * started from a series. After that every channel is tried in sorted order, and the first
     * non-null result wins. Channels with no playlist name are never asked. mIsGenerating is only
     * logged, so a list left from the last generation is still used.
     */
    public EpisodeHelper getNext() {
        EpisodeHelper info = null;

        if (mManuallyPickedChannel != null && mManuallyPickedEpisodeHelper != null) {
            info = mManuallyPickedEpisodeHelper;
        } else {

            if (mIsGenerating) {
                Alog.v(TAG, "getNext isGenerating");
            }
            if (mPlayChannels == null) {
                Alog.v(TAG, "getNext playchannels null");
                return null;
            }

            if (mManuallyPickedChannel != null) {
                for (ContinuousPlayChannel playChannel : mPlayChannels) {
                    if (playChannel.getPlaylistName() != null
                            && playChannel.getChannelUri().equals(mManuallyPickedChannel)
                            && playChannel.isSeriesSpaceChannel() == mCurrentEpisodeHelper.isStartedFromSeries()) {
                        info = playChannel.getNext(mCurrentEpisodeHelper, mOnlyOffline, new ArrayList<EpisodeHelper>());
                        if (info != null) {
                            break;
                        }
                    }
                }
            }

            if (info == null) {
                for (ContinuousPlayChannel playChannel : mPlayChannels) {
                    if (playChannel.getPlaylistName() != null) {
                        info = playChannel.getNext(mCurrentEpisodeHelper, mOnlyOffline, new ArrayList<EpisodeHelper>());
                        if (info != null) {
                            break;
                        }
                    }
                }
            }
        }

        return info;
    }

    /**
     * Uses the same selection as getNext(), but measured from the given episode;
     * getAllEpisodeHelpersForCurrentPlaylist uses it to walk forward. The space-flag match still
     * reads mCurrentEpisodeHelper. While a manual pick is set, every call returns the pick, so the
     * forward walk collects only it and then stops at the repeat.
     */
    public EpisodeHelper getNext(EpisodeHelper episodeHelper) {
        EpisodeHelper info = null;

        if (mManuallyPickedChannel != null && mManuallyPickedEpisodeHelper != null) {
            info = mManuallyPickedEpisodeHelper;
        } else {

            if (mIsGenerating) {
                Alog.v(TAG, "getNext isGenerating");
            }
            if (mPlayChannels == null) {
                Alog.v(TAG, "getNext playchannels null");
                return null;
            }

            if (mManuallyPickedChannel != null) {
                for (ContinuousPlayChannel playChannel : mPlayChannels) {
                    if (playChannel.getPlaylistName() != null
                            && playChannel.getChannelUri().equals(mManuallyPickedChannel)
                            && playChannel.isSeriesSpaceChannel() == mCurrentEpisodeHelper.isStartedFromSeries()) {
                        info = playChannel.getNext(episodeHelper, mOnlyOffline, new ArrayList<EpisodeHelper>());
                        if (info != null) {
                            break;
                        }
                    }
                }
            }

            if (info == null) {
                for (ContinuousPlayChannel playChannel : mPlayChannels) {
                    if (playChannel.getPlaylistName() != null) {
                        info = playChannel.getNext(episodeHelper, mOnlyOffline, new ArrayList<EpisodeHelper>());
                        if (info != null) {
                            break;
                        }
                    }
                }
            }
        }

        return info;
    }

    /**
     * Finds the episode two steps ahead by asking one channel for the current episode's next, then
     * asking that same channel for the next after it. If the second step is null, the search moves
     * to the following channel and starts again from the current episode. A manual pick is
     * returned as is, not two steps ahead.
     */
    public EpisodeHelper getNextFromNext() {
        EpisodeHelper info = null;

        if (mManuallyPickedChannel != null && mManuallyPickedEpisodeHelper != null) {
            info = mManuallyPickedEpisodeHelper;
        } else {

            if (mIsGenerating) {
                Alog.v(TAG, "getNext isGenerating");
            }
            if (mPlayChannels == null) {
                Alog.v(TAG, "getNext playchannels null");
                return null;
            }

            if (mManuallyPickedChannel != null) {
                for (ContinuousPlayChannel playChannel : mPlayChannels) {
                    if (playChannel.getPlaylistName() != null
                            && playChannel.getChannelUri().equals(mManuallyPickedChannel)
                            && playChannel.isSeriesSpaceChannel() == mCurrentEpisodeHelper.isStartedFromSeries()) {
                        info = playChannel.getNext(mCurrentEpisodeHelper, mOnlyOffline, new ArrayList<EpisodeHelper>());
                        if (info != null) {
                            info = playChannel.getNext(info, mOnlyOffline, new ArrayList<EpisodeHelper>());
                        }
                        if (info != null) {
                            break;
                        }
                    }
                }
            }

            if (info == null) {
                for (ContinuousPlayChannel playChannel : mPlayChannels) {
                    if (playChannel.getPlaylistName() != null) {
                        info = playChannel.getNext(mCurrentEpisodeHelper, mOnlyOffline, new ArrayList<EpisodeHelper>());
                        if (info != null) {
                            info = playChannel.getNext(info, mOnlyOffline, new ArrayList<EpisodeHelper>());
                        }
                        if (info != null) {
                            break;
                        }
                    }
                }
            }
        }

        return info;
    }

    /**
     * Lists alternatives to the chosen next episode. It starts with getNext's result, then asks
     * each channel whose playlist name differs from that episode's for its own next, passing the
     * growing list to each call. Finally it removes the chosen episode, so only alternatives
     * remain. The result is empty when there is no next episode or no channel list, and nothing is
     * added when the chosen episode has no playlist name.
     */
    public ArrayList<EpisodeHelper> getNextMoreOptions() {
        EpisodeHelper selectedNext = getNext();

        ArrayList<EpisodeHelper> resultNextEpisodes = new ArrayList<>();

        if (selectedNext != null && mPlayChannels != null) {
            resultNextEpisodes.add(selectedNext);

            String selectedPlaylistName = selectedNext.getPlaylistName();

            for (ContinuousPlayChannel playChannel : mPlayChannels) {
                String playlistName = playChannel.getPlaylistName();
                if (selectedPlaylistName != null && !selectedPlaylistName.equals(playlistName)) {
                    EpisodeHelper playChannelNext = playChannel.getNext(mCurrentEpisodeHelper, mOnlyOffline, resultNextEpisodes);
                    if (playChannelNext != null) {
                        resultNextEpisodes.add(playChannelNext);
                    }
                }
            }

            resultNextEpisodes.remove(selectedNext);
        }

        return resultNextEpisodes;
    }

    /**
     * Previous lookups ignore manual picks. They ask each named channel in order, using the
     * offline variant when mOnlyOffline is set, and return the first non-null result.
     */
    public EpisodeHelper getPrevious() {
        EpisodeHelper info = null;
        if (mPlayChannels == null) {
            return null;
        }

        for (ContinuousPlayChannel playChannel : mPlayChannels) {
            if (playChannel.getPlaylistName() == null) {
                continue;
            }

            if (mOnlyOffline) {
                info = playChannel.getPreviousOfflineInfo(mCurrentEpisodeHelper);
            } else {
                info = playChannel.getPreviousInfo(mCurrentEpisodeHelper);
            }

            if (info != null) {
                break;
            }
        }

        return info;
    }

    /**
     * Runs the same search as getPrevious(), but from the given episode; this is the step used by
     * the backward walk in getAllEpisodeHelpersForCurrentPlaylist.
     */
    public EpisodeHelper getPrevious(EpisodeHelper episodeHelper) {
        EpisodeHelper info = null;
        if (mPlayChannels == null) {
            return null;
        }

        for (ContinuousPlayChannel playChannel : mPlayChannels) {
            if (playChannel.getPlaylistName() == null) {
                continue;
            }

            if (mOnlyOffline) {
                info = playChannel.getPreviousOfflineInfo(episodeHelper);
            } else {
                info = playChannel.getPreviousInfo(episodeHelper);
            }

            if (info != null) {
                break;
            }
        }

        return info;
    }

    /**
     * Goes two steps back within a single channel. When the second step is null, the search moves
     * to the following channel and starts again from the current episode.
     */
    public EpisodeHelper getPreviousFromPrevious() {
        EpisodeHelper info = null;
        if (mPlayChannels == null) {
            return null;
        }

        for (ContinuousPlayChannel playChannel : mPlayChannels) {
            if (playChannel.getPlaylistName() == null) {
                continue;
            }

            if (mOnlyOffline) {
                info = playChannel.getPreviousOfflineInfo(mCurrentEpisodeHelper);
                if (info != null) {
                    info = playChannel.getPreviousOfflineInfo(info);
                }
            } else {
                info = playChannel.getPreviousInfo(mCurrentEpisodeHelper);
                if (info != null) {
                    info = playChannel.getPreviousInfo(info);
                }
            }

            if (info != null) {
                break;
            }
        }

        return info;
    }

    /**
     * Moving to a new episode drops the picked episode but keeps mManuallyPickedChannel, so later
     * next lookups still try that channel first.
     */
    public void setCurrentEpisodeHelper(EpisodeHelper episodeHelper) {
        mCurrentEpisodeHelper = episodeHelper;
        mManuallyPickedEpisodeHelper = null;
    }

    public void setGenerating(boolean generating) {
        mIsGenerating = generating;
    }

    /**
     * If the episode's channel URI is null, the pick is stored but never returned, because the
     * getNext variants need both fields to be non-null.
     */
    public void setManuallyChanged(EpisodeHelper episodeHelper) {
        mManuallyPickedEpisodeHelper = episodeHelper;
        mManuallyPickedChannel = episodeHelper.getChannelUri();
    }

    public void setOnlyOffline(boolean offline) {
        mOnlyOffline = offline;
    }
}
