/*
 * Import screen that offers two routes, a typed RSS feed URL or a feed file found on device
 * storage, and both open `ImportYourFeedsActivity` with intent extras. File discovery is driven by
 * `ImportPresenter`, which calls back through `ImportView` to switch the screen between three
 * states. Those states are a "search files" button, a loading indicator and the file list, each
 * shown by toggling visibility of `mSearchFilesContainer`, `mLoading` and `mListContainer`. Views
 * must be bound in `onCreate` before `afterViews` registers this activity with the presenter.
 */
package fm.player.importing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.player.App;
import fm.player.R;
import fm.player.permissions.PermissionUtil;
import fm.player.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class ImportActivity extends BaseActivity<ImportPresenter> implements ImportView {

    private static final String TAG = ImportActivity.class.getSimpleName();

    @Bind(android.R.id.list)
    ListView mFilesList;
    @Bind(android.R.id.empty)
    View mEmpty;
    @Bind(R.id.progressContainer)
    View mLoading;
    @Bind(R.id.listContainer)
    View mListContainer;
    @Bind(R.id.til_rss_feed_url)
    TextInputLayout mTilRssFeedUrl;
    @Bind(R.id.rss_feed_url)
    EditText mRssFeedUrl;

    @Bind(R.id.search_files_container)
    View mSearchFilesContainer;
    private FilesAdapter mAdapter;

    /**
     * Runs after ButterKnife binding, because every field used here is null until then.
     */
    void afterViews() {
        getPresenter().setView(this);

        mFilesList.setEmptyView(mEmpty);
        mFilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // `mAdapter` is only assigned in `filesLoaded`, so rows (and therefore clicks)
                // exist only after the presenter has delivered files; the position indexes the
                // same list the adapter displays.
                File file = mAdapter.mFiles.get(position);

                Intent intent = new Intent(ImportActivity.this, ImportYourFeedsActivity.class);
                intent.putExtra("fm.player.EXTRAS_ARG_IMPORT_FEED_FILE_PATH", file.getAbsolutePath());
                startActivity(intent);
            }
        });
    }

    @Override
    protected ImportPresenter createPresenter() {
        // Reuses the object retained by the previous activity instance across a configuration
        // change, so a running file search survives rotation; otherwise a fresh presenter is
        // created.
        if (getLastCustomNonConfigurationInstance() != null) {
            return (ImportPresenter) getLastCustomNonConfigurationInstance();
        } else {
            return new ImportPresenter();
        }
    }

    @Override
    public void filesLoaded(ArrayList<File> files) {
        // Create an array adapter to show the files
        mAdapter = new FilesAdapter(this, R.layout.list_item_import_feed_file, files);
        // Because `afterViews` set `mEmpty` as the empty view, an empty result list shows `mEmpty`
        // instead of blank rows.
        mFilesList.setAdapter(mAdapter);

        mLoading.setVisibility(View.GONE);
        mListContainer.setVisibility(View.VISIBLE);
        mSearchFilesContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        // Must precede `afterViews`, which dereferences the bound fields.
        ButterKnife.bind(this);
        afterViews();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the base class tears down the activity.
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper returns true when it consumed the storage-permission result for the
        // presenter; any other request falls through to the default handling.
        if (!PermissionUtil.onReadExternalStorageActivityRequestPermissionsResult(getPresenter(), requestCode, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        getPresenter().onStop();
    }

    @Override
    public void onStorageNotMounted() {
        App.getApp().showToast(getResources().getString(R.string.import_storage_not_mounted));
    }

    @OnClick(R.id.search_feed_url)
    void searchFeedUrl() {
        String url = mRssFeedUrl.getText().toString();
        boolean isValidUrl = !TextUtils.isEmpty(url);
        if (!(url.startsWith("http://") || url.startsWith("https://"))){
            url = "http://" + url;
        }
        isValidUrl = isValidUrl && Patterns.WEB_URL.matcher(url).matches();

        if (isValidUrl) {
            Intent intent = new Intent(this, ImportYourFeedsActivity.class);
            intent.setAction("fm.player.EXTRAS_ACTION_IMPORT_RSS_FEED_URL");
            intent.putExtra("fm.player.EXTRAS_RSS_FEED_URL_VALUE", url);
            startActivity(intent);
        } else {
            // The error is shown on the `TextInputLayout` wrapper; nothing in this class clears it
            // on a later valid submission.
            mTilRssFeedUrl.setError(getString(R.string.import_feed_url_invalid_url));
        }
    }

    @OnClick(R.id.search_files)
    void searchOpmlFiles() {
        // The presenter reports progress back through `showLoadingFiles` and `filesLoaded` (or
        // `showLoadFilesButton` / `onStorageNotMounted`).
        getPresenter().loadFiles();
    }

    @Override
    public void showLoadFilesButton() {
        mSearchFilesContainer.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mListContainer.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingFiles() {
        mLoading.setVisibility(View.VISIBLE);
        mListContainer.setVisibility(View.GONE);
        mSearchFilesContainer.setVisibility(View.GONE);
    }

    //create a custom ArrayAdapter class to provide the list data
    private class FilesAdapter extends ArrayAdapter<File> {

        /**
         * Same list instance passed to `super`, kept so both `getView` and the activity's
         * item-click listener can read files by position.
         */
        private ArrayList<File> mFiles;

        public FilesAdapter(Context context, int textViewResourceId, ArrayList<File> files) {
            super(context, textViewResourceId, files);
            mFiles = files;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null) {
                // Rows are inflated with no parent only when there is no recycled view to reuse;
                // the row layout must contain `android.R.id.text1`, which receives the file name.
                LayoutInflater vi2 = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi2.inflate(R.layout.list_item_import_feed_file, null);
            }

            File file = mFiles.get(position);
            TextView tt = (TextView) vi.findViewById(android.R.id.text1);
            tt.setText(file.getName());

            return vi;
        }
    }
}
