/*
 * Opens FaqHelpActivity the way About does, then checks which URL its WebView loads and how its
 * options menu changes. The WebView runs no script here, so the tests check the loaded URLs and
 * read the bundled page from assets instead. openFromAbout is the shared entry point: click, take
 * the recorded intent, build the activity from it and drain the main looper; loaded reads the URL
 * back.
 */
package fm.player.ui.settings.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The FAQ opens from the about screen as a web page, the bundled one or a downloaded copy
 * for the language; its menu opens and closes all answers in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqHelpActivityTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
    }

    private FaqHelpActivity openFromAbout() {
        Activity about = Robolectric.buildActivity(AboutSettingsActivity.class).setup().get();
        about.findViewById(R.id.help_faq).performClick();
        Intent faq = shadowOf(about).getNextStartedActivity();
        // The click must target FaqHelpActivity, or the build below would start the wrong screen.
        assertEquals(FaqHelpActivity.class.getName(), faq.getComponent().getClassName());
        FaqHelpActivity activity = Robolectric.buildActivity(FaqHelpActivity.class, faq).setup().get();
        // Drains posted tasks so the WebView has been given its first URL before loaded is called.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webViewHtml)).getLastLoadedUrl();
    }

    @Test
    public void faqOpensTheBundledPageAndItsMenuShowsAllAnswers() throws Exception {
        FaqHelpActivity activity = openFromAbout();
        assertEquals("file:///android_asset/docs/index.html", loaded(activity));

        Menu menu = new RoboMenu(activity);
        // Create, then prepare, in the order the framework uses, so visibility reflects the
        // starting state where answers are closed.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.show_all_answers).isVisible());
        assertFalse(menu.findItem(R.id.hide_all_answers).isVisible());

        // the bundled page is in assets, with its questions, the script functions that the menu
        // calls and the styles and scripts that it links (the WebView here runs no script)
        String page = FileUtils.getStringFromAssetsFile(activity, "docs/index.html");
        assertTrue(page.contains("How do I subscribe to a series?"));
        assertTrue(page.contains("function showAll()"));
        assertTrue(page.contains("function hideAll()"));
        // Captures href and src values that contain no quote and no colon, so relative links are
        // opened from docs/ while anything with a scheme such as https: is skipped; a missing
        // asset throws and fails the test.
        Matcher link = Pattern.compile("(?:href|src)=\"([^\":]+)\"").matcher(page);
        while (link.find()) {
            // Opened only to prove the asset exists, then closed at once to release the stream.
            activity.getAssets().open("docs/" + link.group(1)).close();
        }

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.show_all_answers));
        // The menu drives the page by loading a javascript: URL that calls the page's showAll
        // function.
        assertEquals("javascript:showAll()", loaded(activity));
        // After the show action, the next prepare must hide "show all" and offer "hide all".
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.show_all_answers).isVisible());
        assertTrue(menu.findItem(R.id.hide_all_answers).isVisible());
    }

    @Test
    public void downloadedCopyForTheLanguageIsPreferred() throws Exception {
        // The file name starts with the language code that the test's default locale gives; a copy
        // under that name in the files directory must win over the bundled asset.
        File copy = new File(mContext.getFilesDir(), "en_index.html");
        try (FileWriter out = new FileWriter(copy)) {
            out.write("<html><body>FAQ</body></html>");
        }
        assertEquals("file://" + copy.getAbsolutePath(), loaded(openFromAbout()));
    }
}
