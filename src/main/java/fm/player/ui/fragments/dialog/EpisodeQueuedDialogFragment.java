/*
 * Shows a dialog for a queued episode with a button that requests its download at once.
 * newInstance stores the episode and series ids as arguments, onCreate reads them back into
 * fields, and onCreateDialog inflates the queued layout with an OK button and binds the click
 * handler.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.ui.utils.EpisodeUtils;

public class EpisodeQueuedDialogFragment extends DialogFragment {

    private static final String TAG = "EpisodeQueuedDialogFragment";

    private static final String KEY_EPISODE_ID = "KEY_EPISODE_ID";
    private static final String KEY_SERIES_ID = "KEY_SERIES_ID";

    private String mEpisodeId;
    private String mSeriesId;

    /**
     * Does nothing; no view of the layout takes data from the arguments.
     */
    private void afterViews() {}

    public static EpisodeQueuedDialogFragment newInstance(String episodeId, String seriesId) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_EPISODE_ID, episodeId);
        bundle.putString(KEY_SERIES_ID, seriesId);
        EpisodeQueuedDialogFragment fragment = new EpisodeQueuedDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void parseArguments(Bundle arguments) {
        mEpisodeId = arguments.getString(KEY_EPISODE_ID);
        mSeriesId = arguments.getString(KEY_SERIES_ID);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both ids stay null, and downloadNow passes those nulls on.
        if (args != null) {
            parseArguments(args);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        LayoutInflater i = getActivity().getLayoutInflater();
        View content = i.inflate(R.layout.dialog_queued_episode, null);
        // Binding hooks the download_now view to downloadNow; it must run on the inflated content
        // before the dialog is built.
        ButterKnife.bind(this, content);
        afterViews();
        builder.customView(content, false)
                .positiveText(R.string.ok);
        return builder.build();
    }

    @OnClick(R.id.download_now)
    void downloadNow() {
        // Passes both ids, the class TAG and a false flag; the dialog closes right away without
        // waiting for the download.
        EpisodeUtils.addManualDownload(getContext(), mEpisodeId, TAG, mSeriesId,false);
        dismiss();
    }
}
