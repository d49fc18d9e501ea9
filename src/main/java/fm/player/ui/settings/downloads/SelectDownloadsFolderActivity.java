/*
 * Lets the user choose where podcast downloads are stored. The screen shows the folder currently
 * in use, one radio row for each folder returned by DownloadUtils.getDownloadPodcastsFolders, and
 * a final custom row. onCreate binds the views and runs afterViews once. onResume rebuilds the
 * whole list through showFolders, so a folder picked in BrowseFoldersActivity shows up when the
 * user returns. Tapping a writable folder row saves its path to Settings and rebuilds the list.
 * The custom row, its radio button and the select_folder button all open the folder browser
 * instead.
 */
package fm.player.ui.settings.downloads;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.player.App;
import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.downloads.DownloadUtils;
import fm.player.ui.settings.SettingsBaseActivity;
import fm.player.utils.Alog;
import fm.player.utils.FileUtils;
import fm.player.utils.IOHelper;
import com.squareup.phrase.Phrase;

import java.io.File;
import java.util.List;

public class SelectDownloadsFolderActivity extends SettingsBaseActivity {

    private static final String TAG = "SelectDownloadsFolderAc";
    /**
     * These flags are fixed from the device SDK level when the activity is constructed and decide
     * whether the SD-card note is shown.
     */
    private boolean mIsKitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    private boolean mIsLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    @Bind(R.id.current_setting)
    TextView mCurrentSetting;
    @Bind(R.id.content_kitkat)
    View mContentKitkat;

    @Bind(R.id.kitkat_folders_group)
    RadioGroup mRadioGroupOptions;
    @Bind(R.id.kitkat_sdcard_permission)
    TextView mKitkatSdcardPermission;

    @Bind(R.id.select_folder)
    View mSelectFolder;

    /**
     * Nothing is loaded here; showFolders reads the current path and folder list fresh on every
     * resume.
     */
    @Override
    protected void loadSettings() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_downloads_folder);
        ButterKnife.bind(this);
        afterViews();
    }

    void afterViews() {

        // Hidden by default, so devices older than KitKat never see the note.
        mKitkatSdcardPermission.setVisibility(View.GONE);
        if (mIsKitkat) {
            onKitkat();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showFolders();
    }

    private void onKitkat() {
        mKitkatSdcardPermission.setText(Html.fromHtml(getString(R.string.downloads_custom_folder_kitkat_sdcard_permission)));
        mKitkatSdcardPermission.setMovementMethod(LinkMovementMethod.getInstance());
        // The note is shown only on KitKat itself (API 19 and 20); from Lollipop on it stays
        // hidden.
        mKitkatSdcardPermission.setVisibility(!mIsLollipop ? View.VISIBLE : View.GONE);
    }

    private void showFolders() {
        Alog.v(TAG, "showFolders: ");

        mContentKitkat.setVisibility(View.VISIBLE);

        // This is the path currently in effect for downloads; if it comes back empty, the header
        // shows the failed-to-create message instead of a path.
        String defaultSystemPath = IOHelper.getDownloadsFolderPath(this);
        if (TextUtils.isEmpty(defaultSystemPath) == false) {
            mCurrentSetting.setText(Phrase.from(this, R.string.downloads_custom_folder_current_setting).put("path_value", defaultSystemPath).format());
        } else {
            mCurrentSetting.setText(R.string.download_settings_failed_to_create_folder);
        }

        List<File> foldersInfoList = DownloadUtils.getDownloadPodcastsFolders(this);

        // showFolders runs on every resume and after each selection, so the old rows must be
        // cleared first or they would pile up.
        mRadioGroupOptions.removeAllViews();

        // add system folders
        for (final File dir : foldersInfoList) {
            View folderView = LayoutInflater.from(this).inflate(R.layout.view_settings_storage_radiobutton, null);
            final RadioButton radioButton = (RadioButton) folderView.findViewById(R.id.radio_button);
            TextView title = (TextView) folderView.findViewById(R.id.title);
            TextView descripton = (TextView) folderView.findViewById(R.id.description);

            // A null entry is skipped after its row has been inflated; that row is never added to
            // the group.
            if (dir == null) {
                continue;
            }
            // setup description (folder path)
            descripton.setText(dir.getPath());
            String folderPath = dir.getPath();
            if (DownloadUtils.isInternalStorage(dir)) {
                title.setText(R.string.storage_internal);
            } else {
                title.setText(R.string.storage_sdcard);
            }

            // The match is plain string equality of paths, so only the row whose path equals the
            // current setting exactly is checked.
            if (folderPath.equals(defaultSystemPath)) {
                // selected folder
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            folderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A folder is selected only if it is readable, writable and passes
                    // FileUtils.isWrittable; otherwise a toast is shown and the stored path is
                    // left unchanged.
                    if (dir.canRead() && dir.canWrite() && FileUtils.isWrittable(dir)) {
                        // select folder
                        Settings.getInstance(SelectDownloadsFolderActivity.this).setDownloadsCustomPath(dir.getPath());
                        Settings.getInstance(SelectDownloadsFolderActivity.this).save();
                        // Rebuilding moves the check mark and the header text to the newly saved
                        // folder.
                        showFolders();
                    } else {
                        App.getApp().showToast(getResources().getString(R.string.downloads_custom_folder_no_write_permission));
                    }
                }
            });
            mRadioGroupOptions.addView(folderView);
        }

        // The current path counts as custom only when it is not one of the listed folders. For
        // example, if it equals a listed internal folder, customPath becomes null and the custom
        // row is left unchecked with no description.
        String customPath = defaultSystemPath;
        // if system folders does not contain selected folder then it is custom location
        if (defaultSystemPath != null && foldersInfoList.contains(new File(defaultSystemPath))) {
            customPath = null;
        }

        // add custom folder
        View folderView = LayoutInflater.from(this).inflate(R.layout.view_settings_storage_radiobutton, null);
        final RadioButton radioButton = (RadioButton) folderView.findViewById(R.id.radio_button);
        TextView title = (TextView) folderView.findViewById(R.id.title);
        TextView descripton = (TextView) folderView.findViewById(R.id.description);

        descripton.setText(customPath);

        // With no custom path, the description line is hidden, leaving only the custom title.
        if (TextUtils.isEmpty(customPath)) {
            descripton.setVisibility(View.GONE);
        } else {
            descripton.setVisibility(View.VISIBLE);
        }

        // when user clicks custom folder we open custom folder browser
        folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFolderBrowser();
            }
        });

        title.setText(R.string.storage_custom);

        if (customPath != null) {
            // custom folder is selected
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }

        radioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The radio is unchecked straight away; its checked state is set again by
                // showFolders on resume, based on the path that is stored by then.
                radioButton.setChecked(false);
                openFolderBrowser();
            }
        });
        mRadioGroupOptions.addView(folderView);
    }


    /**
     * This is reached from the bound select_folder button, the custom row and the custom row's
     * radio button.
     */
    @OnClick(R.id.select_folder)
    void openFolderBrowser() {
        Intent intent = new Intent(this, BrowseFoldersActivity.class);
        startActivity(intent);
    }
}
