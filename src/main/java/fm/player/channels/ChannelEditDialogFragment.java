/*
 * Shows a one-field text dialog for editing a channel's title, short title or description,
 * depending on which factory created it. Each factory packs all three current texts plus the
 * channel id and type into the arguments. onCreateDialog reads them back, preloads the chosen
 * field, and on submit starts an UpdateChannelTask that carries the edited field together with the
 * other two values unchanged. The task reports to mUpdateNameListener, which closes the dialog on
 * success; on error it shows a toast and leaves the dialog open for another try.
 */
package fm.player.channels;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.data.io.models.Channel;
import fm.player.ui.themes.ActiveTheme;
import com.squareup.phrase.Phrase;

public class ChannelEditDialogFragment extends DialogFragment {

    private static final String ARG_EDIT_TYPE = "ARG_EDIT_TYPE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_SHORT_TITLE = "ARG_SHORT_TITLE";
    private static final String ARG_DESCRIPTION = "ARG_DESCRIPTION";
    private static final String ARG_CHANNEL_ID = "ARG_CHANNEL_ID";
    private static final String ARG_CHANNEL_TYPE = "CHANNEL_TYPE";

    /**
     * The edit type travels in the arguments as its ordinal, so reordering these constants changes
     * which branch onCreateDialog takes for a given stored int.
     */
    enum EditType {
        TITLE, SHORT_TITLE, DESCRIPTION
    }

    /**
     * Each factory stores all three current texts, not just the one being edited, because the
     * update task always receives title, short title and description together and the untouched
     * ones must be sent back unchanged.
     */
    public static ChannelEditDialogFragment newInstanceEditTitle(String channelId, String title, String shortTitle, String description, String channelType) {
        Bundle args = new Bundle();
        args.putInt(ARG_EDIT_TYPE, EditType.TITLE.ordinal());
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SHORT_TITLE, shortTitle);
        args.putString(ARG_DESCRIPTION, description);
        args.putString(ARG_CHANNEL_ID, channelId);
        args.putString(ARG_CHANNEL_TYPE, channelType);

        ChannelEditDialogFragment fragment = new ChannelEditDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public static ChannelEditDialogFragment newInstanceEditShortTitle(String channelId, String title, String shortTitle, String description, String channelType) {

        Bundle args = new Bundle();
        args.putInt(ARG_EDIT_TYPE, EditType.SHORT_TITLE.ordinal());
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SHORT_TITLE, shortTitle);
        args.putString(ARG_DESCRIPTION, description);
        args.putString(ARG_CHANNEL_ID, channelId);
        args.putString(ARG_CHANNEL_TYPE, channelType);

        ChannelEditDialogFragment fragment = new ChannelEditDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public static ChannelEditDialogFragment newInstanceEditDescription(String channelId, String title, String shortTitle, String description, String channelType) {
        Bundle args = new Bundle();
        args.putInt(ARG_EDIT_TYPE, EditType.DESCRIPTION.ordinal());
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SHORT_TITLE, shortTitle);
        args.putString(ARG_DESCRIPTION, description);
        args.putString(ARG_CHANNEL_ID, channelId);
        args.putString(ARG_CHANNEL_TYPE, channelType);

        ChannelEditDialogFragment fragment = new ChannelEditDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates dialog fragments through this no-argument constructor, which is why every
     * value arrives through the arguments Bundle rather than constructor parameters.
     */
    public ChannelEditDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // All values come from the arguments, which survive fragment recreation, so after a
        // rotation the dialog rebuilds with the same field and original texts.
        final int editType = getArguments().getInt(ARG_EDIT_TYPE);
        final String title = getArguments().getString(ARG_TITLE);
        final String shortTitle = getArguments().getString(ARG_SHORT_TITLE);
        final String description = getArguments().getString(ARG_DESCRIPTION);
        final String channelId = getArguments().getString(ARG_CHANNEL_ID);
        final String channelType =  getArguments().getString(ARG_CHANNEL_TYPE);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.h();
        builder.i();

        if (editType == EditType.TITLE.ordinal()) {

            builder.title(R.string.channel_settings_channel_title);
            builder.k(InputType.TYPE_CLASS_TEXT);
            builder.a(title, new MaterialDialog.c() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    // Empty or one-character titles are rejected: for input "A" an error built
                    // with the value 2 is set and no task starts, while "AB" passes; with the
                    // 48-character filter below, accepted titles are 2 to 48 characters.
                    if (TextUtils.isEmpty(input) || input.length() < 2) {
                        dialog.g().setError(
                                Phrase.from(ChannelEditDialogFragment.this.getContext(), R.string.error_min_password_length)
                                        .put("minimum_password_length", "2")
                                        .format());
                    } else {
                        String newTitle = input.toString();
                        // The new title is sent with the short title and description exactly as
                        // received in the arguments, and null in the position where
                        // ShareChannelWarningDialogFragment passes true.
                        UpdateChannelTask updateChannelTask = new UpdateChannelTask(getContext(), getActivity(), false, channelId, newTitle, shortTitle, description, null, mUpdateNameListener, channelType);
                        updateChannelTask.execute();

                    }
                }
            });
        } else if (editType == EditType.SHORT_TITLE.ordinal()){

            builder.title(R.string.channel_settings_channel_short_title);
            builder.k(InputType.TYPE_CLASS_TEXT);
            builder.a(shortTitle, new MaterialDialog.c() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    // Unlike the title branch, the short title has no minimum length, so an empty
                    // submission is sent as an empty string.
                    String newShortTitle = input.toString();
                    UpdateChannelTask updateChannelTask = new UpdateChannelTask(getContext(), getActivity(), false, channelId, title, newShortTitle, description, null, mUpdateNameListener, channelType);
                    updateChannelTask.execute();
                }
            });
        } else if (editType == EditType.DESCRIPTION.ordinal()) {
            builder.title(R.string.channel_settings_channel_description);
            builder.k(InputType.TYPE_CLASS_TEXT);
            builder.a(description, new MaterialDialog.c() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    // The description is likewise sent without a minimum-length check; only the
                    // 60-character filter limits it.
                    String descr = input.toString();
                    UpdateChannelTask updateChannelTask = new UpdateChannelTask(getContext(), getActivity(), false, channelId, title, shortTitle, descr, null, mUpdateNameListener, channelType);
                    updateChannelTask.execute();
                }
            });
        }

        builder.positiveText(R.string.save);
        builder.negativeText(R.string.cancel);
        // The callback registered here closes the fragment whenever it fires.
        builder.b(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dismiss();
            }
        });

        int themeColor = ActiveTheme.getAccentColor(getContext());
        // The active theme's accent color is applied to both buttons and, below, to the widgets,
        // so the dialog follows the current theme.
        builder.positiveColor(themeColor).negativeColor(themeColor).i(themeColor);

        builder.widgetColor(themeColor);
        MaterialDialog dialog = builder.build();

        // One length filter is chosen per edit type: 48 characters for the title, 19 for the short
        // title and 60 for the description; typing past the limit is blocked by the filter rather
        // than reported as an error.
        InputFilter[] filters = new InputFilter[1];
        if (editType == EditType.TITLE.ordinal()) {
            filters[0] = new InputFilter.LengthFilter(48);
        } else if (editType == EditType.SHORT_TITLE.ordinal()){
            filters[0] = new InputFilter.LengthFilter(19);
        } else if (editType == EditType.DESCRIPTION.ordinal()) {
            filters[0] = new InputFilter.LengthFilter(60);
        }
        // The filters go onto the built dialog instance, which is why this step comes after
        // build().
        dialog.g().setFilters(filters);

        return dialog;
    }

    /**
     * Shared by all three edit branches: onFinished does nothing, onError only shows a generic
     * toast so the dialog stays open with the user's text, and onSuccess dismisses the dialog.
     */
    UpdateChannelTask.UpdateChannelListener mUpdateNameListener = new UpdateChannelTask.UpdateChannelListener() {
        @Override
        public void onFinished() {
        }

        @Override
        public void onError(int responseCode) {
            Toast.makeText(getContext(), getString(R.string.common_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(Channel channel) {
            dismiss();
        }
    };

}
