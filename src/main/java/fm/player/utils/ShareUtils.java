/*
 * Builds Android send and view intents for sharing episodes, the app itself, plain text and files,
 * and starts them. Most methods fill a text/plain ACTION_SEND intent and wrap it in a system
 * chooser titled with R.string.context_share, so the user picks the target app each time.
 * getAppsWhichCanHandleShareIntent and shareEpisodeVia build the same episode intent, so a caller
 * can list the matching activities, let the user pick one, and send the intent straight to that
 * activity without the chooser. File shares turn local files into content URIs through the
 * "fm.player.fileprovider" authority and grant the receiver read access.
 * shareEpisodeAtSpecificTime sends nothing itself; it opens a dialog seeded with the current
 * playback position.
 */
package fm.player.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.squareup.phrase.Phrase;

import fm.player.R;
import fm.player.common.LanguagesHelper;
import fm.player.common.LocaleHelper;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackService;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.fragments.dialog.ShareEpisodeAtSpecificTimeDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /**
     * Tag for the Alog.addLogMessage calls that record what each share method sends.
     */
    private static final String TAG = "ShareUtils";

    /**
     * Lists the activities that accept the same episode intent that shareEpisodeVia sends, with
     * the same text and subject. Flags 0 does not restrict the query to MATCH_DEFAULT_ONLY, so
     * activities without the default category can be listed too. An empty list means no app can
     * receive the share.
     */
    public static List<ResolveInfo> getAppsWhichCanHandleShareIntent(Context context, String link, String episodeTitle, String seriesTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Phrase fills the episode_title, series_title and episode_link placeholders. The keys
        // must match the string resource exactly, because Phrase throws on unknown or unfilled
        // keys.
        intent.putExtra(Intent.EXTRA_TEXT, Phrase.from(context, R.string.share_episode_text).put("episode_title", episodeTitle).put("series_title", seriesTitle).put("episode_link", link).format().toString());
        intent.putExtra(Intent.EXTRA_SUBJECT, Phrase.from(context, R.string.share_episode_subject).put("episode_title", episodeTitle).format());
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, 0);
    }

    public static void openInBrowser(Context context, String url) {
        // Null or empty URLs are ignored instead of launching an intent with an empty URI.
        if (TextUtils.isEmpty(url))
            return;

        // No handler check is made, so if no app can view the URI, ActivityNotFoundException from
        // startActivity reaches the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public static void share(Context context, String url, String title) {

        Alog.addLogMessage(TAG, "share title: " + title + " url: " + url);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The body is the title, one space, then the URL; title "Ep 1" and url "u" give "Ep 1 u".
        sendIntent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.context_share)));
    }

    public static void shareApp(Context context) {

        Alog.addLogMessage(TAG, "Sharing App with friends ");
        String appStoreLink = "https://play.google.com/store/apps/details?id=fm.player";

        String linkText = Phrase.from(context, R.string.settings_about_share_app_text).put("play_store_link", appStoreLink).format().toString();

        // The translated text may contain sections wrapped in [token-language-specific] markers.
        // When the current language is supported and not English, only the markers are dropped.
        // Otherwise the markers and everything between them go. Example:
        // "A[token-language-specific] B[token-language-specific]" becomes "A B" in the first case
        // and "A" in the second.
        if(LanguagesHelper.isCurrentLanguageSupported() && !LocaleHelper.getLanguage().equals("en")) {
            linkText = linkText.replaceAll("\\[token-language-specific\\]", "");// remove only the tokens so the text between them stays visible
        } else {
            // .*? is lazy, so each marker pair is removed on its own and text between two pairs
            // survives. Without DOTALL, a pair split by a line break does not match and its
            // markers remain.
            linkText = linkText.replaceAll("\\[token-language-specific\\]" + ".*?" + "\\[token-language-specific\\]", ""); //remove text between tokens so it is hidden from the user
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_app_title));
        sendIntent.putExtra(Intent.EXTRA_TEXT, linkText);
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.context_share)));
    }

    public static void shareEpisode(Context context, String url, String episodeTitle, String seriesTitle) {

        Alog.addLogMessage(TAG, "share episode title: " + episodeTitle + " episode url: " + url + " series title: " + seriesTitle);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, Phrase.from(context, R.string.share_episode_text).put("episode_title", episodeTitle).put("series_title", seriesTitle).put("episode_link", url).format().toString());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, Phrase.from(context, R.string.share_episode_subject).put("episode_title", episodeTitle).format());
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.context_share)));
    }

    public static void shareEpisodeAtSpecificTime(FragmentActivity context, boolean hideDialog, String episodeId, String episodeTitle, String seriesTitle, String episodeImageUrl) {

        // hideDialog set to true makes the whole call a no-op.
        if(hideDialog) return;

        // Stays -1 unless episodeId matches the episode currently held by PlaybackService's
        // EpisodeHelper.
        int timestamp = -1;
        EpisodeHelper episodeHelper = PlaybackService.getEpisodeHelper(context);
        if(episodeHelper != null && episodeHelper.getEpisodeId() != null && episodeHelper.getEpisodeId().equals(episodeId)){
            // The running service's live position is preferred. When no service instance exists,
            // the position last stored in the helper is used instead.
            if(PlaybackService.getInstance() != null){
                timestamp = DateTimeUtils.millisecondsToSeconds(PlaybackService.getInstance().getCurrentPosition());
            }else{
                timestamp = DateTimeUtils.millisecondsToSeconds(episodeHelper.currentPosition);
            }
        }

        DialogFragmentUtils.showDialog(ShareEpisodeAtSpecificTimeDialogFragment.newInstance(episodeId, episodeTitle, seriesTitle, episodeImageUrl, timestamp), "ShareEpisodeAtSpecificTimeDialogFragment", context);
    }

    /**
     * With a ResolveInfo, for example one picked from getAppsWhichCanHandleShareIntent, the intent
     * is made explicit and opens that activity directly. With null it stays implicit and is
     * started without a chooser, so the system resolves it.
     */
    public static void shareEpisodeVia(Context context, String url, String episodeTitle, String seriesTitle, ResolveInfo resolveInfo) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, Phrase.from(context, R.string.share_episode_text).put("episode_title", episodeTitle).put("series_title", seriesTitle).put("episode_link", url).format().toString());
        i.putExtra(Intent.EXTRA_SUBJECT, Phrase.from(context, R.string.share_episode_subject).put("episode_title", episodeTitle).format());

        if(resolveInfo != null) {
            i.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        }
        context.startActivity(i);
    }

    public static void shareText(Context context, String subject, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.context_share)));
    }

    public static void shareFile(Context context, String subject, String text, File file) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("*/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "fm.player.fileprovider", file));
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.context_share)));
    }

    public static void shareFileViaEmail(Context context, String subject, String text, File file) {
        // ACTION_SEND_MULTIPLE is used even for one file, so EXTRA_STREAM must be an ArrayList of
        // Uri rather than a single Uri.
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");

        ArrayList<Uri> files = new ArrayList<Uri>();
        files.add(FileProvider.getUriForFile(context, "fm.player.fileprovider", file));
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.context_share)));
    }

    /**
     * localUrl must be non-null whenever isLocalAndNotStreaml is true, since it is dereferenced in
     * that branch.
     */
    public static void shareGenericPlayer(Context context, String title, String url, String localUrl, boolean isLocalAndNotStreaml) {

        Alog.addLogMessage(TAG, "share title: " + title + " url: " + url + " local url: " + localUrl);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, title);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, Phrase.from(context, R.string.share_episode_subject).put("episode_title", title).format());

        // Only local, non-streamed episodes get the file attached. Streamed ones share the title
        // text alone. Audio opened from another app's content URI passes that URI on.
        if(isLocalAndNotStreaml){
            Uri imageUri = localUrl.startsWith("content://") ? Uri.parse(localUrl)
                    : FileProvider.getUriForFile(context, "fm.player.fileprovider", new File(localUrl));
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.context_share)));
    }

    public static void shareMultipleEpisodes(Context context, String title, String content) {

        Alog.addLogMessage(TAG, "share title: " + title + " content: " + content);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.context_share)));
    }
}
