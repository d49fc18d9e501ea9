/*
 * Shows a one-button dialog explaining why the power-downloading Wi-Fi suggestion needs coarse
 * location access. Pressing OK runs the default button handling and then asks for that permission
 * through PermissionUtil with the hosting activity. The dialog takes no arguments, so newInstance
 * only constructs it, and its button colors follow the theme accent color.
 */
package fm.player.ui.settings.downloads;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.permissions.PermissionUtil;
import fm.player.ui.themes.ActiveTheme;

public class GetCoarseLocationPermissionDialogFragment extends DialogFragment {

    public static GetCoarseLocationPermissionDialogFragment newInstance() {
        GetCoarseLocationPermissionDialogFragment f = new GetCoarseLocationPermissionDialogFragment();

        return f;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.content(R.string.power_downloading_wifi_suggestion_permission_description);
        builder.positiveText(R.string.ok);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                PermissionUtil.requestGetCoarseLocationPermission(getActivity());
            }
        });

        int themeColor = ActiveTheme.getAccentColor(getContext());

        builder.positiveColor(themeColor)
               .negativeColor(themeColor)
               .i(themeColor);

        return builder.build();
    }

}
