/*
 * Tracks which episodes the user has picked in a list and drives a contextual action bar for them.
 * Each tap goes through setItemChecked, which toggles the episode and records whether it was in
 * play-later and whether it was played. The first selection starts the action mode, and the count
 * becomes its title. The callback's onPrepareActionMode shows menu actions based on the first
 * selected episode's state, and onActionItemClicked runs the chosen batch action, then closeCAB
 * ends the mode and empties every selection store. List redraws are requested by posting a
 * NotifyDataSetChanged event on the default EventBus rather than touching an adapter directly.
 */
package fm.player.ui.adapters;

import android.app.Activity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.data.io.models.Episode;
import fm.player.eventsbus.Events;
import fm.player.premium.Features;
import fm.player.ui.BaseActivity;
import fm.player.ui.MainActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.utils.Alog;
import com.squareup.phrase.Phrase;
import fm.player.utils.ShareUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class EpisodesMultiSelectionAdapter {

    private final static String TAG = "EpisodesMultiSelectionA";

    public interface EpisodesMultiSelectionInterface {
        EpisodesMultiSelectionAdapter getEpisodesMultiSelectionAdapter();
    }

    private Activity mContext;
    private ActionMode mActionMode;
    private ArrayAdapter<String> mSelectAlldapter;
    /**
     * Selected episodes in tap order; index 0 is the episode whose state decides which menu items
     * are visible.
     */
    public ArrayList<Episode> mSelectedEpisodes;
    public boolean isMultiSelectMode;
    private ArrayList<String> mSelectedPlayedEpisodesIds;
    private ArrayList<String> mSelectedNotPlayedEpisodesIds;
    private ArrayList<String> mSelectedPlayLaterEpisodesIds;
    private ArrayList<String> mSeriesIds;
    /**
     * Ids of selected episodes not in play-later, mapped to the time each was selected; the whole
     * map is handed to the play-later batch call.
     */
    private HashMap<String,Long> mSelectedNotPlayLaterEpisodesIds;
    /**
     * When true, the manual delete action is shown; set by the host through setIsDownloads.
     */
    private boolean mIsDownloads;

    public EpisodesMultiSelectionAdapter(Activity context){
        mContext = context;
        mSelectedEpisodes = new ArrayList<>();
        mSelectedPlayedEpisodesIds = new ArrayList<>();
        mSelectedNotPlayedEpisodesIds = new ArrayList<>();
        mSelectedPlayLaterEpisodesIds = new ArrayList<>();
        mSelectedNotPlayLaterEpisodesIds = new HashMap<>();
        mSeriesIds = new ArrayList<>();
    }

    /**
     * Ends the action mode if one is running and resets all selection stores, so the next tap
     * starts a fresh selection. The final event lets listeners redraw rows without their checked
     * state.
     */
    private void closeCAB() {
        if(mActionMode != null){
            mActionMode.finish();
        }
        isMultiSelectMode = false;
        mActionMode = null;
        mSelectedEpisodes.clear();
        mSelectedPlayLaterEpisodesIds.clear();
        mSelectedNotPlayLaterEpisodesIds.clear();
        mSelectedPlayedEpisodesIds.clear();
        mSelectedNotPlayedEpisodesIds.clear();
        mSeriesIds.clear();
        notifyDataSetChanged();
    }


    /**
     * Toggles one episode: a second call with the same episode removes it from every store, and
     * otherwise it is filed by the two flags. For example, selecting an unplayed episode that is
     * not in play-later puts its id in the not-play-later map and the not-played list, and the
     * title becomes "1". Tapping it again empties the selection and closes the bar.
     */
    public void setItemChecked(Episode episode, boolean play_later, boolean is_played) {
        mSeriesIds.add(episode.series.id);
        if(mSelectedEpisodes.contains(episode)){
            mSelectedEpisodes.remove(episode);
            mSelectedPlayLaterEpisodesIds.remove( episode.id);
            mSelectedNotPlayLaterEpisodesIds.remove(episode.id);
            mSelectedPlayedEpisodesIds.remove( episode.id);
            mSelectedNotPlayedEpisodesIds.remove( episode.id);
        }else{
            mSelectedEpisodes.add(episode);
            if(play_later){
                mSelectedPlayLaterEpisodesIds.add( episode.id);
            }else{
                mSelectedNotPlayLaterEpisodesIds.put(episode.id, System.currentTimeMillis());
            }
            if(is_played){
                mSelectedPlayedEpisodesIds.add( episode.id);
            }else{
                mSelectedNotPlayedEpisodesIds.add( episode.id);
            }
        }

        if(mSelectedEpisodes.size() > 0){
            isMultiSelectMode  = true;
            // The action mode is started once and reused; later taps only update the title and
            // call invalidate, which re-runs onPrepareActionMode to refresh item visibility.
            if (mActionMode == null) {
                mActionMode = ((BaseActivity) mContext).startSupportActionMode(mActionModeCallback);
            }
            mActionMode.setTitle(String.valueOf(mSelectedEpisodes.size()));
            mActionMode.invalidate();
        }else{
            closeCAB();
        }

        notifyDataSetChanged();
    }

    public void setIsDownloads(boolean isDownloads){
        mIsDownloads = isDownloads;
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.episodes_multiselect_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            MenuItem play_later = menu.findItem(R.id.play_later);
            MenuItem remove_play_later = menu.findItem(R.id.remove_play_later);
            MenuItem mark_played = menu.findItem(R.id.mark_played);
            MenuItem mark_unplayed = menu.findItem(R.id.mark_unplayed);
            MenuItem add_to_playlist = menu.findItem(R.id.add_to_playlist);
            MenuItem manual_delete = menu.findItem(R.id.manual_delete);

            manual_delete.setVisible(mIsDownloads);

            // Menu visibility follows only the first selected episode; for example, if that
            // episode is unplayed, mark played is shown.
            String selectedEpisodeId = mSelectedEpisodes.get(0).id;

            if(Features.playlists(mContext)){
                add_to_playlist.setVisible(true);
            }else{
                add_to_playlist.setVisible(false);
            }
            play_later.setVisible(mSelectedNotPlayLaterEpisodesIds.containsKey(selectedEpisodeId));
            remove_play_later.setVisible(mSelectedPlayLaterEpisodesIds.contains(selectedEpisodeId));
            mark_played.setVisible(mSelectedNotPlayedEpisodesIds.contains(selectedEpisodeId));
            mark_unplayed.setVisible(mSelectedPlayedEpisodesIds.contains(selectedEpisodeId));

            // Tint the action mode bar with a darker shade of the theme's primary color
            View decorView = mContext.getWindow().getDecorView();
            // Looks up the framework's close button id by name first, then falls back to the app's
            // own id. The button's parent is painted a darker shade of the theme's primary color;
            // any lookup error is only logged.
            try {
                View button = decorView.findViewById(mContext.getResources().getIdentifier("action_mode_close_button", "id", "android"));

                if (button == null) {
                    button = decorView.findViewById(R.id.action_mode_close_button);
                }

                if (button != null) {
                    int primaryColor = ActiveTheme.getPrimaryColor(mContext);
                    ((View) button.getParent()).setBackgroundColor(ColorUtils.darker(primaryColor));
                }
            } catch (Exception ex) {
                Alog.e(TAG, "failed to change color of actionmode", ex);
            }

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ArrayList<String> episodesIds;
            ArrayList<String> seriesIds;
            switch (item.getItemId()) {
                case R.id.mark_played:
                    // The ids are copied into new lists because closeCAB, run right after, clears
                    // the selection stores.
                    episodesIds = new ArrayList<String>(mSelectedNotPlayedEpisodesIds.size());
                    episodesIds.addAll(mSelectedNotPlayedEpisodesIds);

                    seriesIds = new ArrayList<String>(mSeriesIds.size());
                    seriesIds.addAll(mSeriesIds);
                    EpisodeUtils.markPlayedUnplayedBatch(mContext,episodesIds, true, seriesIds);
                    closeCAB();
                    return true;
                case R.id.mark_unplayed:
                    episodesIds = new ArrayList<String>(mSelectedPlayedEpisodesIds.size());
                    episodesIds.addAll(mSelectedPlayedEpisodesIds);

                    seriesIds = new ArrayList<String>(mSeriesIds.size());
                    seriesIds.addAll(mSeriesIds);
                    EpisodeUtils.markPlayedUnplayedBatch(mContext,episodesIds, false, seriesIds);
                    closeCAB();
                    return true;
                case R.id.play_later:
                    // The analytics source label depends on the host screen: "Main screen view"
                    // inside MainActivity, "Series detail view" anywhere else.
                    EpisodeUtils.addPlayLaterBatch(mContext, mSelectedNotPlayLaterEpisodesIds, mContext instanceof MainActivity ? "Main screen view" : "Series detail view");
                    closeCAB();
                    return true;
                case R.id.remove_play_later:
                    EpisodeUtils.removeFromPlayLaterBatch(mContext, mSelectedPlayLaterEpisodesIds,mContext instanceof MainActivity ? "Main screen view" : "Series detail view");
                    closeCAB();
                    return true;
                case R.id.add_to_playlist:
                    episodesIds = new ArrayList<String>();
                    // The playlist request carries the episode type of the first selected episode
                    // only.
                    String episodeType = null;
                    for (Episode episode:mSelectedEpisodes) {
                        episodesIds.add( episode.id);
                        if(episodeType == null){
                            episodeType = episode.episodeType;
                        }
                    }
                    EventBus.getDefault().post(new Events.ShowPlaylistsEvent(episodesIds, episodeType));
                    closeCAB();
                    return true;
                case R.id.share:
                    String mShareUrl = "";
                    String mMessage = "";
                    String previewTitle = "";
                    // One episode shares its own link with its title and series title. Several
                    // episodes share a message built from the first title and a count of the
                    // others; for example, 3 selected gives episodes_count 2, plus one "title:
                    // link" entry per episode, each separated by blank lines. With none selected,
                    // nothing is shared, but the bar still closes.
                    if(mSelectedEpisodes.size() == 1){
                        Episode episode = mSelectedEpisodes.get(0);
                        mShareUrl = episode.share;
                        AnalyticsUtils.shareEpisode(mContext, episode.id, episode.title, "Multiselection mode", false);
                        ShareUtils.shareEpisode(mContext,mShareUrl , episode.title, episode.series.title );
                    }else if(mSelectedEpisodes.size() > 1){
                        previewTitle = mSelectedEpisodes.get(0).title;

                        mMessage = Phrase.from(mContext.getResources().getQuantityString(R.plurals.context_share_multiple_episodes, mSelectedEpisodes.size()))
                                .put("episode_title", previewTitle )
                                .put("episodes_count",mSelectedEpisodes.size()-1)
                                .format().toString();

                        for (Episode episode : mSelectedEpisodes) {
                            mShareUrl += episode.title+": "+episode.share+"\n\n";
                        }

                        ShareUtils.shareMultipleEpisodes(mContext,mMessage ,mShareUrl );
                    }
                    closeCAB();
                    return true;
                // Only reachable while mIsDownloads made this item visible; it removes the
                // downloaded files for every selected episode.
                case R.id.manual_delete:
                    episodesIds = new ArrayList<>();
                    for (Episode episode:mSelectedEpisodes) {
                        episodesIds.add( episode.id);
                    }

                    EpisodeUtils.removeDownloadedEpisodes(mContext, episodesIds);

                    closeCAB();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // mActionMode is set to null before closeCAB, so the nested call skips finish(). This
            // keeps a finish that reports back here from looping, while the stores are still
            // cleared when the user dismisses the bar.
            mActionMode = null;
            closeCAB();
        }
    };

    private void notifyDataSetChanged() {
        EventBus.getDefault().post(new Events.NotifyDataSetChanged());
    }

}
