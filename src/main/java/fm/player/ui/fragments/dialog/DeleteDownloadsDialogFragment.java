/*
 * Confirmation dialog for deleting one category of downloads. newInstance stores a type code in
 * the arguments, and onCreate reads it back into mDownloadsTypeToDelete. onCreateDialog uses that
 * code twice: getDialogTitle picks the title, and the positive handler picks which deletion event
 * to post on the default EventBus. The dialog deletes nothing itself; it only posts one event. An
 * unrecognised type code produces no title, and the dialog is dismissed straight away.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.eventsbus.Events;
import fm.player.ui.themes.ActiveTheme;

public class DeleteDownloadsDialogFragment extends DialogFragment {

    /***********
     * Constants
     ***********/

    private static final String KEY_DELETE_DOWNLOADS_TYPE = "KEY_DELETE_DOWNLOADS_TYPE";
    /**
     * Argument key for the episode count that newInstance stores and parseArguments reads.
     */
    private static final String KEY_EPISODES_TO_DELETE_COUNT = "KEY_EPISODES_TO_DELETE_COUNT";
    /**
     * Each of the four type codes maps to exactly one title in getDialogTitle and one event in the
     * positive handler. A new type needs both switches extended.
     */
    public static final int TYPE_DOWNLOADS_ALL                 = 0x0000;
    public static final int TYPE_DOWNLOADS_MANUAL              = 0x0001;
    public static final int TYPE_DOWNLOADS_SUBSCRIPTIONS       = 0x0002;
    public static final int TYPE_DOWNLOADS_PLAY_LATER          = 0x0003;

    /********
     * Fields
     ********/

    private int mDownloadsTypeToDelete;
    private int mEpisodesToDeleteCount;

    /**
     * Returns null for any code outside the four types. onCreateDialog treats null as the signal
     * to dismiss instead of showing a title.
     */
    private String getDialogTitle() {
        switch (mDownloadsTypeToDelete) {
            case TYPE_DOWNLOADS_ALL:
                return getString(R.string.downloads_delete_dialog_title_all);
            case TYPE_DOWNLOADS_MANUAL:
                return getString(R.string.downloads_delete_dialog_title_manual);
            case TYPE_DOWNLOADS_SUBSCRIPTIONS:
                return getString(R.string.downloads_delete_dialog_title_subscriptions);
            case TYPE_DOWNLOADS_PLAY_LATER:
                return getString(R.string.downloads_delete_dialog_title_play_later);
        }
        return null;
    }

    /******************
     * Public Interface
     ******************/
    public static DeleteDownloadsDialogFragment newInstance(int downloadType, int episodesToDelete) {
        Bundle args = new Bundle();
        args.putInt(KEY_DELETE_DOWNLOADS_TYPE, downloadType);
        args.putInt(KEY_EPISODES_TO_DELETE_COUNT, episodesToDelete);
        DeleteDownloadsDialogFragment fragment = new DeleteDownloadsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*****************
     * Private Methods
     *****************/

    private void parseArguments(Bundle bundle) {
        // A missing type key falls back to TYPE_DOWNLOADS_SUBSCRIPTIONS. A missing count falls
        // back to 0.
        mDownloadsTypeToDelete = bundle.getInt(KEY_DELETE_DOWNLOADS_TYPE, TYPE_DOWNLOADS_SUBSCRIPTIONS);
        mEpisodesToDeleteCount = bundle.getInt(KEY_EPISODES_TO_DELETE_COUNT, 0);
    }

    /********************
     * Lifecycle callbacks *
     ********************/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default before reading the arguments, so a fragment created without arguments
        // acts as the subscriptions type instead of type 0 (all downloads).
        mDownloadsTypeToDelete = TYPE_DOWNLOADS_SUBSCRIPTIONS;

        Bundle args = getArguments();
        if (args != null) {
            parseArguments(args);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Held in a final local so the anonymous click handler below can post to it.
        final EventBus eventBus = EventBus.getDefault();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.c();

        String title = getDialogTitle();
        // Example: a type of 7 gives a null title, so the fragment dismisses itself. A bare built
        // dialog is still returned, because this method is declared @NonNull.
        if (title == null) {
            dismiss();
            return builder.build();
        } else {
            builder.title(title);
        }

        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                // Only the positive action posts an event. Any other action leaves all downloads
                // untouched.
                if (dialogAction == DialogAction.POSITIVE) {
                    // Example: type 3 (TYPE_DOWNLOADS_PLAY_LATER) posts
                    // DeleteAllPlayLaterDownloads. Any other unmatched code posts nothing.
                    switch (mDownloadsTypeToDelete) {
                        case TYPE_DOWNLOADS_ALL:
                            eventBus.post(new Events.DeleteAllDownloads());
                            break;
                        case TYPE_DOWNLOADS_MANUAL:
                            eventBus.post(new Events.DeleteAllManualDownloads());
                            break;
                        case TYPE_DOWNLOADS_SUBSCRIPTIONS:
                            eventBus.post(new Events.DeleteAllSubscriptionsDownloads());
                            break;
                        case TYPE_DOWNLOADS_PLAY_LATER:
                            eventBus.post(new Events.DeleteAllPlayLaterDownloads());
                            break;
                    }
                }
            }
        });

        int accantColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accantColor);
        builder.negativeColor(accantColor);
        builder.i(accantColor);

        return builder.build();
    }
}
