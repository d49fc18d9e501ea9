/*
 * Information dialog about the space saver. It compares the compressed size of the downloads with
 * their original size and names the current compression setting. newInstance stores both byte
 * counts in the arguments, and onCreate copies them into fields. onCreateDialog inflates the
 * layout, binds mMessage with ButterKnife, then calls afterViews, which formats the sizes,
 * computes a whole-number percentage, picks the compression label from Settings, and fills a
 * Phrase template into mMessage.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.utils.FileUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.ProgressUtils;

public class DownloadsSpaceSaverInfoDialogFragment extends DialogFragment {

    /***********
     * Constants
     ***********/

    private static final String TAG = "DownloadsSpaceSaverInfoDialogFragment";

    private static final String KEY_SIZE_BYTES          = "KEY_SIZE_BYTES";
    private static final String KEY_SIZE_BYTES_ORIGINAL = "KEY_SIZE_BYTES_ORIGINAL";

    /********
     * Fields
     ********/

    @Bind(R.id.message)             TextView    mMessage;

    /**
     * Compressed and original sizes in bytes. Each is -1 when its key is missing, and 0 when there
     * are no arguments at all.
     */
    private long mSizeBytes;
    private long mSizeBytesOriginal;

    /******************
     * Public Interface
     ******************/

    public static DownloadsSpaceSaverInfoDialogFragment newInstance(long sizeBytes, long sizeBytesOriginal) {
        Bundle args = new Bundle();
        args.putLong(KEY_SIZE_BYTES, sizeBytes);
        args.putLong(KEY_SIZE_BYTES_ORIGINAL, sizeBytesOriginal);
        DownloadsSpaceSaverInfoDialogFragment fragment = new DownloadsSpaceSaverInfoDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*****************
     * Private Methods
     *****************/

    private void afterViews() {

        String sizeHumanReadable =  FileUtils.humanReadableByteCount(mSizeBytes);
        String sizeHumanReadableOriginal =  FileUtils.humanReadableByteCount(mSizeBytesOriginal);
        // The int cast drops any fraction of the percentage, e.g. 42.7 becomes 42.
        int progress = (int) ProgressUtils.getPercentage(mSizeBytes, mSizeBytesOriginal);

        int compressionLevel = Settings.getInstance(getContext()).getDownloadsCompression();

        // Starts with the "off" label, so any compression level other than 0, 1 or 2 is shown as
        // off.
        String settingCompressionLevel = getString(R.string.space_saver_setting_option_compression_off);

        // Levels map as 0 off, 1 little, 2 lot. Case 2 has no break, but it is the last case, so
        // nothing falls through.
        switch (compressionLevel) {
            case 0:
                settingCompressionLevel = getString(R.string.space_saver_setting_option_compression_off);
                break;
            case 1:
                settingCompressionLevel = getString(R.string.space_saver_setting_option_compression_little);
                break;
            case 2:
                settingCompressionLevel = getString(R.string.space_saver_setting_option_compression_lot);
        }

        // The keys put here must match the named placeholders in
        // downloads_space_saver_info_message, because Phrase fills placeholders by name.
        String message = Phrase.from(getContext(), R.string.downloads_space_saver_info_message)
                .put("size", sizeHumanReadableOriginal)
                .put("compressed_size", sizeHumanReadable)
                .put("compressed_size_percentage", String.valueOf(progress))
                .put("space_saver_setting", settingCompressionLevel)
                .format().toString();

        // mMessage is only set after ButterKnife.bind runs, so afterViews must be called after
        // binding.
        mMessage.setText(message);
    }

    private void parseArguments(Bundle bundle) {
        mSizeBytes = bundle.getLong(KEY_SIZE_BYTES, -1);
        mSizeBytesOriginal = bundle.getLong(KEY_SIZE_BYTES_ORIGINAL, -1);
    }

    /********************
     * Lifecycle callbacks *
     ********************/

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

        // Inflate the dialog content
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_downloads_space_saver_info, null);

        // Binding
        ButterKnife.bind(this, view);

        // Runs after binding and before the dialog is built, so the message text is in place when
        // the dialog first shows.
        afterViews();

        builder.customView(view, false);
        builder.positiveText(R.string.ok);

        return builder.build();
    }
}
