/*
 * Dialog that lets the user mark a played Play Later episode as unplayed or keep it played.
 * newInstance stores the episode and series ids in the fragment arguments, onCreate reads them
 * back, and the positive button calls EpisodeUtils.markPlayed with false for those ids. The
 * negative button has no callback.
 */
package fm.player.channels.playlists;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.EpisodeUtils;

public class PlayLaterIsPlayedDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same strings.
     */
    private static final String ARG_EPISODE_ID = "ARG_EPISODE_ID";
    private static final String ARG_SERIES_ID= "ARG_SERIES_ID";

    private String mEpisodeId;
    private String mSeriesId;


    public static PlayLaterIsPlayedDialogFragment newInstance(String episodeId, String seriesId) {

        Bundle args = new Bundle();

        args.putString(ARG_EPISODE_ID, episodeId);
        args.putString(ARG_SERIES_ID, seriesId);

        PlayLaterIsPlayedDialogFragment fragment = new PlayLaterIsPlayedDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this empty constructor, which is why the ids
     * travel in the arguments and not in constructor parameters.
     */
    public PlayLaterIsPlayedDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if the fragment was created without arguments, so instances should come from
        // newInstance.
        mEpisodeId = getArguments().getString(ARG_EPISODE_ID);
        mSeriesId = getArguments().getString(ARG_SERIES_ID);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.play_later_played_episode);
        builder.content(R.string.play_later_played_episode_desc);
        builder.positiveText(R.string.context_episode_mark_unplayed);
        builder.negativeText(R.string.play_later_played_episode_keep_played);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                EpisodeUtils.markPlayed(getContext(), mEpisodeId, false, mSeriesId);
            }
        });

        // The accent color is applied to both action buttons so they match the active theme.
        int color = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(color).negativeColor(color).i(color);

        return builder.build();
    }
}
