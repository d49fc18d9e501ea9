package fm.player.channels.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import fm.player.TestEnv;
import fm.player.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Opening a playlist file from another app: the manifest routes the VIEW intent of an .m3u file
 * here, and the activity hands the file on to the main screen's "add to local playlist".
 */
@RunWith(RobolectricTestRunner.class)
public class FilesystemPlaylistHandlerActivityTest {

    private Application mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
    }

    @Test
    public void openedPlaylistFileGoesToTheMainScreensLocalPlaylists() {
        Uri file = Uri.parse("file:///sdcard/Music/road%20trip.m3u");
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(file, "audio/x-mpegurl");

        List<ResolveInfo> handlers = mContext.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, handlers.size());
        assertEquals(FilesystemPlaylistHandlerActivity.class.getName(), handlers.get(0).activityInfo.name);

        view.setClassName(mContext, handlers.get(0).activityInfo.name);
        ActivityController<FilesystemPlaylistHandlerActivity> controller =
                Robolectric.buildActivity(FilesystemPlaylistHandlerActivity.class, view).setup();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<Uri> uris = next.getParcelableArrayListExtra("EXTRA_ADD_TO_LOCAL_PLAYLIST_FILES_URIS");
        assertEquals(1, uris.size());
        assertEquals(file, uris.get(0));
        assertTrue(controller.get().isFinishing());
    }
}
