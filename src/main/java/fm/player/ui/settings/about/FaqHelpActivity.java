/*
 * Shows the FAQ in a WebActivity, choosing between a localised copy saved in the app's files
 * directory and the page bundled in assets. start builds the launch intent with a title and that
 * page URL. onCreate then starts a background download when the language is not English and no
 * cached file exists. The menu can expand or collapse all answers through JavaScript calls into
 * the page, refresh the FAQ, or report a problem. DownloadFAQ fetches the content off the main
 * thread and passes a non-null result to the web view.
 */
package fm.player.ui.settings.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import fm.player.R;
import fm.player.common.LocaleHelper;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.ui.WebActivity;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.ParallelAsyncTask;

import java.io.File;

public class FaqHelpActivity extends WebActivity {
    public static final String KEY_DOWNLOAD_FAQ = "KEY_DOWNLOAD_FAQ";

    public static final String KEY_HTML_FILE_URL = "htmlFileUrl";

    private static final String HTML_FILE_URL = "file:///android_asset/docs/index.html";

    private static final String LOCAL_FILE_URL_PREFIX = "file://";

    /**
     * Records whether showAll was last sent to the page; it only decides which of the two menu
     * items is visible.
     */
    private boolean isShowAll;

    private static String getLocalisedFAQUrl(Context context) {
        String lang = LocaleHelper.getLanguage();
        // Language "in" is rewritten to "id", so that case looks up "id_index.html".
        if ("in".equals(lang)) lang = "id";
        String fileName = lang.toLowerCase() + "_" + "index.html";

        File faqFile = new File(context.getFilesDir(), fileName);
        if (faqFile.exists()) {
            Alog.v("", "loading FAQ from cache: " + faqFile.getAbsolutePath());
            return LOCAL_FILE_URL_PREFIX + faqFile.getAbsolutePath();
        } else {
            Alog.v("", "loading FAQ from app!");
            return HTML_FILE_URL;
        }
    }

    public static void start(Context context) {
        String title = context.getResources().getString(R.string.menu_help_faq);

        Intent intent = new Intent(context, FaqHelpActivity.class);
        intent.putExtra("titleText", title);
        // The URL is resolved when start runs, so a file cached after this call is only picked up
        // on a later launch.
        intent.putExtra(KEY_HTML_FILE_URL, getLocalisedFAQUrl(context));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String language = LocaleHelper.getLanguage();
        // A match with HTML_FILE_URL means no cached localised file exists yet. English never
        // starts a download here.
        if (!language.equals("en") && HTML_FILE_URL.equals(getLocalisedFAQUrl(this))) {
            // The application context is handed over, but as an inner class the task still refers
            // to this activity for loadToWebView.
            DownloadFAQ downloadFAQ = new DownloadFAQ(getApplicationContext());
            downloadFAQ.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.faq_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem showAll = menu.findItem(R.id.show_all_answers);
        MenuItem hideAll = menu.findItem(R.id.hide_all_answers);
        showAll.setVisible(!isShowAll);
        // Hide all is visible exactly when show all is not, so exactly one of the two is offered.
        hideAll.setVisible(!showAll.isVisible());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.show_all_answers:
                // A javascript: URL runs showAll in the currently loaded page, so this only works
                // if that page defines the function.
                webView.loadUrl("javascript:showAll()");
                isShowAll = true;
                return true;
            case R.id.hide_all_answers:
                webView.loadUrl("javascript:hideAll()");
                isShowAll = false;
                return true;
            case R.id.update_faq: {
                // Unlike onCreate, this refresh runs for any language, English included, and also
                // when a cached file already exists.
                DownloadFAQ downloadFAQ = new DownloadFAQ(getApplicationContext());
                downloadFAQ.execute();
                return true;
            }
            case R.id.report_problem:
                startActivity(ReportProblemActivity.newIntent(this));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadToWebView(String data) {
        // The downloaded string is passed to loadUrl as it is.
        webView.loadUrl(data);
    }

    private class DownloadFAQ extends ParallelAsyncTask<String, Void, String> {

        private static final String TAG = "DownloadFAQ";

        private Context mContext;

        public DownloadFAQ(Context context) {
            // Only the application context is kept, so the background task does not hold the
            // activity's context while it runs.
            mContext = context.getApplicationContext();
        }

        @Override
        protected String doInBackground(String... params) {
            // When network use is not allowed, the task returns null, and onPostExecute then
            // leaves the current page unchanged.
            if (DeviceAndNetworkUtils.canRunNetworkOperation(mContext, false)) {
                Alog.v(TAG, "doInBackground: ");
                return new PlayerFmApiImpl(mContext).downloadFAQ(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            if (data != null) {
                loadToWebView(data);
            }
        }
    }
}
