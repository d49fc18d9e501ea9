/*
 * Shows a one-field dialog that renames the saved custom theme. The current name comes in through
 * the fragment arguments and is handed to the dialog builder. A non-empty entry is written into
 * the custom theme in settings and saved, and a ThemeEditorActivity host is told to reload its
 * settings. The buttons and widgets are tinted with the active accent color.
 */
package fm.player.ui.themes;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.data.settings.Settings;
import com.squareup.phrase.Phrase;

public class EditThemeNameDialogFragment extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the name that onCreateDialog reads back.
     */
    private static String ARG_THEME_NAME = "ARG_THEME_NAME";

    /**
     * Keeps the name in the arguments bundle, which the framework restores when it re-creates the
     * fragment.
     */
    public static EditThemeNameDialogFragment newInstance(String name) {

        Bundle args = new Bundle();
        args.putString(ARG_THEME_NAME, name);

        EditThemeNameDialogFragment fragment = new EditThemeNameDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String themeName = getArguments().getString(ARG_THEME_NAME);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                .h()
                .i()
                .title(R.string.channel_settings_channel_title)
                .k(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .a(themeName, new MaterialDialog.c() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                        // Empty input keeps the dialog open and sets an error built from the
                        // minimum-length string with a minimum of 1; nothing is saved.
                        if (TextUtils.isEmpty(input)) {
                            dialog.g().setError(Phrase.from(getContext(), R.string.error_min_password_length).put("minimum_password_length", "1").format());
                        } else {

                            String newName = input.toString();

                            Theme theme = Settings.getInstance(getContext()).display().getCustomTheme();
                            // When no custom theme has been saved yet, a new Theme is created so
                            // that the name is still stored.
                            if (theme == null) {
                                theme = new Theme();
                            }
                            theme.setName(newName);

                            Settings.getInstance(getContext()).display().setCustomTheme(theme);
                            // Saves right away because the editor's loadSettings then reads the
                            // stored values.
                            Settings.getInstance(getContext()).save();

                            if (getActivity() instanceof ThemeEditorActivity) {
                                ((ThemeEditorActivity)getActivity()).loadSettings();
                            }

                            dismiss();
                        }
                    }
                })
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .b(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dismiss();
                    }
                });

        // The positive, negative and widget colors all follow the active accent.
        int color = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(color)
                .negativeColor(color)
                .i(color);

        builder.widgetColor(color);

        MaterialDialog dialog = builder.build();

        // Caps the entered name at 60 characters.
        InputFilter filter = new InputFilter.LengthFilter(60);
        dialog.g().setFilters(new InputFilter[] { filter });

        return dialog;
    }
}
