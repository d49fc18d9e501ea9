/*
 * Shows a dialog listing the links of one episode or one series (Player FM page, raw audio file,
 * episode and series homepages, RSS feed, episode and series images), each with buttons to open,
 * copy, share or download it. A factory method packs the values into the arguments Bundle.
 * onCreate reads them back into fields through parseArguments and asks the host activity to warm
 * up custom tabs. onCreateDialog then inflates the layout, binds the views and runs setupViews,
 * which hides sections whose URL is missing or duplicated. The action methods, wired to buttons by
 * the binder, read the same fields. Links open in a Chrome custom tab when possible and otherwise
 * in the browser.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.chromecustomtabs.CustomTabsHelper;
import fm.player.permissions.PermissionUtil;
import fm.player.ui.EpisodeDetailActivity;
import fm.player.ui.SeriesDetailActivity;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.FileUtils;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the support-library DialogFragment. The view fields below are package-private because
 * the binder assigns them directly, and they are null until onCreateDialog has bound the layout.
 */
public class LinksDialogFragment extends DialogFragment {
    private static final String TAG = "LinksDialogFragment";

    /**
     * Header views. The container takes the series colour, the title names episode or series
     * links, and the subtitle shows the matching title or is hidden.
     */
    @Bind(R.id.dialog_title_container)
    RelativeLayout dialogTitleContainer;
    @Bind(R.id.dialog_subtitle)
    TextView dialogSubtitle;
    @Bind(R.id.dialog_title)
    TextView dialogTitle;
    @Bind(R.id.close_dialog_button)
    TextView closeDialogButton;

    /**
     * Player FM section, filled from the episode's Player FM link or, failing that, from the
     * series share URL.
     */
    @Bind(R.id.playerFM_link_section_title)
    TextView playerFMSectionTitle;
    @Bind(R.id.playerFM_link_section_link)
    TextView playerFMSectionLink;
    @Bind(R.id.playerFM_link_section_buttons)
    LinearLayout playerFMSectionButtons;

    /**
     * Raw episode file section, shown when a raw file link was supplied.
     */
    @Bind(R.id.raw_episode_file_link_section_title)
    TextView rawEpisodeFileSectionTitle;
    @Bind(R.id.raw_episode_file_link_section_link)
    TextView rawEpisodeFileSectionLink;
    @Bind(R.id.raw_episode_file_link_section_buttons)
    LinearLayout rawEpisodeFileSectionButtons;

    /**
     * Episode homepage section, hidden when its URL is missing or repeats another shown link.
     */
    @Bind(R.id.episode_homepage_section_title)
    TextView episodeHomepageSectionTitle;
    @Bind(R.id.episode_homepage_section_link)
    TextView episodeHomepageSectionLink;
    @Bind(R.id.episode_homepage_section_buttons)
    LinearLayout episodeHomepageSectionButtons;

    /**
     * Series homepage section, whose title text depends on the launch screen.
     */
    @Bind(R.id.series_homepage_section_title)
    TextView seriesHomepageSectionTitle;
    @Bind(R.id.series_homepage_section_link)
    TextView seriesHomepageSectionLink;
    @Bind(R.id.series_homepage_section_buttons)
    LinearLayout seriesHomepageSectionButtons;

    /**
     * Series RSS feed section, the only section besides the raw file section with a working
     * download click.
     */
    @Bind(R.id.series_RSS_feed_section_title)
    TextView seriesRSSFeedSectionTitle;
    @Bind(R.id.series_RSS_feed_section_link)
    TextView seriesRSSFeedSectionLink;
    @Bind(R.id.series_RSS_feed_section_buttons)
    LinearLayout seriesRSSFeedSectionButtons;

    /**
     * Episode image section, shown for an "http" URL that differs from the series image.
     */
    @Bind(R.id.episode_image_section_title)
    TextView episodeImageSectionTitle;
    @Bind(R.id.episode_image_section_link)
    TextView episodeImageSectionLink;
    @Bind(R.id.episode_image_section_buttons)
    LinearLayout episodeImageSectionButtons;

    /**
     * Series image section, shown for a non-null URL that starts with "http".
     */
    @Bind(R.id.series_image_section_title)
    TextView seriesImageSectionTitle;
    @Bind(R.id.series_image_section_link)
    TextView seriesImageSectionLink;
    @Bind(R.id.series_image_section_buttons)
    LinearLayout seriesImageSectionButtons;

    /**
     * Content root of the dialog layout, bound so that the empty click handler can be attached to
     * it.
     */
    @Bind(R.id.dialog_layout)
    LinearLayout dialogContent;

    /**
     * Share-at-time row and its divider. setupViews sets both to GONE unconditionally.
     */
    @Bind(R.id.share_episode)
    LinearLayout mShareEpisode;
    @Bind(R.id.share_episode_divider)
    View mShareEpisodeDivider;

    // params to the dialog
    private static final String EPISODE_URL_KEY = "EPISODE_URL_KEY";
    /**
     * newInstanceEpisodeDetail sets every key here except SERIES_SHARE_URL_KEY.
     * newInstanceSeriesDetail sets only six series keys plus the launch flag, so parseArguments
     * reads null, false or the default for the rest.
     */
    private static final String EPISODE_PLAYER_FM_LINK_KEY = "EPISODE_PLAYER_FM_LINK_KEY";
    private static final String EPISODE_RAW_FILE_LINK_KEY = "EPISODE_RAW_FILE_LINK_KEY";
    private static final String EPISODE_HOME_KEY = "EPISODE_HOME_KEY";
    private static final String EPISODE_IS_DOWNLOADED_KEY = "EPISODE_IS_DOWNLOADED_KEY";
    private static final String EPISODE_LOCAL_URL_KEY = "EPISODE_LOCAL_URL_KEY";
    private static final String SERIES_SHARE_URL_KEY = "SERIES_SHARE_URL_KEY";
    private static final String SERIES_HOME_KEY = "SERIES_HOME_KEY";
    private static final String SERIES_RSS_FEED_URL_KEY = "SERIES_RSS_FEED_URL_KEY";
    private static final String EPISODE_TITLE_KEY = "EPISODE_TITLE_KEY";
    private static final String SERIES_TITLE_KEY = "SERIES_TITLE_KEY";
    private static final String EPISODE_ID_KEY = "EPISODE_ID_KEY";
    private static final String EPISODE_IMAGE_URL_KEY = "EPISODE_IMAGE_URL_KEY";
    private static final String SERIES_IMAGE_URL_KEY = "SERIES_IMAGE_URL_KEY";
    private static final String SERIES_COLOR_KEY = "SERIES_COLOR_KEY";
    private static final String IS_LAUNCHED_FROM_EPISODE_DETAIL_SCREEN_KEY = "IS_LAUNCHED_FROM_EPISODE_DETAIL_SCREEN_KEY";

    /**
     * Copies of the arguments, filled once by parseArguments. Each string stays null when its key
     * was not supplied, and every setup step and action method checks for that null.
     */
    private String mEpisodeUrl;
    private String mEpisodePlayerFMShareLink;
    private String mEpisodeRawFileLink;
    private String mEpisodeHomeURL;
    private String mEpisodeTitle;
    private String mSeriesShareURL;
    private String mSeriesHomnepageURL;
    private String mSeriesTitle;
    /**
     * When true, the raw-file download copies the file at mLocalUrl (if it is non-empty) instead
     * of fetching mEpisodeUrl again.
     */
    private boolean mIsDownloaded;
    private String mLocalUrl;
    private String mSeriesRSSFeedURL;
    private String mEpisodeId;
    private String mEpisodeImageUrl;
    private String mSeriesImageUrl;
    /**
     * Chooses the episode or series header texts, and changes which title the series homepage
     * section gets.
     */
    private boolean isLaunchedFromEpisodeDetailScreen;
    /**
     * A value of -1 means no colour was given, in which case setupViews leaves the header
     * background as the layout defines it.
     */
    private int mSeriesColor;
    /**
     * Set in onCreate from the API level. openLink clears it after a custom-tab launch throws, and
     * after that every link opens straight in the browser for the rest of this fragment's life.
     */
    private boolean isChromeCustomTabsSupported;

    /**
     * Saves a file into the public Downloads directory, or does nothing when url is null. With
     * copyFile set and a non-empty localUrl, it copies that local file on a background task.
     * Otherwise it queues a DownloadManager request for url. The storage-state and permission
     * checks come first; each shows a toast and stops when it fails.
     */
    private void downloadMP3ToFilesystem(String url, String localUrl, String episodeTitle, boolean copyFile) {
        if (url != null) {
            // Unwritable external storage, for example when it is not mounted, ends here with a
            // long toast and no download.
            if (!DeviceAndNetworkUtils.isExternalStorageWriteable()) {
                Toast.makeText(getActivity(), R.string.alert_sd_not_mouned, Toast.LENGTH_LONG).show();
            } else if (!PermissionUtil.hasWriteExternalStoragePermission(getActivity())) {
                // The permission request does not resume the download. The download is skipped
                // now, and the user must tap the button again after granting permission.
                PermissionUtil.requestWriteExternalStoragePermission(getActivity());
                Toast.makeText(getActivity(), R.string.download_external_storage_missing_permission, Toast.LENGTH_LONG).show();
            } else {
                final Uri source = Uri.parse(url);
                // Both branches write into the same public Downloads directory. It is created if
                // missing; the result of mkdirs is not checked.
                final File destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                // The saved file is named after the URL's last path segment: a URL ending in
                // /show/ep42.mp3 is saved as ep42.mp3. A URL with no path segment yields null, and
                // nothing happens, with no message.
                String name = source.getLastPathSegment();
                if (name != null) {
                    // Both conditions must hold to copy. A downloaded episode whose local URL is
                    // null or empty falls through to a fresh DownloadManager download of url.
                    if (copyFile && !TextUtils.isEmpty(localUrl)) {
                        // Final copies let the anonymous task below read these values.
                        final String localFinalUrl = localUrl;
                        final String finalName = name;
                        new ParallelAsyncTask<Void, Void, Void>() {
                            // Assigned in doInBackground and read in onPostExecute, which runs
                            // after the background work has finished.
                            File dest;

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Renames the worker thread, which makes this copy easy to spot in
                                // thread dumps.
                                Thread.currentThread().setName("EpisodeDetailFragment copyp3");
                                File src = new File(Uri.parse(localFinalUrl).getPath());
                                dest = new File(destDir, finalName);
                                try {
                                    // An IOException is only printed. onPostExecute still runs and
                                    // scans the destination even if the copy failed partway.
                                    FileUtils.copy(src, dest);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // The fragment may have been detached while the copy ran, so the
                                // scan is skipped when there is no activity to supply a context.
                                if (getActivity() != null) {
                                    // Asks the media scanner to index both the Downloads directory
                                    // and the new file, so the copy shows up in media apps.
                                    MediaScannerConnection.scanFile(getActivity(), new String[]{destDir.getPath(), dest.getPath()}, null, null);
                                }
                            }
                        }.execute();

                        // This toast appears as soon as the copy task starts, not when it
                        // finishes.
                        Toast.makeText(getActivity(), getResources().getString(R.string.alert_download_to_filesystem), Toast.LENGTH_LONG).show();

                    } else {

                        // The request uses the episode or feed title as its description, is shown
                        // in the system downloads list, and is not allowed over roaming.
                        DownloadManager.Request request = new DownloadManager.Request(source);
                        request.setAllowedOverRoaming(false);
                        request.setDescription(episodeTitle);
                        request.setVisibleInDownloadsUi(true);

                        // Builds a file: URI for Downloads/name, matching the copy branch's
                        // destination.
                        Uri destUri = Uri.fromFile(destDir).buildUpon()
                                .appendPath(name)
                                .build();
                        request.setDestinationUri(destUri);

                        // allowScanningByMediaScanner is called only on HONEYCOMB and later.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            request.allowScanningByMediaScanner();
                        }

                        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                        // enqueue throws IllegalArgumentException when the system download manager
                        // cannot take the request. That case becomes a toast instead of a crash.
                        try {
                            dm.enqueue(request);
                            Toast.makeText(getActivity(), getResources().getString(R.string.links_dialog_downloading), Toast.LENGTH_SHORT).show();
                        } catch (IllegalArgumentException e) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.download_default_download_manager_disabled), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    // Empty constructor required for DialogFragment
    public LinksDialogFragment() {
    }

    /**
     * Creates the dialog with no arguments. onCreate then skips parseArguments, so every URL and
     * title stays null, the series header texts are used, and setupViews hides every link section
     * and the subtitle.
     */
    public static LinksDialogFragment newInstance() {

        LinksDialogFragment frag = new LinksDialogFragment();
        return frag;
    }

    /**
     * Builds the episode-screen variant. The launch flag is stored as true, which selects the
     * episode title and the episode subtitle. No series share URL is stored, so the Player FM
     * section can show only the episode link.
     */
    public static LinksDialogFragment newInstanceEpisodeDetail(
            String episodeUrl,
            String episodePlayerFMShareLink,
            String episodeRawFileLink,
            String episodeHomeUrl,
            String episodeTitle,
            String seriesTitle,
            boolean isDownloaded,
            String localUrl,
            String seriesHomeUrl,
            String seriesRSSFeedUrl,
            String episodeId,
            int seriesColor,
            String seriesImageUrl,
            String epsiodeImageUrl
    ) {

        Bundle args = new Bundle();
        args.putString(EPISODE_URL_KEY, episodeUrl);
        args.putString(EPISODE_PLAYER_FM_LINK_KEY, episodePlayerFMShareLink);
        args.putString(EPISODE_RAW_FILE_LINK_KEY, episodeRawFileLink);
        args.putString(EPISODE_HOME_KEY, episodeHomeUrl);
        args.putString(EPISODE_TITLE_KEY, episodeTitle);
        args.putString(SERIES_TITLE_KEY, seriesTitle);
        args.putBoolean(EPISODE_IS_DOWNLOADED_KEY, isDownloaded);
        args.putString(EPISODE_LOCAL_URL_KEY, localUrl);
        args.putString(SERIES_HOME_KEY, seriesHomeUrl);
        args.putString(SERIES_RSS_FEED_URL_KEY, seriesRSSFeedUrl);
        args.putString(EPISODE_ID_KEY, episodeId);
        args.putInt(SERIES_COLOR_KEY, seriesColor);
        args.putString(SERIES_IMAGE_URL_KEY, seriesImageUrl);
        args.putString(EPISODE_IMAGE_URL_KEY, epsiodeImageUrl);
        args.putBoolean(IS_LAUNCHED_FROM_EPISODE_DETAIL_SCREEN_KEY, true);

        LinksDialogFragment frag = new LinksDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Builds the series-screen variant with the launch flag false. No episode keys are set, so
     * only the Player FM (series share URL), series homepage, RSS feed and series image sections
     * can appear.
     */
    public static LinksDialogFragment newInstanceSeriesDetail(
            String seriesShareUrl,
            String seriesTitle,
            String seriesHomeUrl,
            String seriesRSSFeedUrl,
            int seriesColor,
            String seriesImageUrl
    ) {

        Bundle args = new Bundle();
        args.putString(SERIES_SHARE_URL_KEY, seriesShareUrl);
        args.putString(SERIES_TITLE_KEY, seriesTitle);
        args.putString(SERIES_HOME_KEY, seriesHomeUrl);
        args.putString(SERIES_RSS_FEED_URL_KEY, seriesRSSFeedUrl);
        args.putInt(SERIES_COLOR_KEY, seriesColor);
        args.putString(SERIES_IMAGE_URL_KEY, seriesImageUrl);
        args.putBoolean(IS_LAUNCHED_FROM_EPISODE_DETAIL_SCREEN_KEY, false);

        LinksDialogFragment frag = new LinksDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Reads the arguments here, before onCreateDialog runs, because setupViews and every action
     * depend on the fields. Custom tabs are attempted only from JELLY_BEAN onward.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            parseArguments(args);
        }

        isChromeCustomTabsSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The order of steps matters: inflate the layout with no parent, bind the fields, fill them in
     * setupViews, and only then hand the layout to the builder. wrapInScrollView is false, so the
     * layout supplies its own scrolling if any.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_links, null);
        // Must come before setupViews. Every field setupViews touches is null until this call
        // assigns it.
        ButterKnife.bind(this, layout);
        setupViews();

        builder.customView(layout, false);
        MaterialDialog dialog = builder.build();

        // The listeners below are attached only when the dialog has a window.
        if (dialog.getWindow() != null) {
            // This listener runs for touches that no child view consumed, such as taps on the area
            // around the content. Any such event, including the first ACTION_DOWN, dismisses the
            // dialog. Returning true consumes it.
            dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Alog.v(TAG, "onTouch: Decor");
                    dismiss();
                    return true;
                }
            });
            // Attaches a listener that only logs the click.
            dialog.f().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Alog.v(TAG, "onClick: View click");
                }
            });
        }
        return dialog;
    }

    /**
     * label becomes the clip description label and url the plain-text content. A short toast
     * confirms the copy. It needs an attached activity for both services.
     */
    private void copyToClipboard(String label, String url) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, url);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.alert_link_copied), Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing for a null url. It tries a custom tab first and, if that throws, clears
     * isChromeCustomTabsSupported so that the second check below opens the same url in the browser
     * during this same call.
     */
    private void openLink(String url) {

        if (url != null) {
            // try to launch chrome custom tab
            if (isChromeCustomTabsSupported) {
                try {
                    // Passes the series colour and episode id along with the url. Any exception
                    // from the launch is caught and logged rather than propagated.
                    CustomTabsHelper.launchUrlInChromeCustomTabs(getActivity(), url, mSeriesColor, mEpisodeId, true);
                } catch (Exception e) {
                    Alog.e(TAG, "launchUrlInChromeCustomTabs exception", e);
                    isChromeCustomTabsSupported = false;
                }
            }

            // open link in default browser as a fallback
            if (!isChromeCustomTabsSupported) {
                ShareUtils.openInBrowser(getActivity(), url);
            }
        }

    }

    /**
     * The getString defaults of null and the getInt default of -1 are what setupViews tests for.
     * The warm-up call comes last because it reads the two homepage URLs set just above.
     */
    private void parseArguments(Bundle args) {
        mEpisodeId = args.getString(LinksDialogFragment.EPISODE_ID_KEY, null);
        mEpisodeUrl = args.getString(LinksDialogFragment.EPISODE_URL_KEY, null);
        mEpisodePlayerFMShareLink = args.getString(LinksDialogFragment.EPISODE_PLAYER_FM_LINK_KEY, null);
        mEpisodeRawFileLink = args.getString(LinksDialogFragment.EPISODE_RAW_FILE_LINK_KEY, null);
        mEpisodeHomeURL = args.getString(LinksDialogFragment.EPISODE_HOME_KEY, null);
        mEpisodeTitle = args.getString(LinksDialogFragment.EPISODE_TITLE_KEY, null);
        mIsDownloaded = args.getBoolean(LinksDialogFragment.EPISODE_IS_DOWNLOADED_KEY, false);
        mLocalUrl = args.getString(LinksDialogFragment.EPISODE_LOCAL_URL_KEY, null);
        mSeriesShareURL = args.getString(LinksDialogFragment.SERIES_SHARE_URL_KEY, null);
        mSeriesTitle = args.getString(LinksDialogFragment.SERIES_TITLE_KEY, null);
        mSeriesHomnepageURL = args.getString(LinksDialogFragment.SERIES_HOME_KEY, null);
        mSeriesRSSFeedURL = args.getString(LinksDialogFragment.SERIES_RSS_FEED_URL_KEY, null);
        mSeriesColor = args.getInt(LinksDialogFragment.SERIES_COLOR_KEY, -1);
        mSeriesImageUrl = args.getString(LinksDialogFragment.SERIES_IMAGE_URL_KEY, null);
        mEpisodeImageUrl = args.getString(LinksDialogFragment.EPISODE_IMAGE_URL_KEY, null);
        isLaunchedFromEpisodeDetailScreen = args.getBoolean(LinksDialogFragment.IS_LAUNCHED_FROM_EPISODE_DETAIL_SCREEN_KEY, false);

        setMayLaunchEpisodeAndSeriesHomepageUrl();
    }

    /**
     * Only when the host is EpisodeDetailActivity or SeriesDetailActivity, and its
     * warmUpCustomTabs returns true, are the homepage URLs registered as likely launches. The list
     * holds zero to two entries: a series dialog has no episode homepage, so at most the series
     * homepage is passed.
     */
    private void setMayLaunchEpisodeAndSeriesHomepageUrl() {
        boolean mayLaunchResult = false;
        if (getActivity() instanceof EpisodeDetailActivity) {
            mayLaunchResult = ((EpisodeDetailActivity) getActivity()).warmUpCustomTabs();
        } else if (getActivity() instanceof SeriesDetailActivity) {
            mayLaunchResult = ((SeriesDetailActivity) getActivity()).warmUpCustomTabs();
        }
        if (mayLaunchResult) {
            List<String> urls = new ArrayList<>(2);
            if (mEpisodeHomeURL != null) {
                urls.add(mEpisodeHomeURL);
            }
            if (mSeriesHomnepageURL != null) {
                urls.add(mSeriesHomnepageURL);
            }
            CustomTabsHelper.setChromeTabMayLaunchUrls(getActivity(), urls);
        }
    }

    /**
     * Runs once per dialog build, after binding. It fills the header, then decides for each
     * section in turn whether to show its URL or hide its title, link and buttons together.
     */
    private void setupViews() {
        Resources res = getResources();

        TypedValue bgValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.themedBackgroundColor, bgValue, true);
        int bgColor = bgValue.data;

        String episodeDialogTitle = res.getString(R.string.links_dialog_title_episode);
        String seriesDialogTitle = res.getString(R.string.links_dialog_title_series);

        // isLaunchedFromEpisodeDetailScreen is true only for newInstanceEpisodeDetail, so the
        // other two factories get the series title.
        dialogTitle.setText(isLaunchedFromEpisodeDetailScreen ? episodeDialogTitle : seriesDialogTitle);

        // hide the episode sharing button
        mShareEpisode.setVisibility(View.GONE);
        mShareEpisodeDivider.setVisibility(View.GONE);

        // The subtitle follows the same launch flag. If the chosen title is null, the subtitle is
        // hidden, and 20dp of top and bottom padding, converted to pixels, keeps the header
        // height.
        if (isLaunchedFromEpisodeDetailScreen) {
            if (mEpisodeTitle != null) {
                dialogSubtitle.setText(mEpisodeTitle);
            } else {
                dialogSubtitle.setVisibility(View.GONE);
                int padding = UiUtils.dpToPx(getContext(), 20);
                dialogTitle.setPadding(0, padding, 0, padding);
            }
        } else {
            if (mSeriesTitle != null) {
                dialogSubtitle.setText(mSeriesTitle);
            } else {
                dialogSubtitle.setVisibility(View.GONE);
                int padding = UiUtils.dpToPx(getContext(), 20);
                dialogTitle.setPadding(0, padding, 0, padding);
            }
        }

        // mSeriesColor is -1 when the key was not given, and the header then keeps the colour the
        // layout defines.
        if (mSeriesColor != -1) {
            dialogTitleContainer.setBackgroundColor(mSeriesColor);
        }

        // Player FM link
        if (mEpisodePlayerFMShareLink == null && mSeriesShareURL == null) {
            playerFMSectionTitle.setVisibility(View.GONE);
            playerFMSectionLink.setVisibility(View.GONE);
            playerFMSectionButtons.setVisibility(View.GONE);
        } else {
            // The episode's Player FM link takes precedence. The series share URL is shown only
            // when the episode link is null.
            if (mEpisodePlayerFMShareLink != null) {
                playerFMSectionLink.setText(mEpisodePlayerFMShareLink);
            } else {
                playerFMSectionLink.setText(mSeriesShareURL);
            }
        }

        // raw file link
        if (mEpisodeRawFileLink != null) {
            // The raw file section shows mEpisodeRawFileLink. Its view, copy, share and download
            // handlers read mEpisodeUrl.
            rawEpisodeFileSectionLink.setText(mEpisodeRawFileLink);
        } else {
            rawEpisodeFileSectionTitle.setVisibility(View.GONE);
            rawEpisodeFileSectionLink.setVisibility(View.GONE);
            rawEpisodeFileSectionButtons.setVisibility(View.GONE);
        }

        // if episode has home url and that home url is equal to raw_file_url, series_home_url or series_rss_url 
        // then hide episode home url
        if (mEpisodeHomeURL != null) {
            // Example: an episode homepage equal to the RSS feed URL is hidden here and appears
            // only under the RSS section. Each equality test first checks that the other URL is
            // non-null.
            if ((mEpisodeRawFileLink != null && mEpisodeRawFileLink.equals(mEpisodeHomeURL)) ||
                    (mSeriesHomnepageURL != null && mSeriesHomnepageURL.equals(mEpisodeHomeURL)) ||
                    (mSeriesRSSFeedURL != null && mSeriesRSSFeedURL.equals(mEpisodeHomeURL))) {
                episodeHomepageSectionTitle.setVisibility(View.GONE);
                episodeHomepageSectionLink.setVisibility(View.GONE);
                episodeHomepageSectionButtons.setVisibility(View.GONE);
            } else {
                episodeHomepageSectionLink.setText(mEpisodeHomeURL);
            }
        } else {
            episodeHomepageSectionTitle.setVisibility(View.GONE);
            episodeHomepageSectionLink.setVisibility(View.GONE);
            episodeHomepageSectionButtons.setVisibility(View.GONE);
        }

        // if series has home url then set it as text
        if (mSeriesHomnepageURL != null) {
            // The series homepage is shown whenever it is non-null, whatever the episode homepage
            // is.
            seriesHomepageSectionLink.setText(mSeriesHomnepageURL);

            // set title according to where this dialog is called from 
            String s = res.getString(R.string.series_homepage_section_title);
            String ss = res.getString(R.string.series_homepage_section_title_series_dialog);

            // if the episode home url is also raw_file_url, series_home_url or series_rss_url
            // then use the series dialog title
            if ((mEpisodeRawFileLink != null && mEpisodeRawFileLink.equals(mEpisodeHomeURL)) ||
                    (mSeriesHomnepageURL != null && mSeriesHomnepageURL.equals(mEpisodeHomeURL)) ||
                    (mSeriesRSSFeedURL != null && mSeriesRSSFeedURL.equals(mEpisodeHomeURL))) {
                seriesHomepageSectionTitle.setText(ss);

            } else {
                // episode detail uses the series homepage title, series detail the series dialog title
                if (isLaunchedFromEpisodeDetailScreen) {
                    seriesHomepageSectionTitle.setText(s);

                } else {
                    seriesHomepageSectionTitle.setText(ss);
                }
            }
        } else {
            seriesHomepageSectionTitle.setVisibility(View.GONE);
            seriesHomepageSectionLink.setVisibility(View.GONE);
            seriesHomepageSectionButtons.setVisibility(View.GONE);
        }

        // set Series RSS url
        if (mSeriesRSSFeedURL != null) {
            seriesRSSFeedSectionLink.setText(mSeriesRSSFeedURL);
        } else {
            seriesRSSFeedSectionTitle.setVisibility(View.GONE);
            seriesRSSFeedSectionLink.setVisibility(View.GONE);
            seriesRSSFeedSectionButtons.setVisibility(View.GONE);
        }

        // if episode has image url and it is not the same as series image url and it starts with http then show it
        if (mEpisodeImageUrl != null && !mEpisodeImageUrl.equals(mSeriesImageUrl) && mEpisodeImageUrl.startsWith("http")) {
            episodeImageSectionLink.setText(mEpisodeImageUrl);
        } else {
            episodeImageSectionTitle.setVisibility(View.GONE);
            episodeImageSectionLink.setVisibility(View.GONE);
            episodeImageSectionButtons.setVisibility(View.GONE);
        }

        // if series image url and it starts with http then show it
        if (mSeriesImageUrl != null && mSeriesImageUrl.startsWith("http")) {
            seriesImageSectionLink.setText(mSeriesImageUrl);
        } else {
            seriesImageSectionTitle.setVisibility(View.GONE);
            seriesImageSectionLink.setVisibility(View.GONE);
            seriesImageSectionButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a string resource id and shows it as a short toast. Every long-click handler below
     * uses it and then returns true.
     */
    private void showContentDescriptionToast(int string) {
        String message = getResources().getString(string);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    // actions

    @OnClick(R.id.close_dialog_button)
    void closeDialog() {
        // Dismisses through the fragment, so the dialog and its fragment are removed together.
        dismiss();
    }

    /**
     * Returning true marks the long press handled, so no click, and no dismiss, follows it.
     */
    @OnLongClick(R.id.close_dialog_button)
    boolean closeDialogDesctiption() {
        showContentDescriptionToast(R.string.links_dialog_close_button_content_description);
        return true;
    }


    /**
     * Uses episode sharing only when the Player FM link and both titles are present. Otherwise it
     * shares the series share URL with the series title. Example: an episode dialog with no
     * episode title falls to the second branch, finds no series share URL, and does nothing.
     */
    @OnClick(R.id.share_button_playerFM_link_section)
    void sharePlayerFMLink() {
        if (mEpisodePlayerFMShareLink != null && mEpisodeTitle != null && mSeriesTitle != null) {
            ShareUtils.shareEpisode(getActivity(), mEpisodePlayerFMShareLink, mEpisodeTitle, mSeriesTitle);
        } else if (mSeriesShareURL != null && mSeriesTitle != null) {
            ShareUtils.share(getActivity(), mSeriesShareURL, mSeriesTitle);
        }
    }
    @OnLongClick(R.id.share_button_playerFM_link_section)
    boolean shareButtonContentDesctiption() {
        showContentDescriptionToast(R.string.links_dialog_share_button_content_description);
        return true;
    }

    /**
     * Shares mEpisodeUrl titled with the episode title. If either is null, the tap does nothing.
     */
    @OnClick(R.id.share_button_raw_episode_file_link_section)
    void shareRawEpisodeFileLink() {
        if (mEpisodeUrl != null && mEpisodeTitle != null) {
            ShareUtils.share(getActivity(), mEpisodeUrl, mEpisodeTitle);
        }
    }
    @OnLongClick(R.id.share_button_raw_episode_file_link_section)
    boolean shareButtonContentDesctiptionRawEpisodeFile() {
        showContentDescriptionToast(R.string.links_dialog_share_button_content_description);
        return true;
    }

    /**
     * Shares the episode homepage URL under the episode title, and does nothing if either is null.
     */
    @OnClick(R.id.share_button_episode_homepage_section)
    void shareEpisodeHomepageLink() {
        if (mEpisodeHomeURL != null && mEpisodeTitle != null) {
            ShareUtils.share(getActivity(), mEpisodeHomeURL, mEpisodeTitle);
        }
    }
    @OnLongClick(R.id.share_button_episode_homepage_section)
    boolean shareButtonContentDesctiptionEpisodeHomepage() {
        showContentDescriptionToast(R.string.links_dialog_share_button_content_description);
        return true;
    }

    /**
     * The same pattern for the episode image URL. No toast or message appears when something is
     * missing.
     */
    @OnClick(R.id.share_button_episode_image_section)
    void shareEpisodeImageLink() {
        if (mEpisodeImageUrl != null && mEpisodeTitle != null) {
            ShareUtils.share(getActivity(), mEpisodeImageUrl, mEpisodeTitle);
        }
    }
    @OnLongClick(R.id.share_button_episode_image_section)
    boolean shareButtonContentDesctiptionEpisodeImage() {
        showContentDescriptionToast(R.string.links_dialog_share_button_content_description);
        return true;
    }

    /**
     * Series links are shared under the series title. Nothing happens if the URL or the series
     * title is null.
     */
    @OnClick(R.id.share_button_series_homepage_section)
    void shareSeriesHomepageLink() {
        if (mSeriesHomnepageURL != null && mSeriesTitle != null) {
            ShareUtils.share(getActivity(), mSeriesHomnepageURL, mSeriesTitle);
        }
    }
    @OnLongClick(R.id.share_button_series_homepage_section)
    boolean shareButtonContentDesctiptionSeriesHomepage() {
        showContentDescriptionToast(R.string.links_dialog_share_button_content_description);
        return true;
    }

    /**
     * RSS feed sharing follows the same null rule as the other series links.
     */
    @OnClick(R.id.share_button_series_RSS_feed_section)
    void shareSeriesRSSFeedLink() {
        if (mSeriesRSSFeedURL != null && mSeriesTitle != null) {
            ShareUtils.share(getActivity(), mSeriesRSSFeedURL, mSeriesTitle);
        }
    }
    @OnLongClick(R.id.share_button_series_RSS_feed_section)
    boolean shareButtonContentDesctiptionSeriesRSSFeed() {
        showContentDescriptionToast(R.string.links_dialog_share_button_content_description);
        return true;

    }

    /**
     * Series image sharing needs both the image URL and the series title.
     */
    @OnClick(R.id.share_button_series_image_section)
    void shareSeriesImageLink() {
        if (mSeriesImageUrl != null && mSeriesTitle != null) {
            ShareUtils.share(getActivity(), mSeriesImageUrl, mSeriesTitle);
        }
    }
    @OnLongClick(R.id.share_button_series_image_section)
    boolean shareButtonContentDesctiptionSeriesImage() {
        showContentDescriptionToast(R.string.links_dialog_share_button_content_description);
        return true;
    }


    /**
     * Follows the same precedence as the section text, episode link first and series share URL
     * second, under a fixed "Player FM link" clip label.
     */
    @OnClick(R.id.copy_button_playerFM_link_section)
    void copyPlayerFMLinkToClipboard() {
        if (mEpisodePlayerFMShareLink != null) {
            copyToClipboard("Player FM link", mEpisodePlayerFMShareLink);
        } else if (mSeriesShareURL != null) {
            copyToClipboard("Player FM link", mSeriesShareURL);
        }
    }
    @OnLongClick(R.id.copy_button_playerFM_link_section)
    boolean copyButtonContentDesctiption() {
        showContentDescriptionToast(R.string.links_dialog_copy_button_content_description);
        return true;
    }

    /**
     * Copies mEpisodeUrl under the label "MP3 link". Nothing is copied and no toast appears when
     * it is null.
     */
    @OnClick(R.id.copy_button_raw_episode_file_link_section)
    void copyRawEpisodeFileLinkToClipboard() {
        if (mEpisodeUrl != null) {
            copyToClipboard("MP3 link", mEpisodeUrl);
        }
    }
    @OnLongClick(R.id.copy_button_raw_episode_file_link_section)
    boolean copyButtonContentDesctiptionRawEpisodeFile() {
        showContentDescriptionToast(R.string.links_dialog_copy_button_content_description);
        return true;
    }

    /**
     * Each copy handler below passes a fixed English label and skips a null URL.
     */
    @OnClick(R.id.copy_button_episode_homepage_section)
    void copyEpisodeHomepageLinkToClipboard() {
        if (mEpisodeHomeURL != null) {
            copyToClipboard("Episode homepage", mEpisodeHomeURL);
        }
    }
    @OnLongClick(R.id.copy_button_episode_homepage_section)
    boolean copyButtonContentDesctiptionEpisodeHomepage() {
        showContentDescriptionToast(R.string.links_dialog_copy_button_content_description);
        return true;
    }

    @OnClick(R.id.copy_button_episode_image_section)
    void copyEpisodeImageLinkToClipboard() {
        if (mEpisodeImageUrl != null) {
            copyToClipboard("Episode image", mEpisodeImageUrl);
        }
    }
    @OnLongClick(R.id.copy_button_episode_image_section)
    boolean copyButtonContentDesctiptionEpisodeImage() {
        showContentDescriptionToast(R.string.links_dialog_copy_button_content_description);
        return true;
    }

    @OnClick(R.id.copy_button_series_homepage_section)
    void copySeriesHomepageLinkToClipboard() {
        if (mSeriesHomnepageURL != null) {
            copyToClipboard("Series homepage", mSeriesHomnepageURL);
        }
    }
    @OnLongClick(R.id.copy_button_series_homepage_section)
    boolean copyButtonContentDesctiptionSeriesHomepage() {
        showContentDescriptionToast(R.string.links_dialog_copy_button_content_description);
        return true;
    }

    @OnClick(R.id.copy_button_series_RSS_feed_section)
    void copySeriesRSSFeedLinkToClipboard() {
        if (mSeriesRSSFeedURL != null) {
            copyToClipboard("Series RSS feed", mSeriesRSSFeedURL);
        }
    }
    @OnLongClick(R.id.copy_button_series_RSS_feed_section)
    boolean copyButtonContentDesctiptionSeriesRSSFeed() {
        showContentDescriptionToast(R.string.links_dialog_copy_button_content_description);
        return true;

    }

    @OnClick(R.id.copy_button_series_image_section)
    void copySeriesImageLinkToClipboard() {
        if (mSeriesImageUrl != null) {
            copyToClipboard("Series image", mSeriesImageUrl);
        }
    }
    @OnLongClick(R.id.copy_button_series_image_section)
    boolean copyButtonContentDesctiptionSeriesImage() {
        showContentDescriptionToast(R.string.links_dialog_copy_button_content_description);
        return true;
    }

    @OnClick(R.id.download_button_playerFM_link_section)
    void downloadPlayerFMLinkEpisode() {
    }
    @OnLongClick(R.id.download_button_playerFM_link_section)
    boolean downloadButtonContentDesctiption() {
        showContentDescriptionToast(R.string.links_dialog_download_button_content_description);
        return true;
    }

    /**
     * Passes no local file and false for copyFile, so the feed is always fetched through
     * DownloadManager. Its description is the series title followed by " RSS feed".
     */
    @OnClick(R.id.download_button_series_RSS_feed_section)
    void downloadSeriesRSSFeedLinkEpisode() {
        if (mSeriesRSSFeedURL != null) {
            downloadMP3ToFilesystem(mSeriesRSSFeedURL, null, mSeriesTitle + " RSS feed", false);
        }
    }
    @OnLongClick(R.id.download_button_series_RSS_feed_section)
    boolean downloadButtonContentDesctiptionSeriesRSSFeed() {
        showContentDescriptionToast(R.string.links_dialog_download_button_content_description);
        return true;

    }

    /**
     * mIsDownloaded selects the copy branch, and that branch still requires a non-empty mLocalUrl.
     * Otherwise mEpisodeUrl is fetched again through DownloadManager.
     */
    @OnClick(R.id.download_button_raw_episode_file_link_section)
    void downloadRawEpisodeFileLinkEpisode() {
        if (mEpisodeUrl != null) {
            downloadMP3ToFilesystem(mEpisodeUrl, mLocalUrl, mEpisodeTitle, mIsDownloaded);
        }
    }
    @OnLongClick(R.id.download_button_raw_episode_file_link_section)
    boolean downloadButtonContentDesctiptionRawEpisodeFile() {
        showContentDescriptionToast(R.string.links_dialog_download_button_content_description);
        return true;
    }

    /**
     * These four download buttons have only this long-click handler, which shows the shared
     * download description.
     */
    @OnLongClick(R.id.download_button_episode_homepage_section)
    boolean downloadButtonContentDesctiptionEpisodeHomepage() {
        showContentDescriptionToast(R.string.links_dialog_download_button_content_description);
        return true;
    }

    @OnLongClick(R.id.download_button_episode_image_section)
    boolean downloadButtonContentDesctiptionEpisodeImage() {
        showContentDescriptionToast(R.string.links_dialog_download_button_content_description);
        return true;
    }

    @OnLongClick(R.id.download_button_series_homepage_section)
    boolean downloadButtonContentDesctiptionSeriesHomepage() {
        showContentDescriptionToast(R.string.links_dialog_download_button_content_description);
        return true;
    }

    @OnLongClick(R.id.download_button_series_image_section)
    boolean downloadButtonContentDesctiptionSeriesImage() {
        showContentDescriptionToast(R.string.links_dialog_download_button_content_description);
        return true;
    }

    /**
     * Opens the episode's Player FM link, or the series share URL when that is null. With neither,
     * nothing opens.
     */
    @OnClick(R.id.view_button_playerFM_link_section)
    void openPlayerFMLinkInCustomTabs() {
        if (mEpisodePlayerFMShareLink != null) {
            openLink(mEpisodePlayerFMShareLink);
        } else if (mSeriesShareURL != null) {
            openLink(mSeriesShareURL);
        }
    }
    @OnLongClick(R.id.view_button_playerFM_link_section)
    boolean viewButtonContentDesctiption() {
        showContentDescriptionToast(R.string.links_dialog_open_button_content_description);
        return true;
    }

    /**
     * openLink ignores a null URL, so this and the other view handlers need no check of their own.
     */
    @OnClick(R.id.view_button_raw_episode_file_link_section)
    void openRawEpisodeFileLinkInCustomTabs() {
        openLink(mEpisodeUrl);
    }
    @OnLongClick(R.id.view_button_raw_episode_file_link_section)
    boolean viewButtonContentDesctiptionRawEpisodeFile() {
        showContentDescriptionToast(R.string.links_dialog_open_button_content_description);
        return true;
    }

    @OnClick(R.id.view_button_episode_homepage_section)
    void openEpisodeHomepageLinkInCustomTabs() {
        openLink(mEpisodeHomeURL);
    }
    @OnLongClick(R.id.view_button_episode_homepage_section)
    boolean viewButtonContentDesctiptionEpisodeHomepage() {
        showContentDescriptionToast(R.string.links_dialog_open_button_content_description);
        return true;
    }

    @OnClick(R.id.view_button_episode_image_section)
    void openEpisodeImageLinkInCustomTabs() {
        openLink(mEpisodeImageUrl);
    }
    @OnLongClick(R.id.view_button_episode_image_section)
    boolean viewButtonContentDesctiptionEpisodeImage() {
        showContentDescriptionToast(R.string.links_dialog_open_button_content_description);
        return true;
    }

    @OnClick(R.id.view_button_series_homepage_section)
    void openSeriesHomepageLinkInCustomTabs() {
        openLink(mSeriesHomnepageURL);
    }
    @OnLongClick(R.id.view_button_series_homepage_section)
    boolean viewButtonContentDesctiptionSeriesHomepage() {
        showContentDescriptionToast(R.string.links_dialog_open_button_content_description);
        return true;
    }

    @OnClick(R.id.view_button_series_RSS_feed_section)
    void openSeriesRSSFeedLinkInCustomTabs() {
        openLink(mSeriesRSSFeedURL);
    }
    @OnLongClick(R.id.view_button_series_RSS_feed_section)
    boolean viewButtonContentDesctiptionSeriesRSSFeed() {
        showContentDescriptionToast(R.string.links_dialog_open_button_content_description);
        return true;

    }

    @OnClick(R.id.view_button_series_image_section)
    void openSeriesImageLinkInCustomTabs() {
        openLink(mSeriesImageUrl);
    }
    @OnLongClick(R.id.view_button_series_image_section)
    boolean viewButtonContentDesctiptionSeriesImage() {
        showContentDescriptionToast(R.string.links_dialog_open_button_content_description);
        return true;
    }

    // do nothing on click (needed so that dialog is not dismissed when user taps it)
    @OnClick(R.id.dialog_layout)
    void doNothing() {
    }

    /**
     * Shares the episode together with its id. The dialog is dismissed only when all three strings
     * are present, so a failed precondition leaves it open and does nothing.
     */
    @OnClick(R.id.share_episode)
    void shareEpisodeAtTime() {
        if (mEpisodePlayerFMShareLink != null && mEpisodeTitle != null && mSeriesTitle != null) {
            ShareUtils.shareEpisodeAtSpecificTime(getActivity(), false, mEpisodeId, mEpisodeTitle, mEpisodePlayerFMShareLink, mSeriesTitle);
            dismiss();
        }
    }

    // toggle link text between two lines and full length when it is clicked

    @OnClick(R.id.playerFM_link_section_link)
    void playerFMLinkClicked() {
        // Collapsed height is taken as two rounded line heights times the spacing multiplier, plus
        // 16, plus the rounded spacing extra. Example: line height 40, multiplier 1.0, extra 0
        // give a threshold of 96. A view 96 pixels tall is at or below it, so the cap rises to 500
        // lines. A view 200 pixels tall collapses to 2. A one-line link stays below the threshold
        // and keeps 500.
        playerFMSectionLink.setMaxLines(playerFMSectionLink.getHeight() <= (Math.round(playerFMSectionLink.getLineHeight() * playerFMSectionLink.getLineSpacingMultiplier()) * 2 + 16 + Math.round(playerFMSectionLink.getLineSpacingExtra())) ? 500 : 2);
    }

    @OnClick(R.id.raw_episode_file_link_section_link)
    void rawEpisodeFileLinkClicked() {
        // The same toggle, computed from this view's own current height and line metrics.
        rawEpisodeFileSectionLink.setMaxLines(rawEpisodeFileSectionLink.getHeight() <= (Math.round(rawEpisodeFileSectionLink.getLineHeight() * rawEpisodeFileSectionLink.getLineSpacingMultiplier()) * 2 + 16 + Math.round(rawEpisodeFileSectionLink.getLineSpacingExtra())) ? 500 : 2);
    }

    @OnClick(R.id.episode_homepage_section_link)
    void episodeHomepageLinkClicked() {
        // The same toggle for the episode homepage link. The comparison uses the height from the
        // last layout, so it reflects the state before this click.
        episodeHomepageSectionLink.setMaxLines(episodeHomepageSectionLink.getHeight() <= (Math.round(episodeHomepageSectionLink.getLineHeight() * episodeHomepageSectionLink.getLineSpacingMultiplier()) * 2 + 16 + Math.round(episodeHomepageSectionLink.getLineSpacingExtra())) ? 500 : 2);
    }

    @OnClick(R.id.series_homepage_section_link)
    void seriesHomepageLinkClicked() {
        // The same toggle for the series homepage link text.
        seriesHomepageSectionLink.setMaxLines(seriesHomepageSectionLink.getHeight() <= (Math.round(seriesHomepageSectionLink.getLineHeight() * seriesHomepageSectionLink.getLineSpacingMultiplier()) * 2 + 16 + Math.round(seriesHomepageSectionLink.getLineSpacingExtra())) ? 500 : 2);
    }

    @OnClick(R.id.series_RSS_feed_section_link)
    void seriesRSSFeedLinkClicked() {
        // The same toggle for the RSS feed link text.
        seriesRSSFeedSectionLink.setMaxLines(seriesRSSFeedSectionLink.getHeight() <= (Math.round(seriesRSSFeedSectionLink.getLineHeight() * seriesRSSFeedSectionLink.getLineSpacingMultiplier()) * 2 + 16 + Math.round(seriesRSSFeedSectionLink.getLineSpacingExtra())) ? 500 : 2);
    }

    @OnClick(R.id.episode_image_section_link)
    void episodeImageLinkClicked() {
        // The same toggle for the episode image link text.
        episodeImageSectionLink.setMaxLines(episodeImageSectionLink.getHeight() <= (Math.round(episodeImageSectionLink.getLineHeight() * episodeImageSectionLink.getLineSpacingMultiplier()) * 2 + 16 + Math.round(episodeImageSectionLink.getLineSpacingExtra())) ? 500 : 2);
    }

    @OnClick(R.id.series_image_section_link)
    void seriesImageLinkClicked() {
        // The same toggle for the series image link text, with the same fixed two-line threshold.
        seriesImageSectionLink.setMaxLines(seriesImageSectionLink.getHeight() <= (Math.round(seriesImageSectionLink.getLineHeight() * seriesImageSectionLink.getLineSpacingMultiplier()) * 2 + 16 + Math.round(seriesImageSectionLink.getLineSpacingExtra())) ? 500 : 2);
    }
}
