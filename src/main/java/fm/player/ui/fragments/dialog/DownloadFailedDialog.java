/*
 * Error dialog shown when a downloaded episode cannot be played. The episode arrives as a JSON
 * string in the arguments and is decoded with EpisodeHelper.fromJson each time a button is
 * pressed. The positive button plays the episode again through PlaybackHelper. The negative button
 * opens ReportProblemActivity with a prefilled message that includes the episode's string form.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackHelper;
import fm.player.ui.settings.about.ReportProblemActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.UiUtils;

public class DownloadFailedDialog extends DialogFragment {

    private static final String ARG_EPISODE_HELPER = "ARG_EPISODE_HELPER";
    /**
     * Raw episode JSON read in onCreateDialog. Both button handlers decode it again when clicked.
     */
    private String mEpsiodeHelperJson;

    public static DownloadFailedDialog newInstance(String episodeJson) {
        DownloadFailedDialog dialog = new DownloadFailedDialog();

        Bundle args = new Bundle();
        args.putString(ARG_EPISODE_HELPER, episodeJson);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        // Requires arguments to be set, as newInstance does. A fragment built without them has no
        // arguments bundle here.
        mEpsiodeHelperJson = getArguments().getString(ARG_EPISODE_HELPER);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.content(R.string.playback_download_error_title);
        builder.title(R.string.concise_episode_download_error);
        builder.positiveText(R.string.playback_download_error_stream_it);
        builder.negativeText(R.string.contact_support);
        // The negative button takes the muted themed body-text colour; only the positive button
        // gets the accent colour below.
        builder.negativeColor(UiUtils.attributeToColor(getContext(), R.attr.themedBodyText3Color));

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                // The support message is a fixed sentence, three line breaks, then the episode's
                // toString() output.
                String finalMessage = "I have a problem playing this downloaded episode";
                finalMessage += "\n\n\n";
                finalMessage += EpisodeHelper.fromJson(mEpsiodeHelperJson).toString();
                startActivity(ReportProblemActivity.newIntent(getContext(), finalMessage));
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Passes true and the source label "Download error dialog" to play the same
                // episode again.
                PlaybackHelper.getInstance(getActivity()).play(EpisodeHelper.fromJson(mEpsiodeHelperJson), true, "Download error dialog");
            }
        });

        int accantColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accantColor);
        builder.i(accantColor);

        return builder.build();
    }
}
