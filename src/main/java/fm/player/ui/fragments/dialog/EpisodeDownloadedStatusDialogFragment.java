/*
 * Shows a dialog about an episode stored on the device: its file path, the file's last-modified
 * date, its size and, when the space saver feature is on, a line about its compression state. Two
 * buttons delete or re-download the episode. newInstance packs the values into the arguments
 * bundle, onCreate copies them into fields, and onCreateDialog inflates the layout, binds the
 * views and fills them. The click handlers act on the stored episode id and then close the dialog.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.premium.Features;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.utils.FileUtils;
import com.squareup.phrase.Phrase;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EpisodeDownloadedStatusDialogFragment extends DialogFragment {

    private static final String TAG = "EpisodeDetailDeleteDialogFragment";

    private static final String KEY_SERIES_COLOR = "KEY_SERIES_COLOR";

    private static final String KEY_EPISODE_ID = "KEY_EPISODE_ID";
    private static final String KEY_EPISODE_SIZE = "KEY_EPISODE_SIZE";
    private static final String KEY_EPISODE_PATH = "KEY_EPISODE_PATH";
    private static final String KEY_EPISODE_DOWNLOADED_TIME = "KEY_EPISODE_DOWNLOADED_TIME";
    private static final String KEY_EPISODE_COMPRESSED = "KEY_EPISODE_COMPRESSED";
    private static final String KEY_EPISODE_ORIGINAL_SIZE = "KEY_EPISODE_ORIGINAL_SIZE";
    private static final String KEY_EPISODE_COMPRESSION_VALUE = "KEY_EPISODE_COMPRESSION_VALUE";

    private int mSeriesColor;

    private String mEpisodeId;
    /**
     * File size in bytes; -1 when not supplied, and any value of 0 or less leaves out all size
     * text.
     */
    private long mSizeBytes;
    private String mPath;
    private boolean mCompressed;
    private long mCompressedSize;

    /**
     * Size before compression; read only when both it and mSizeBytes are positive.
     */
    private long mOriginalSizeBytes;

    /**
     * Compression level of the stored file, compared with the level in Settings; -1 when not
     * supplied.
     */
    private int mCompressionValue;

    @Bind(R.id.episode_path)
    TextView mEpisodePath;
    @Bind(R.id.episode_downloaded_time)
    TextView mEpisodeDownloadedTime;

    /**
     * Must run after the views are bound. With no path both rows are hidden, so the date and
     * compression text is never built.
     */
    private void afterViews() {
        if (mPath != null) {
            mEpisodePath.setText(mPath);
            setDownloadedTime(mPath);
        } else {
            mEpisodePath.setVisibility(View.GONE);
            mEpisodeDownloadedTime.setVisibility(View.GONE);
        }
    }

    public static EpisodeDownloadedStatusDialogFragment newInstance(int seriesColor, String episodeId, long sizeBytes, String path,
                                                          boolean compressed, long originalSizeBytes, int compressionValue) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SERIES_COLOR, seriesColor);
        bundle.putString(KEY_EPISODE_ID, episodeId);
        bundle.putLong(KEY_EPISODE_SIZE, sizeBytes);
        bundle.putString(KEY_EPISODE_PATH, path);
        bundle.putBoolean(KEY_EPISODE_COMPRESSED, compressed);
        bundle.putLong(KEY_EPISODE_ORIGINAL_SIZE, originalSizeBytes);
        bundle.putInt(KEY_EPISODE_COMPRESSION_VALUE, compressionValue);


        EpisodeDownloadedStatusDialogFragment fragment = new EpisodeDownloadedStatusDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void parseArguments(Bundle arguments) {
        mSeriesColor = arguments.getInt(KEY_SERIES_COLOR, ActiveTheme.getAccentColor(getContext()));
        mEpisodeId = arguments.getString(KEY_EPISODE_ID);
        mSizeBytes = arguments.getLong(KEY_EPISODE_SIZE, -1);
        // A null path makes afterViews hide the path and date rows.
        mPath = arguments.getString(KEY_EPISODE_PATH, null);
        mCompressed = arguments.getBoolean(KEY_EPISODE_COMPRESSED, false);
        mOriginalSizeBytes = arguments.getLong(KEY_EPISODE_ORIGINAL_SIZE, -1);
        mCompressionValue = arguments.getInt(KEY_EPISODE_COMPRESSION_VALUE, -1);
    }

    private void setDownloadedTime(String path){
        File file = new File(path);
        // File.lastModified returns 0 when the file is missing or unreadable, so the date shown is
        // then the epoch start.
        Date lastModified = new Date(file.lastModified());
        // Date-only format in the default style and locale; the time of day is not shown.
        DateFormat format = SimpleDateFormat.getDateInstance();

        String compressed_size = null;
        String original_size = null;
        String percentage = null;

        // Size strings exist only for positive values, so a missing or zero size leaves them null
        // and the text below drops them.
        if(mSizeBytes > 0) {
            compressed_size = FileUtils.humanReadableByteCountNoDecimalPointNoSpace(mSizeBytes);
            if(mOriginalSizeBytes > 0) {
                original_size = FileUtils.humanReadableByteCountNoDecimalPointNoSpace(mOriginalSizeBytes);
                // Whole-number percentage of the original, truncated: 30 MB of 60 MB gives 3000/60
                // = 50, and 2 of 3 bytes gives 200/3 = 66.
                percentage = String.valueOf((int)((mSizeBytes *100)/mOriginalSizeBytes));
            }
        }


        // Default text: the date sentence plus " (size)." when a size is known, otherwise just a
        // full stop. The compression branches below may replace it.
        String text = (Phrase.from(getContext(), R.string.episode_detail_delete_dialog_download_date)
                .put("date", format.format(lastModified))
                .format().toString()) +
                (compressed_size == null ? "." : " (" + compressed_size + ").");

        if (Features.spaceSaver(getContext())) {

            // Level chosen in settings; the second branch never fires when it is 0.
            int compression = Settings.getInstance(getContext()).getDownloadsCompression();

            // A stored level below the setting picks the pending text. Since a missing value
            // defaults to -1, an episode without a level counts as pending even when the setting
            // is 0.
            if (mCompressionValue < compression) {
                text = Phrase.from(getContext(), R.string.episode_detail_downloaded_status_dialog_compression_pending)
                        .put("date", format.format(lastModified))
                        .put("size", compressed_size == null ? "" : compressed_size)
                        .format().toString();
            } else if (compression != 0 && mCompressionValue == compression && !mCompressed) {
                // Chosen when the setting is non-zero, the file is at exactly that level, and the
                // file is not marked compressed.
                text = Phrase.from(getContext(), R.string.episode_detail_downloaded_status_dialog_compression_can_not_more)
                        .put("date", format.format(lastModified))
                        .put("size", compressed_size == null ? "" : compressed_size)
                        .format().toString();

            } else if (mCompressed && compressed_size != null && original_size != null && percentage != null) {
                // Used only when the file is compressed and both sizes are positive, so the
                // percentage exists; otherwise the earlier text stays. Each put key must match a
                // placeholder in its string resource.
                text = Phrase.from(getContext(), R.string.episode_detail_downloaded_status_dialog_episode_info)
                        .put("date", format.format(lastModified))
                        .put("size", original_size)
                        .put("compressed_size", compressed_size)
                        .put("compressed_size_percentage", percentage)
                        .format().toString();
            }
        }

        mEpisodeDownloadedTime.setText(text);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the fields keep their defaults: null path and id, zero sizes and
            // level.
            parseArguments(args);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        LayoutInflater i = getActivity().getLayoutInflater();
        View content = i.inflate(R.layout.dialog_episode_downloaded_status, null);
        // Binding must come before afterViews, which writes to the bound text views.
        ButterKnife.bind(this, content);
        afterViews();
        // false asks MaterialDialog not to wrap the custom view in a scroll view.
        builder.customView(content, false)
                .title(R.string.episode_detail_downloaded)
                .positiveText(R.string.ok);
        return builder.build();
    }

    @OnClick(R.id.redownload)
    void reDownloadEpisode() {
        // Passes the stored id, which is null if the fragment had no arguments.
        EpisodeUtils.redownload(getContext(), mEpisodeId);
        dismiss();
    }

    @OnClick(R.id.delete_this_episode)
    void deleteEpisode() {
        // removeDownloadedEpisodes takes a list, so the single id is wrapped in one.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(mEpisodeId);
        EpisodeUtils.removeDownloadedEpisodes(getContext(), ids);
        dismiss();
    }
}
