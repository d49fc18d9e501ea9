/*
 * Lists the files in the episode download folder with their sizes. The screen starts with only the
 * loading view visible while a plain thread reads the folder. filesLoaded posts the result through
 * a Handler, so the adapter and visibility changes run on the main thread. Each row shows the file
 * name and a readable size and cannot be selected.
 */
package fm.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fm.player.R;
import fm.player.utils.FileUtils;
import fm.player.utils.IOHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ListDownloadedFilesActivity extends BaseActivity {

    @Bind(R.id.download_files) ListView mFilesList;
    @Bind(R.id.empty) View mEmpty;
    @Bind(R.id.loading) View mLoading;

    /**
     * Created with the activity on the main thread, so its posts run there. filesLoaded relies on
     * this because it is called from the loader thread.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_downloaded_files);
        ButterKnife.bind(this);
        afterViews();
    }

    void afterViews() {
        // The list and the empty view both start hidden; filesLoaded shows exactly one of them.
        mFilesList.setVisibility(View.GONE);
        mEmpty.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);

        loadFiles(this);
    }

    void filesLoaded(final ArrayList<File> files) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                FilesAdapter adapter = new FilesAdapter(ListDownloadedFilesActivity.this, R.layout.list_item_downloaded_file, files);
                mFilesList.setAdapter(adapter);

                // An empty result shows the empty view instead of the list; the loading view is
                // hidden in both cases.
                if(files == null || files.isEmpty()) {
                    mEmpty.setVisibility(View.VISIBLE);
                } else {
                    mFilesList.setVisibility(View.VISIBLE);
                }
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    void loadFiles(final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Starts empty, so a null path, a missing folder or a path that is not a directory
                // all end with the empty view.
                ArrayList<File> files = new ArrayList<>();
                // get all the files from a directory
                String path = IOHelper.getDownloadEpisodesPath(context);
                File fList = path != null ? new File(path) : null;
                if(fList != null && fList.exists() && fList.isDirectory()) {
                    File[] listedFiles = fList.listFiles();
                    // listFiles returns null on an I/O error, which leaves the list empty instead
                    // of throwing.
                    if(listedFiles != null) {
                        files.addAll(Arrays.asList(listedFiles));
                    }
                }

                // Called on the loader thread; filesLoaded itself moves the UI work to the main
                // thread.
                filesLoaded(files);
            }
        }).start();
    }

    private class FilesAdapter extends ArrayAdapter<File>{

        private ArrayList<File> mFiles;

        public FilesAdapter(Context context, int textViewResourceId, ArrayList<File> files) {
            super(context, textViewResourceId, files);
            mFiles = files;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                // Inflates a new row only when no view is recycled. A recycled row is reused and
                // gets new text below.
                LayoutInflater vi = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_downloaded_file, null);
            }

            File o = mFiles.get(position);
            TextView title = (TextView) v.findViewById(android.R.id.text1);
            TextView size = (TextView) v.findViewById(android.R.id.text2);
            title.setText(o.getName());
            // File.length() gives the size in bytes and returns 0 for a file deleted after
            // listing.
            size.setText(FileUtils.humanReadableByteCount(o.length()));

            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row reports itself disabled, so tapping a file does nothing.
            return false;
        }
    }
}
