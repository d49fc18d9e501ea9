/*
 * Receives share and view intents, collects the content URIs they carry and checks read access to
 * each URI for the calling process and uid. ACTION_SEND and ACTION_VIEW each yield a one-entry
 * list, ACTION_SEND_MULTIPLE yields the stream list, and any other action yields an empty list.
 * The grant flags on the intent are only logged and never change the outcome. If any URI passes
 * the check, a dialog is shown and the activity finishes when OK is pressed; otherwise the URIs go
 * to MainActivity to be added to a local playlist, and this activity finishes.
 */
package fm.player.channels.playlists;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.ui.MainActivity;
import fm.player.utils.Alog;

import java.util.ArrayList;

public class FilesystemPlaylistHandlerActivity extends AppCompatActivity {

    private static final String TAG = "LocalPlaylistHandlerAct";

    /**
     * Always returns a list with exactly one entry, which is null when the intent has no
     * EXTRA_STREAM.
     */
    ArrayList<Uri> handleSend(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        Alog.v(TAG, "handleSend: " + uri);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);
        return uris;
    }

    /**
     * Returns null when EXTRA_STREAM is absent; onCreate replaces that null with an empty list
     * before looping.
     */
    ArrayList<Uri> handleSendMultiple(Intent intent) {
        Uri data = intent.getData();
        Alog.v(TAG, "handleSendMultiple: data: " + data);
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if(uris != null) {
            for (Uri uri: uris) {
                Alog.v(TAG, "handleSendMultiple: " + uri);
            }
        }
        return uris;
    }

    /**
     * Uses the intent's data URI rather than an extra, and returns a list with exactly one entry.
     */
    ArrayList<Uri> handleView(Intent intent) {
        Uri uri = intent.getData();
        Alog.v(TAG, "handleSend: " + uri);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);
        return uris;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Stays empty for any other action, so the permission loop does not run, isGranted stays
        // false and MainActivity is started with no URIs.
        ArrayList<Uri> uris = new ArrayList<>();

        Alog.v(TAG, "onCreate: action: " + action + " type: " + type);

        if (Intent.ACTION_SEND.equals(action)) {
            Alog.v(TAG, "onCreate: ACTION_SEND");
            uris = handleSend(intent);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            Alog.v(TAG, "onCreate: ACTION_SEND_MULTIPLE");
            uris = handleSendMultiple(intent);
            if (uris == null) {
                uris = new ArrayList<>();
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            Alog.v(TAG, "onCreate: ACTION_VIEW");
            uris = handleView(intent);
        }

        // The flags below only produce log entries; the decision depends solely on the
        // checkUriPermission results.
        int flags = intent.getFlags();
        Alog.v(TAG, "onCreate: flags: " + flags);

        boolean isGranted = false;

        if ((flags & Intent.FLAG_GRANT_READ_URI_PERMISSION) == Intent.FLAG_GRANT_READ_URI_PERMISSION) {
            Alog.addLogMessage(TAG, "only temporary permission to access file - FLAG_GRANT_READ_URI_PERMISSION");
        }
        if ((flags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == Intent.FLAG_GRANT_WRITE_URI_PERMISSION) {
            Alog.addLogMessage(TAG, "only temporary permission to access file - FLAG_GRANT_WRITE_URI_PERMISSION");
        }
        if ((flags & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) == Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) {
            Alog.addLogMessage(TAG, "permission to access file - FLAG_GRANT_PERSISTABLE_URI_PERMISSION");
        }
        if ((flags & Intent.FLAG_GRANT_PREFIX_URI_PERMISSION) == Intent.FLAG_GRANT_PREFIX_URI_PERMISSION) {
            Alog.addLogMessage(TAG, "permission to access file - FLAG_GRANT_PREFIX_URI_PERMISSION");
        }

        // isGranted becomes true as soon as any single URI is granted; for example, with three
        // URIs where only the second passes, the dialog path is taken.
        for (Uri uri: uris) {
            // Only read access is checked, using the pid and uid returned by Binder for the
            // current call.
            int permissionCheck = checkUriPermission(uri, Binder.getCallingPid(), Binder.getCallingUid(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                Alog.v(TAG, "onCreate: PERMISSION_DENIED");
            }

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Alog.v(TAG, "onCreate: PERMISSION_GRANTED");
                isGranted = true;
            }
        }

        // On this branch the URIs are not forwarded, and finish runs from the OK button callback.
        if (isGranted) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.filesystem_playlists_no_permission_title);
            builder.content(R.string.filesystem_playlists_no_permission);
            builder.positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            });
            builder.a(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            builder.show();

        } else {
            // finish right after startActivity takes this handler off the back stack once the URIs
            // have been handed off.
            Intent goIntent = MainActivity.newIntentAddToLocalPlaylist(this, uris);
            startActivity(goIntent);
            finish();
        }
    }
}
