/*
 * Shows a dialog for choosing the downloads compression level, where 0 is off, 1 is little, 2 is
 * lot and 3 to 5 are the three bitrate options. onCreateDialog reads the current level, an
 * optional style color and the map of downloaded episode paths from the arguments, checks the
 * matching radio button, and only then attaches one shared checked-change listener to all six
 * buttons. Picking a level saves it to Settings, posts ReloadSettings and dismisses the dialog.
 * Raising the level while some downloads sit below it first asks for confirmation, and OK then
 * also starts compressing those existing downloads.
 */
package fm.player.ui.settings.downloads;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.downloads.spacesaver.SpaceSaverIntentService;
import fm.player.eventsbus.Events;
import fm.player.premium.Features;
import fm.player.ui.themes.ActiveTheme;
import com.squareup.phrase.Phrase;

import java.util.HashMap;

public class DownloadsCompressionDialogFragment extends DialogFragment{
    private static final String TAG = DownloadsCompressionDialogFragment.class.getSimpleName();

    /**
     * Argument keys that newInstance writes and onCreateDialog reads back.
     */
    private static final String KEY_SERIES_ID = "KEY_SERIES_ID";
    private static final String KEY_COMPRESSION = "KEY_COMPRESSION";
    private static final String KEY_STYLE_COLOR = "KEY_STYLE_COLOR";
    private static final String KEY_NOT_COMPRESSED_EPISODES_MAP = "KEY_NOT_COMPRESSED_EPISODES_MAP";

    private AppCompatRadioButton mOff;
    private AppCompatRadioButton mLittle;
    private AppCompatRadioButton mLot;
    private AppCompatRadioButton mBitrate128;
    private AppCompatRadioButton mBitrate64;
    private AppCompatRadioButton mBitrate48;

    /**
     * Taken from the arguments and may be null; only the values (file paths) are read, to infer
     * each file's current level.
     */
    private HashMap<String, String> mDownloadedEpisodesPaths;

    /**
     * Level last saved or passed in. A new choice asks for confirmation only when it is above this
     * value, and Cancel re-checks the button for this value.
     */
    private int mCompressionValue;

    private boolean mCompressionConfirmed = true;

    /**
     * Starts background compression of already downloaded episodes through the application
     * context, and does nothing when the space saver feature is off for this context.
     */
    private void compressExistingDownloads(){
        if(!Features.spaceSaver(getContext())){
            return;
        }

        getActivity().getApplicationContext().startService(SpaceSaverIntentService.newIntentCompressExisting(getContext()));
    }

    /**
     * Infers each file's level from its path: a path containing "little.compressed.ogg" is 1,
     * "lot.compressed.ogg" is 2, and anything else is 0. Example: with one plain file and one
     * little file, a value of 2 gives 2 and a value of 1 gives 1; any bitrate value from 3 to 5
     * counts every file.
     */
    private int getUnCompressedSize(int compressionValue){
        int count = 0;

        // counts downloaded episodes stored with a lower compression level than the given one

        if(mDownloadedEpisodesPaths == null){
            return count;
        }

        for(String path : mDownloadedEpisodesPaths.values()){
            int identifer = 0;
            if(path.contains("little.compressed.ogg")){
                identifer = 1;
            }else if(path.contains("lot.compressed.ogg")){
                identifer = 2;
            }
            if(identifer < compressionValue) {
                count++;
            }
        }

        return count;
    }

    /**
     * Unknown levels fall back to the Off button. Example: 4 checks the 64 bitrate button.
     */
    private void invalidateRadioButtons(int compressionValue){
        switch (compressionValue){
            case 0:
                mOff.setChecked(true);
                break;
            case 1:
                mLittle.setChecked(true);
                break;
            case 2:
                mLot.setChecked(true);
                break;
            case 3:
                mBitrate128.setChecked(true);
                break;
            case 4:
                mBitrate64.setChecked(true);
                break;
            case 5:
                mBitrate48.setChecked(true);
                break;
            default:
                mOff.setChecked(true);
                break;
        }
    }

    /**
     * The style color is later used to tint the first three radio buttons. The map is stored as a
     * Serializable argument, so it is still there when the fragment is recreated.
     */
    public static DownloadsCompressionDialogFragment newInstance(String seriesId, int compression, int styleColor, HashMap<String, String> downloadedEpisodesPaths) {
        DownloadsCompressionDialogFragment f = new DownloadsCompressionDialogFragment();

        Bundle args = new Bundle();
        args.putString(KEY_SERIES_ID, seriesId);
        args.putInt(KEY_COMPRESSION, compression);
        args.putInt(KEY_STYLE_COLOR, styleColor);
        args.putSerializable(KEY_NOT_COMPRESSED_EPISODES_MAP,downloadedEpisodesPaths);
        f.setArguments(args);

        return f;
    }

    /**
     * Same as the other factory but stores no style color, so onCreateDialog reads the default -1
     * and skips the tinting.
     */
    public static DownloadsCompressionDialogFragment newInstance(String seriesId, int compression, HashMap<String, String> downloadedEpisodesPaths) {
        DownloadsCompressionDialogFragment f = new DownloadsCompressionDialogFragment();

        Bundle args = new Bundle();
        args.putString(KEY_SERIES_ID, seriesId);
        args.putInt(KEY_COMPRESSION, compression);
        args.putSerializable(KEY_NOT_COMPRESSED_EPISODES_MAP,downloadedEpisodesPaths);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        arguments.getString(KEY_SERIES_ID);
        mCompressionValue = arguments.getInt(KEY_COMPRESSION);
        int styleColor = arguments.getInt(KEY_STYLE_COLOR, -1);
        // Null when the caller passed null; getUnCompressedSize then reports 0, so no confirmation
        // is ever shown.
        mDownloadedEpisodesPaths = (HashMap<String, String>) arguments.getSerializable(KEY_NOT_COMPRESSED_EPISODES_MAP);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_series_downloads_compression, null);
        // Attaches the description-row click handlers; the radio buttons are looked up by hand
        // just below.
        ButterKnife.bind(this, view);

        mOff = (AppCompatRadioButton) view.findViewById(R.id.series_compression_option_no);
        mLittle = (AppCompatRadioButton) view.findViewById(R.id.series_compression_option_little);
        mLot = (AppCompatRadioButton) view.findViewById(R.id.series_compression_option_lot);

        mBitrate128 = (AppCompatRadioButton) view.findViewById(R.id.series_compression_option_bitrate_128);
        mBitrate64 = (AppCompatRadioButton) view.findViewById(R.id.series_compression_option_bitrate_64);
        mBitrate48 = (AppCompatRadioButton) view.findViewById(R.id.series_compression_option_bitrate_48);

        // Runs before the listener is attached, so showing the initial level neither saves it nor
        // closes the dialog.
        invalidateRadioButtons(mCompressionValue);

        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
                // Unchecked events are ignored, so only the button that became checked decides the
                // new level.
                if(!isChecked){
                    return;
                }

                int compression = 0;
                // Maps the checked button's id back to the same numbering that
                // invalidateRadioButtons uses.
                switch (checkButton.getId()){
                    case R.id.series_compression_option_no:
                        compression = 0;
                        break;
                    case R.id.series_compression_option_little:
                        compression = 1;
                        break;
                    case R.id.series_compression_option_lot:
                        compression = 2;
                        break;
                    case R.id.series_compression_option_bitrate_128:
                        compression = 3;
                        break;
                    case R.id.series_compression_option_bitrate_64:
                        compression = 4;
                        break;
                    case R.id.series_compression_option_bitrate_48:
                        compression = 5;
                        break;
                    case R.id.series_compression_option_off_description: // do nothing
                    case R.id.series_compression_option_little_description: // do nothing
                    case R.id.series_compression_option_lot_description: // do nothing
                        break;
                }

                // A final copy so the confirmation button callbacks below can capture it.
                final int finalCompression = compression;

                int unCompressedSize = getUnCompressedSize(finalCompression);
                // Example: with a saved level of 0 and one plain file, choosing 2 gives a count of
                // 1 and shows the prompt. Choosing 0, or any level at or below the saved one,
                // saves directly.
                if(unCompressedSize > 0 && finalCompression != 0 && finalCompression > mCompressionValue){
                    CharSequence description = Phrase.from(getResources().getQuantityString(R.plurals.space_saver_compress_existing_downloads_message, unCompressedSize))
                            .put("count", unCompressedSize)
                            .format();

                    // For more than three files the count-free message replaces the pluralized
                    // one.
                    if(unCompressedSize > 3){
                        description = getResources().getString(R.string.space_saver_compress_existing_downloads_message_2);
                    }

                    android.support.v7.app.AlertDialog.Builder sdialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    sdialog.setMessage(description);
                    sdialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Kept equal to what is written to Settings, so later comparisons use
                            // the new level.
                            mCompressionValue = finalCompression;

                            Settings.getInstance(getActivity()).setDownloadsCompression(finalCompression);
                            EventBus.getDefault().post(new Events.ReloadSettings());

                            dismiss();
                            // Compression of existing files starts only on this confirmed path;
                            // the direct-save branch below leaves existing downloads as they are.
                            compressExistingDownloads();
                        }
                    });
                    sdialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Settings stay unchanged and the button for the saved level is
                            // checked again.
                            invalidateRadioButtons(mCompressionValue);
                        }
                    });
                    sdialog.show();
                }else{
                    // Either nothing sits below the new level or the level was not raised, so the
                    // choice is saved immediately.
                    mCompressionValue = finalCompression;

                    Settings.getInstance(getActivity()).setDownloadsCompression(finalCompression);
                    EventBus.getDefault().post(new Events.ReloadSettings());

                    dismiss();
                }
            }
        };

        mOff.setOnCheckedChangeListener(onCheckedChangeListener);
        mLittle.setOnCheckedChangeListener(onCheckedChangeListener);
        mLot.setOnCheckedChangeListener(onCheckedChangeListener);
        mBitrate48.setOnCheckedChangeListener(onCheckedChangeListener);
        mBitrate64.setOnCheckedChangeListener(onCheckedChangeListener);
        mBitrate128.setOnCheckedChangeListener(onCheckedChangeListener);


        // -1 is the default used when no style color was passed; only with a real color are the
        // first three radio buttons tinted.
        if(styleColor != -1) {
            builder.positiveColor(styleColor);
            builder.i(styleColor);
            builder.negativeColor(styleColor);

            // color the radioa buttons
            ColorStateList colorStateList = ColorStateList.valueOf(styleColor);
            mOff.setSupportButtonTintList(colorStateList);
            mLittle.setSupportButtonTintList(colorStateList);
            mLot.setSupportButtonTintList(colorStateList);
        }

        // Runs after the style-color block, so the theme accent color is what the positive and
        // negative button colors end up as. The radio tints set above stay.
        int themeColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(themeColor).negativeColor(themeColor).i(themeColor);

        builder.customView(view, true);

        builder.title(R.string.space_saver_setting_compression_title);

        // There is only a Cancel action, because choosing an option saves and closes the dialog by
        // itself.
        builder.negativeText(R.string.cancel);

        return builder.build();
    }

    /**
     * Tapping the Off description checks the Off button, which runs the shared listener exactly as
     * tapping the button would.
     */
    @OnClick(R.id.series_compression_option_off_description)
    void saveOff() {
        mOff.setChecked(true);
    }

    /**
     * Checks the Little button through the same shared listener.
     */
    @OnClick(R.id.series_compression_option_little_description)
    void saveLittle() {
        mLittle.setChecked(true);
    }

    /**
     * Checks the Lot button through the same shared listener.
     */
    @OnClick(R.id.series_compression_option_lot_description)
    void saveLot() {
        mLot.setChecked(true);
    }
}
