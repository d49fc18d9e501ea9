/*
 * Lets the user browse the file system from the current downloads folder and pick a writable
 * folder as the custom downloads path. openFolder sets mCurrentFolder, updates the path,
 * permission note and button state, and calls loadFolders, which starts a new thread to list the
 * subdirectories. That thread hands the list to filesLoaded, which posts back through mHandler to
 * fill the list view. Picking a list item, going to the parent or creating a new folder each go
 * through openFolder. useFolder saves the chosen folder to Settings, and onActivityResult does the
 * same from a document tree URI; either way the activity then finishes.
 */
package fm.player.ui.settings.downloads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.App;
import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.ui.settings.SettingsBaseActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.Alog;
import fm.player.utils.FileUtils;
import fm.player.utils.IOHelper;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class BrowseFoldersActivity extends SettingsBaseActivity {


	@Bind(R.id.download_files)
	ListView mFilesList;
	@Bind(R.id.empty)
	View mEmpty;
	@Bind(R.id.loading)
	View mLoading;
	@Bind(R.id.current_folder_path)
	TextView mCurrentFolderPath;
	@Bind(R.id.to_parent)
	ImageView mToParent;
	@Bind(R.id.use_this_folder)
	Button mUseThisFolder;
	@Bind(R.id.permission)
	TextView mPermission;
	@Bind(R.id.content)
	View mContent;
	@Bind(R.id.current_folder_container)
	View mCurrentFolderContainer;
	@Bind(R.id.create_new_folder)
	Button mCreateFolderButton;


	/**
	 * The folder being shown; openFolder sets it, and the navigation, create and use actions read
	 * it.
	 */
	private File mCurrentFolder;
	/**
	 * Subdirectories of the shown folder in list order, replaced on the main thread by
	 * filesLoaded, so item positions index the same list the adapter displays.
	 */
	private ArrayList<File> mFolders;
	/**
	 * Created with the activity, so it posts to the thread that created it, the main thread, which
	 * lets filesLoaded touch views.
	 */
	Handler mHandler = new Handler();


	void afterViews() {

		mFilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Stays null until the first load finishes, so early taps are ignored.
				if (mFolders != null) {
					openFolder(BrowseFoldersActivity.this, mFolders.get(position));
				}

			}
		});

		String downloadsFolderPath = IOHelper.getDownloadsFolderPath(BrowseFoldersActivity.this);

		mCurrentFolderContainer.setVisibility(View.GONE);
		mToParent.setVisibility(View.GONE);
		mPermission.setVisibility(View.GONE);
		mUseThisFolder.setVisibility(View.GONE);
		mContent.setVisibility(View.GONE);

		// An empty downloads path falls back to the root folder, "/".
		File root = TextUtils.isEmpty(downloadsFolderPath) ? new File("/") : new File(downloadsFolderPath);
		openFolder(this, root);

		// This is decided once, for the starting folder; openFolder never changes this button
		// later, and createFolder checks permissions again when it is clicked.
		if (mCurrentFolder != null  && mCurrentFolder.canRead() && mCurrentFolder.canWrite() && FileUtils.isWrittable(mCurrentFolder)) {
			mCreateFolderButton.setVisibility(View.VISIBLE);
		} else {
			mCreateFolderButton.setVisibility(View.GONE);
		}


	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			Uri treeUri = data.getData();
			Alog.v("CustomFolder", "treeUri:" + treeUri.toString());
			DocumentFile file = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				file = DocumentFile.fromTreeUri(this, treeUri);
			}

			if (file.canRead() && file.canWrite()) {
				// The tree's document id is "volume:path in volume". The primary volume is the
				// external storage folder; other volumes are mounted under /storage by their id.
				String[] volumeAndPath = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
				File volume = "primary".equals(volumeAndPath[0]) ? Environment.getExternalStorageDirectory() : new File("/storage", volumeAndPath[0]);
				// For example, a tree id of primary:Podcasts gives the Podcasts folder inside
				// external storage, and ABCD-1234:Music gives /storage/ABCD-1234/Music. An id with
				// no colon splits into one element, so the volume folder itself is saved.
				Settings.getInstance(this).setDownloadsCustomPath(new File(volume, volumeAndPath.length > 1 ? volumeAndPath[1] : "").getPath());
				Settings.getInstance(this).save();
				finish();
			} else {
				App.getApp().showToast(getResources().getString(R.string.downloads_custom_folder_no_write_permission));
			}
		}
	}

	/**
	 * Requires a non-null file that is readable and writable and passes FileUtils.isWrittable; the
	 * result decides whether "use this folder" is enabled.
	 */
	private boolean canUseFolder(File file) {
		if (file != null && file.canRead() && file.canWrite() && FileUtils.isWrittable(file)) {
			return true;
		}
		return false;
	}

	/**
	 * The path text and permission state update at once, while the list stays hidden behind the
	 * loading view until the background listing reports back through filesLoaded.
	 */
	private void openFolder(Context context, File folder) {
		mCurrentFolderContainer.setVisibility(View.VISIBLE);
		mToParent.setVisibility(View.VISIBLE);
		mPermission.setVisibility(View.VISIBLE);
		mUseThisFolder.setVisibility(View.VISIBLE);
		mContent.setVisibility(View.VISIBLE);

		mCurrentFolder = folder;

		if (canUseFolder(mCurrentFolder)) {
			mUseThisFolder.setEnabled(true);
			mPermission.setVisibility(View.GONE);
		} else {
			mUseThisFolder.setEnabled(false);
			mPermission.setVisibility(View.VISIBLE);
		}

		mCurrentFolderPath.setText(folder.getPath());

		mFilesList.setVisibility(View.GONE);
		mEmpty.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);

		loadFolders(BrowseFoldersActivity.this, folder);

		// A root such as "/" has no parent, so the up control is hidden there.
		mToParent.setVisibility(mCurrentFolder.getParentFile() == null ? View.GONE : View.VISIBLE);

		supportInvalidateOptionsMenu();
	}

	@OnClick(R.id.to_parent)
	void upToParent() {
		// Checks for a parent, so a click at the root does nothing.
		if (mCurrentFolder != null && mCurrentFolder.getParentFile() != null) {
			openFolder(this, mCurrentFolder.getParentFile());
		}
	}

	@OnClick(R.id.create_new_folder)
	void createFolder() {
		// Permissions are checked at click time, because the shown folder may differ from the one
		// that decided the button's visibility.
		if (mCurrentFolder.canRead() && mCurrentFolder.canWrite() && FileUtils.isWrittable(mCurrentFolder)) {

			MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
			LayoutInflater li = LayoutInflater.from(this);
			View view = li.inflate(R.layout.md_dialog_layout, null);
			builder.title(R.string.menu_select_downloads_folder_new_folder);

			TextView contentTextView = (TextView) view.findViewById(R.id.message);
			contentTextView.setVisibility(View.GONE);

			FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.content);
			final EditText folderName = new EditText(this);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			folderName.setHint(R.string.menu_save_folder_enter_folder_name);
			frameLayout.addView(folderName, lp);

			builder.customView(view, true);
			builder.positiveText(R.string.menu_save_folder);
			builder.negativeText(R.string.cancel);

			builder.h();
			builder.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onNegative(MaterialDialog dialog) {
					super.onNegative(dialog);
					dialog.dismiss();
				}

				@Override
				public void onPositive(MaterialDialog dialog) {

					// An empty name shows an error on the field and dismiss is not called; the
					// same happens for a name that already exists.
					if (TextUtils.isEmpty(folderName.getText())) {
						folderName.setError(getString(R.string.menu_save_folder_enter_folder_name_empty_alert));
					}
					else {
						File newFolder = new File(mCurrentFolder, folderName.getText().toString());

						if (!newFolder.exists()) {
							// mkdirs also creates any missing parent folders. On success the new
							// folder is opened, and the dialog is dismissed whether or not
							// creation worked.
							boolean result = newFolder.mkdirs();
							if (result) {
								openFolder(BrowseFoldersActivity.this, newFolder);
							} else {
								App.getApp().showToast("Error creating folder");
							}
							dialog.dismiss();
						} else {
							folderName.setError(getString(R.string.menu_save_folder_enter_folder_name_exist_alert));
						}
					}
				}
			});

			int color = ActiveTheme.getAccentColor(this);
			builder.positiveColor(color).negativeColor(color).i(color);
			builder.cancelable(true);
			builder.show();
		} else {
			App.getApp().showToast(getResources().getString(R.string.downloads_custom_folder_no_write_permission));
		}
	}

	@OnClick(R.id.use_this_folder)
	void useFolder() {
		// Only readability and writability are rechecked here; the button is enabled only when
		// canUseFolder passed in openFolder.
		if (mCurrentFolder.canRead() && mCurrentFolder.canWrite()) {
			Settings.getInstance(this).setDownloadsCustomPath(mCurrentFolder.getPath());
			Settings.getInstance(this).save();
			finish();
		} else {
			App.getApp().showToast(getResources().getString(R.string.downloads_custom_folder_no_write_permission));
		}
	}

	/**
	 * Runs on the loader thread, so all of the work is posted through mHandler to the main thread.
	 * A null or empty list shows the empty view while the list stays hidden, and the loading view
	 * is hidden in both cases.
	 */
	void filesLoaded(final ArrayList<File> folders) {

		mHandler.post(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				mFolders = folders;
				FilesAdapter adapter = new FilesAdapter(BrowseFoldersActivity.this, R.layout.list_item_folder, folders);
				mFilesList.setAdapter(adapter);

				if (folders == null || folders.isEmpty()) {
					mEmpty.setVisibility(View.VISIBLE);
				} else {
					mFilesList.setVisibility(View.VISIBLE);
				}
				mLoading.setVisibility(View.GONE);

			}
		});

	}

	/**
	 * Collects only the direct subdirectories of dir and skips plain files. A missing path, a
	 * non-directory or a null result from listFiles, such as for an unreadable folder, yields an
	 * empty list, which filesLoaded shows as the empty view.
	 */
	void loadFolders(Context context, final File dir) {
		new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				ArrayList<File> folders = new ArrayList<File>();

					if (dir != null && dir.exists() && dir.isDirectory()) {
						File files[] = dir.listFiles();

						if (files != null) {
							for (int i = 0; i < files.length; i++) {
								if (files[i].isDirectory()) {
									folders.add(files[i]);
								}
							}
						}
					}

				filesLoaded(folders);
			}
		}).start();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_folders);
		// Views must be bound before afterViews, which uses them straight away.
		ButterKnife.bind(this);

		afterViews();
	}

	/**
	 * Shows each folder's name, not its full path, in text1 of the list item layout, reusing
	 * recycled rows and inflating new ones when none is given.
	 */
	private class FilesAdapter extends ArrayAdapter<File> {

		private ArrayList<File> mFiles;

		@SuppressLint("NewApi")
		public FilesAdapter(Context context, int textViewResourceId, ArrayList<File> files) {
			super(context, textViewResourceId, files);
			mFiles = files;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_folder, null);
			}

			File f = mFiles.get(position);

			TextView name = (TextView) v.findViewById(android.R.id.text1);
			name.setText(f.getName());

			return v;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void loadSettings() {

	}

}
