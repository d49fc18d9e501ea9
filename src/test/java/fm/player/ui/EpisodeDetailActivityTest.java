/*
 * Opens EpisodeDetailActivity for an episode content URI that the local test server answers. The
 * screen fills in asynchronously, so tests poll with Screen.waitUntil, using shows() to look for
 * visible texts. openWithLinks first loads the series' episode list through the API client.
 * openLinks then finds the toolbar in the EpisodeDetailFragment and fires its links item. The
 * tests then drive the links dialog, the share-at-a-time dialog and the downloaded-status dialog
 * through their views, and check the clipboard, the started chooser or the shown text.
 */
package fm.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import fm.player.R;

import fm.player.TestEnv;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.api.RestApiUrls;
import fm.player.data.providers.ApiContract;
import fm.player.ui.fragments.EpisodeDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * An episode opened by its link (not stored yet): the screen fetches it from the local server and
 * shows its title and notes.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeDetailActivityTest {

    /**
     * The Robolectric application, fetched again for each test.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mApp);
    }

    private ActivityController<EpisodeDetailActivity> open(String episodeId) {
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached when this returns. The episode itself may still be loading.
        ActivityController<EpisodeDetailActivity> controller = Robolectric.buildActivity(EpisodeDetailActivity.class,
                EpisodeDetailActivity.createIntent(mApp, ApiContract.Episodes.getEpisodeUri(episodeId), true)).setup();
        return controller;
    }

    /**
     * The callable is true only when every text given is among those Screen.texts reads from the
     * activity, so a call with no texts is true at once.
     */
    private static Callable<Boolean> shows(final ActivityController<?> controller, final String... texts) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = Screen.texts(controller.get());
                for (String text : texts) {
                    if (!shown.contains(text)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    @Test
    public void episodeIsFetchedAndShowsItsNotes() {
        ActivityController<EpisodeDetailActivity> controller = open("5202");
        Screen.waitUntil("the episode and its notes", shows(controller, "Telescopes for beginners",
                "What to buy, and what to skip."));
    }

    /** The episode's links dialog, opened from the toolbar as the user opens it. */
    private static Dialog openLinks(ActivityController<EpisodeDetailActivity> controller) {
        // Stays null when no EpisodeDetailFragment is attached, and the menu call below then
        // throws. With several such fragments, the last one's toolbar is used.
        Toolbar toolbar = null;
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof EpisodeDetailFragment) {
                toolbar = (Toolbar) page.getView().findViewById(R.id.toolbar_actionbar);
            }
        }
        // Fires the links item as a tap would. Idling lets the dialog fragment's transaction
        // commit, so the tag lookup below finds it.
        toolbar.getMenu().performIdentifierAction(R.id.links, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("LinksDialogFragment")).getDialog();
    }

    private ActivityController<EpisodeDetailActivity> openWithLinks() {
        // the series' episode list, as the series screen loads it, carries each episode's link
        new PlayerFmApiImpl(mApp).loadMoreEpisodes("1003", RestApiUrls.getSeriesJsonUrl("1003"), 0, "newest", false);
        ActivityController<EpisodeDetailActivity> controller = open("5202");
        // Waiting for the title ensures the fragment and its toolbar exist before openLinks looks
        // for them.
        Screen.waitUntil("the episode", shows(controller, "Telescopes for beginners"));
        return controller;
    }

    @Test
    public void linksShowTheirButtonsAndTitlesAndCopyTheLink() {
        Dialog links = openLinks(openWithLinks());
        // a tap on the first copy button, the episode's web page's, puts that link on the clipboard
        Screen.click(links.getWindow().getDecorView(), mApp.getString(R.string.links_dialog_copy_button_content_description));
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the link shown in the episode-page section.
        assertEquals(((TextView) links.findViewById(R.id.playerFM_link_section_link)).getText().toString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Each section's title must be both shown and non-empty.
        for (int id : new int[]{R.id.playerFM_link_section_title, R.id.raw_episode_file_link_section_title, R.id.series_RSS_feed_section_title}) {
            TextView title = (TextView) links.findViewById(id);
            assertTrue(title.isShown() && title.getText().length() > 0);
        }
        for (int id : new int[]{R.id.share_button_raw_episode_file_link_section, R.id.download_button_raw_episode_file_link_section,
                R.id.view_button_series_RSS_feed_section}) {
            // The height check catches a button that isShown reports as visible but that was laid
            // out with no room.
            assertTrue(links.findViewById(id).isShown() && links.findViewById(id).getHeight() > 0);
        }
    }

    @Test
    public void linksShareTheEpisodeAtTheTimeGiven() {
        ActivityController<EpisodeDetailActivity> controller = openWithLinks();
        // Opens the share dialog. Idling commits it, so the tag lookup finds it.
        openLinks(controller).findViewById(R.id.share_episode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment share = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("ShareEpisodeAtSpecificTimeDialogFragment");
        Dialog dialog = share.getDialog();
        // typed digits fill the time from the right: 1:30
        ((EditText) dialog.findViewById(R.id.input)).setText("130");
        ((CheckBox) dialog.findViewById(R.id.start_at_checkbox)).setChecked(true);
        // Taps the view labelled with share_via. The activity started is a chooser that wraps the
        // send intent in EXTRA_INTENT.
        Screen.click(dialog.getWindow().getDecorView(), controller.get().getString(R.string.share_via));

        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // 1:30 is 60 + 30 = 90 seconds, so the shared text carries t=90 next to the title.
        assertTrue(text, text.contains("Telescopes for beginners") && text.contains("t=90"));
    }

    @Test
    public void copiedLinkLeavesOutTheTimeWhenTheBoxIsUnchecked() {
        ActivityController<EpisodeDetailActivity> controller = openWithLinks();
        openLinks(controller).findViewById(R.id.share_episode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("ShareEpisodeAtSpecificTimeDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("130");
        ((CheckBox) dialog.findViewById(R.id.start_at_checkbox)).setChecked(false);
        // Copies instead of sharing. With the box unchecked, the typed 1:30 must not reach the
        // link.
        Screen.click(dialog.getWindow().getDecorView(), mApp.getString(R.string.links_dialog_copy_button_title));

        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text, text.contains("Telescopes for beginners"));
        assertFalse(text, text.contains("t=90"));
    }

    @Test
    public void downloadedEpisodeShowsWhenItWasDownloaded() throws Exception {
        final ActivityController<EpisodeDetailActivity> controller = open("5202");
        Screen.waitUntil("the episode", shows(controller, "Telescopes for beginners"));
        // A real 2048-byte file gives the record a path and a size that match a file on disk.
        // deleteOnExit removes it when the JVM ends.
        File file = File.createTempFile("episode", ".mp3");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        // the download service's record of a finished download
        ContentValues values = new ContentValues();
        values.put("episode_local_url", file.getPath());
        values.put("episode_local_file_size", file.length());
        values.put("episode_state_id", 3);
        // Changes the row under the open screen, which has to notice the provider change by
        // itself.
        mApp.getContentResolver().update(ApiContract.Episodes.getEpisodesUri(), values, "episode_id = ?", new String[]{"5202"});
        // A one-slot array because the anonymous callable can capture only final locals. It
        // carries the found fragment out of the wait.
        final EpisodeDetailFragment[] page = new EpisodeDetailFragment[1];
        Screen.waitUntil("the episode shown as downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                    if (f instanceof EpisodeDetailFragment && ((EpisodeDetailFragment) f).isDownloaded()) {
                        page[0] = (EpisodeDetailFragment) f;
                    }
                }
                return page[0] != null;
            }
        });

        // Tapping the download state opens the status dialog. Idling commits its fragment.
        page[0].getView().findViewById(R.id.download_state).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("EpisodeDownloadedStatusDialogFragment")).getDialog();
        String text = ((TextView) dialog.findViewById(R.id.episode_downloaded_time)).getText().toString();
        // The dialog's time line begins with this prefix, followed by the download time.
        assertTrue(text, text.startsWith("Downloaded on "));
    }
}
