/*
 * Shows a plain dialog with a server maintenance message and a single OK button. newInstance
 * stores the message in the argument bundle and onCreate reads it back. onCreateDialog then
 * inflates the layout, binds the message view, fills it and builds the MaterialDialog.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.ui.themes.ActiveTheme;

public class ServerMaintenanceDialogFragment extends DialogFragment {

    private static final String TAG = "ServerMaintenanceDialog";
    private static final String KEY_MESSAGE = "KEY_MESSAGE";

    @Bind(R.id.message) TextView mMessageTextView;

    private String mMessage;

    public static ServerMaintenanceDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        ServerMaintenanceDialogFragment fragment = new ServerMaintenanceDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void parseArguments(Bundle args) {
        // A missing key or a missing bundle leaves mMessage null, so the text view shows no text.
        mMessage = args.getString(KEY_MESSAGE, null);
    }

    private void setupViews() {
        mMessageTextView.setText(mMessage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (null != args) parseArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_server_maintenance, null);

        // Binding has to happen before setupViews, which writes into the bound field.
        ButterKnife.bind(this, v);

        setupViews();

        builder.customView(v, false);

        // Only an OK button is added, and it has no click handler of its own.
        builder.positiveText(R.string.ok);

        int color = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(color).negativeColor(color).i(color);

        return builder.build();
    }
}
