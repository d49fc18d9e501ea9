/*
 * Lets the user edit the account username, with a description that shows the typed name inside the
 * profile address. The field starts with the stored name, and a TextWatcher rewrites the
 * description on each edit. The positive button validates the input and passes it to
 * UpdateUserProfileTask along with the stored public-profile flag, email and mail-digest flag. The
 * task's listener either dismisses the dialog or marks the name as taken.
 */
package fm.player.ui.settings.connection;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.DeviceAndNetworkUtils;
import com.squareup.phrase.Phrase;

public class ChangeUsernameDialogFragment extends DialogFragment {

    public ChangeUsernameDialogFragment() {
    }

    public static ChangeUsernameDialogFragment newInstance() {
        ChangeUsernameDialogFragment frag = new ChangeUsernameDialogFragment();
        return frag;
    }

    private void updateDescription(TextView urlLabel, String userName) {
        // Phrase puts the profile address built from userName into the url placeholder of the
        // string resource; Phrase rejects a key that the pattern lacks, so the resource must keep
        // that placeholder.
        urlLabel.setText(Phrase.from(getResources(), R.string.settings_account_change_username_desc).put("url", "https://podcasts.example/" + userName + "/fm").format());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Runs after onCreateDialog, so getDialog() already returns the built dialog whose window
        // gets the keyboard request.
        DeviceAndNetworkUtils.showKeyboard(getDialog().getWindow());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getActivity());

        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_username, null);

        final EditText userNameValue = (EditText) customView.findViewById(R.id.username_value);
        final TextView userNameDesc = (TextView) customView.findViewById(R.id.username_desc);

        // The stored name is added before the watcher is attached, so it does not go through
        // onTextChanged; the next line sets the matching description instead.
        userNameValue.append(Settings.getInstance(getContext()).getUserName());

        updateDescription(userNameDesc, Settings.getInstance(getContext()).getUserName());

        userNameValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s,  int start,  int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the address follows the field one character at a time;
                // clearing the field leaves the name segment empty.
                updateDescription(userNameDesc, s.toString());
            }
        });

        materialDialog.customView(customView, true);
        materialDialog.title(R.string.settings_account_username_title);
        materialDialog.positiveText(R.string.save);
        materialDialog.negativeText(R.string.cancel);
        materialDialog.h();

        materialDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which) {

                // When offline, the helper shows a toast and the handler returns before validation
                // or any request.
                if (!DeviceAndNetworkUtils.isOnlineShowClassicPopupToast(getContext())) return;

                // Only the first character is checked, and it must lie between 'a' and 'z'; "Bob"
                // or "9lives" fails here while "bob" passes, and an empty field skips this test
                // and fails the length check below.
                if (userNameValue.getText().toString().length() > 0 &&
                        ((userNameValue.getText().charAt(0) < 'a') ||
                        (userNameValue.getText().charAt(0) > 'z'))) {
                        userNameValue.setError(getString(R.string.settings_account_change_username_must_start_letter));
                        return;
                }

                // The minimum is two characters, and the same 2 fills the message placeholder, so
                // a change to one needs a change to both.
                if (userNameValue.getText().toString().length() < 2) {
                    userNameValue.setError(Phrase.from(getString(R.string.onboard_profile_username_min_length)).put("minimum_username_length", 2).format());
                    return;
                }

                // Only the username is new; the other profile fields are read from Settings, so
                // their stored values are sent unchanged.
                new UpdateUserProfileTask(getContext(),
                        getActivity(),
                        userNameValue.getText().toString(),
                        Settings.getInstance(getContext()).isUserProfilePublic(),
                        Settings.getInstance(getContext()).getUserEmail(),
                        Settings.getInstance(getContext()).isUserMailDigest(),
                        new UpdateUserProfileTask.UpdateUserProfileListener() {
                            @Override
                            public void onFinished() {
                                dismiss();
                            }

                            @Override
                            public void onUsernameTaken() {
                                // The dialog stays open with the error on the field, so the user
                                // can choose another name.
                                userNameValue.setError(getString(R.string.onboard_profile_username_taken));
                            }
                        }).execute();
            }
        });

        materialDialog.b(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which) {
                dismiss();
            }
        });

        int accentColor = ActiveTheme.getAccentColor(getContext());
        materialDialog.positiveColor(accentColor);
        materialDialog.negativeColor(accentColor);
        materialDialog.i(accentColor);

        return materialDialog.build();
    }

}
