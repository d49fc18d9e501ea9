/*
 * Shows the stream-status dialog for an episode, with a button that requests a manual download of
 * it. The colour and ids travel through the arguments bundle from newInstance to onCreate, where
 * parseArguments copies them into fields. onCreateDialog inflates the stream-status layout, titles
 * it and binds the click handler, which requests the download and closes the dialog.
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
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.EpisodeUtils;

public class EpisodeStreamStatusDialogFragment extends DialogFragment {

    private static final String TAG = "EpisodeStreamStatusDialogFragment";

    private static final String KEY_SERIES_COLOR = "KEY_SERIES_COLOR";

    private static final String KEY_EPISODE_ID = "KEY_EPISODE_ID";
    private static final String KEY_SERIES_ID = "KEY_SERIES_ID";

    private int mSeriesColor;

    private String mEpisodeId;
    private String mSeriesId;

    /**
     * Does nothing; none of the layout's views take data from the arguments.
     */
    private void afterViews() {}

    public static EpisodeStreamStatusDialogFragment newInstance(int seriesColor, String episodeId, String seriesId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SERIES_COLOR, seriesColor);
        bundle.putString(KEY_EPISODE_ID, episodeId);
        bundle.putString(KEY_SERIES_ID, seriesId);
        EpisodeStreamStatusDialogFragment fragment = new EpisodeStreamStatusDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void parseArguments(Bundle arguments) {
        // The accent colour is used only when the key is absent, yet Java evaluates the fallback
        // argument first, so it is looked up on every call.
        mSeriesColor = arguments.getInt(KEY_SERIES_COLOR, ActiveTheme.getAccentColor(getContext()));
        mEpisodeId = arguments.getString(KEY_EPISODE_ID);
        mSeriesId = arguments.getString(KEY_SERIES_ID);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            parseArguments(args);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        LayoutInflater i = getActivity().getLayoutInflater();
        View content = i.inflate(R.layout.dialog_episode_stream_status, null);
        // Binding must run on the inflated content before the dialog is built, or the download
        // button has no click handler.
        ButterKnife.bind(this, content);
        afterViews();
        builder.customView(content, false)
                .title(R.string.episode_detail_broadcast)
                .positiveText(R.string.ok);
        return builder.build();
    }


    @OnClick(R.id.download_now)
    void downloadNow() {
        // Ids are null when the fragment was created without arguments; the dialog closes right
        // after the request.
        EpisodeUtils.addManualDownload(getContext(), mEpisodeId, TAG, mSeriesId, false);
        dismiss();
    }
}
