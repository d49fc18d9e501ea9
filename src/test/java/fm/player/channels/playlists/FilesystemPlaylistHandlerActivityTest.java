/*
 * Checks, under Robolectric, how FilesystemPlaylistHandlerActivity is reached and how it ends for
 * two incoming intents. The first test turns the feature on through a membership and a resumed
 * screen. It then resolves a VIEW intent for an audio/x-mpegurl content URI through the package
 * manager, launches the single handler found and answers its permission dialog. The second test
 * sends an empty SEND_MULTIPLE share. Settings is reset after each test, so the membership set
 * here does not carry over.
 */
package fm.player.channels.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import fm.player.TestEnv;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.data.io.models.Membership;
import fm.player.data.io.models.Plan;
import fm.player.data.settings.Settings;
import fm.player.ui.ListDownloadedFilesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opening a playlist file from another app: the manifest routes the VIEW intent of an .m3u file
 * to FilesystemPlaylistHandlerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesystemPlaylistHandlerActivityTest {

    private Application mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
    }

    @After
    public void tearDown() {
        Settings.reset();
    }

    /**
     * Robolectric's host grants every checkUriPermission, so the file arrives as one that this app
     * may read only through the sender's grant: the activity tells that it needs the storage
     * permission for file playlists, and closes on OK.
     */
    @Test
    public void openedPlaylistFileIsRoutedHereAndAGrantOnlyFileAsksForStorage() {
        // the feature is a paid plan's: the test's own call gives the user one, and the next
        // screen that resumes turns the handler on
        Membership membership = new Membership();
        membership.plan = new Plan();
        // The plan's feature list holds only "file-system", the feature this handler depends on.
        membership.plan.features = new ArrayList<>(Arrays.asList("file-system"));
        // The reset comes first, so that the membership set next is the only one in place.
        Settings.reset();
        Settings.getInstance(mContext).setMembership(membership);
        // setup runs the screen through resume, and that has to happen before the intent is
        // resolved, while the handler is switched on.
        Robolectric.buildActivity(ListDownloadedFilesActivity.class).setup();

        Uri file = Uri.parse("content://files.example/shared/road%20trip.m3u");
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(file, "audio/x-mpegurl");
        // The read grant makes the file one that the app can open only through the sender's
        // permission.
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        List<ResolveInfo> handlers = mContext.getPackageManager().queryIntentActivities(view, 0);
        // Exactly one activity must claim the intent, so no other component competes for this MIME
        // type.
        assertEquals(1, handlers.size());
        assertEquals(FilesystemPlaylistHandlerActivity.class.getName(), handlers.get(0).activityInfo.name);

        // Making the intent explicit lets buildActivity deliver the same intent that the package
        // manager resolved.
        view.setClassName(mContext, handlers.get(0).activityInfo.name);
        ActivityController<FilesystemPlaylistHandlerActivity> controller =
                Robolectric.buildActivity(FilesystemPlaylistHandlerActivity.class, view).setup();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The latest dialog must be showing, and its title must be the no-permission title.
        assertTrue(dialog.isShowing());
        assertEquals(mContext.getString(R.string.filesystem_playlists_no_permission_title), dialog.h().getText().toString());
        // No activity may be started while the permission dialog is waiting for an answer.
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Pressing OK finishes the handler instead of going on to open the file.
        assertTrue(controller.get().isFinishing());
    }

    /** A multi-file share that carries no stream extra closes the handler without a crash. */
    @Test
    public void multipleShareWithoutStreamsFinishes() {
        // The intent carries no EXTRA_STREAM, so the handler receives nothing to import.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        send.setClassName(mContext, FilesystemPlaylistHandlerActivity.class.getName());
        ActivityController<FilesystemPlaylistHandlerActivity> controller =
                Robolectric.buildActivity(FilesystemPlaylistHandlerActivity.class, send).setup();
        // The handler must finish, and setup must return without throwing.
        assertTrue(controller.get().isFinishing());
    }
}
