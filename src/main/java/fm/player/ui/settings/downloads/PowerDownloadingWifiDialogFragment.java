/*
 * Lets the user choose when power downloading runs on Wi-Fi: always, only on whitelisted networks,
 * or on all networks except blacklisted ones. The choice is kept in mPowerDownloading as 0, 1 or 2
 * and preloaded from Settings. Choosing "always" saves the choice and closes the dialog. Choosing
 * either list option closes the dialog and opens the matching list screen, without saving the mode
 * here. Each list option shows a summary of the first two stored network names, sorted ignoring
 * case.
 */
package fm.player.ui.settings.downloads;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.themes.views.RadioButtonTintAccentColor;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PowerDownloadingWifiDialogFragment extends DialogFragment {

    private static final String TAG = PowerDownloadingWifiDialogFragment.class.getSimpleName();

    @Bind(R.id.always)
    RadioButtonTintAccentColor mAlways;

    @Bind(R.id.always_description)
    TextView mAlwaysDescription;

    @Bind(R.id.whitelist)
    RadioButtonTintAccentColor mWhitelist;

    @Bind(R.id.whitelist_description)
    TextView mWhitelistDescription;

    @Bind(R.id.blacklist)
    RadioButtonTintAccentColor mBlacklist;

    @Bind(R.id.blacklist_description)
    TextView mBlacklistDescription;

    // 0 = always, 1 = whitelist, 2 = blacklist
    private int mPowerDownloading;

    public PowerDownloadingWifiDialogFragment() {
    }

    public static PowerDownloadingWifiDialogFragment newInstance() {
        PowerDownloadingWifiDialogFragment fragment = new PowerDownloadingWifiDialogFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        View parent = getActivity().getLayoutInflater().inflate(R.layout.dialog_downloads_power_downloading_wifi, null);
        // Binding must happen before afterViews, because afterViews uses the bound views.
        ButterKnife.bind(this, parent);

        afterViews();

        builder.customView(parent, false);
        builder.title(R.string.power_downloading_wifi_title);

        // No buttons are configured, so every choice is made by tapping an option row.
        return builder.build();
    }

    /**
     * Restores the saved mode and fills in both list summaries.
     */
    private void afterViews() {
        mPowerDownloading = Settings.getInstance(getContext()).getPowerDownloadingWifi();
        switch (mPowerDownloading) {
            case 0:
                mAlways.setChecked(true);
                break;
            case 1:
                mWhitelist.setChecked(true);
                break;
            case 2:
                mBlacklist.setChecked(true);
                break;
            // An unknown stored value checks "always" but leaves mPowerDownloading unchanged.
            // Because that value is not 0, a later tap on "always" still saves 0.
            default:
                mAlways.setChecked(true);
                break;
        }

        setWhitelistDescription();
        setBlacklistDescription();
    }

    @OnClick({R.id.always, R.id.always_description})
    void alwaysClicked() {
        // Saves only when the mode actually changes. Tapping the already-active option just closes
        // the dialog.
        if (mPowerDownloading != 0) {
            mPowerDownloading = 0;
            mAlways.setChecked(true);

            saveSettings();
        } else {
            dismiss();
        }
    }

    @OnClick({R.id.whitelist, R.id.whitelist_description})
    void whitelistClicked() {
        // The whitelist mode is not stored here. The dialog closes and the whitelist screen opens.
        mPowerDownloading = 1;
        mWhitelist.setChecked(true);
        dismiss();

        startActivity(PowerDownloadingWifiListActivity.createIntentWhitelist(getActivity()));
    }

    @OnClick({R.id.blacklist, R.id.blacklist_description})
    void blacklistClicked() {
        mBlacklist.setChecked(true);
        mPowerDownloading = 2;
        dismiss();

        startActivity(PowerDownloadingWifiListActivity.createIntentBlacklist(getActivity()));
    }

    /**
     * Builds the whitelist summary. Example: the list [b, A, c, d] sorts to A, b, c, d, which
     * gives "A, b" plus a plural "more" text with count 2. All of this is then inserted into the
     * "networks" placeholder of the description string.
     */
    private void setWhitelistDescription() {
        ArrayList<String> list = Settings.getInstance(getContext()).getPowerDownloadingWifiWhitelist();
        String description = "";
        int size = 0;
        int count = 2;
        if (list != null) {
            // Sorts the list object returned by Settings in place.
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });
            size = list.size();

            // Stops after the first two names, or sooner if the list is shorter.
            for (int i = 0; i < size && i < count; i++) {
                if (i > 0) {
                    description += ", ";
                }
                description += list.get(i);
            }
        }

        // A null or empty list uses its own template with an empty "networks" value.
        if (size == 0) {
            description = Phrase.from(getResources().getString(R.string.power_downloading_wifi_option_whitelist_description_v2))
                    .put("networks", description).format().toString();
        } else {
            int additionalCount = size - count;
            // The extra text is added only for three or more names, so the plural count is always
            // at least 1.
            if (size > count) {
                String additionalText = Phrase.from(getResources().getQuantityString(R.plurals.power_downloading_wifi_option_whitelist_description_additional, additionalCount))
                        .put("count", additionalCount).format().toString();

                description += ", " + additionalText;
            }

            description = Phrase.from(getResources().getString(R.string.power_downloading_wifi_option_whitelist_description))
                    .put("networks", description).format().toString();
        }

        mWhitelistDescription.setText(description);
    }

    /**
     * Builds the blacklist summary the same way as the whitelist one, with the first two sorted
     * names plus a count of the rest. Empty and non-empty lists use different description strings.
     */
    private void setBlacklistDescription() {
        ArrayList<String> list = Settings.getInstance(getContext()).getPowerDownloadingWifiBlacklist();
        String description = "";
        int size = 0;
        int count = 2;
        if (list != null) {
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });
            size = list.size();

            for (int i = 0; i < size && i < count; i++) {
                if (i > 0) {
                    description += ", ";
                }
                description += list.get(i);
            }
        }

        if (size == 0) {
            description = Phrase.from(getResources().getString(R.string.power_downloading_wifi_option_blacklist_description))
                    .put("networks", description).format().toString();
        } else {
            int additionalCount = size - count;
            if (size > count) {
                String additionalText = Phrase.from(getResources().getQuantityString(R.plurals.power_downloading_wifi_option_whitelist_description_additional, additionalCount))
                        .put("count", additionalCount).format().toString();

                description += ", " + additionalText;
            }

            description = Phrase.from(getResources().getString(R.string.power_downloading_wifi_option_blacklist_description_v2))
                    .put("networks", description).format().toString();
        }

        mBlacklistDescription.setText(description);
    }

    /**
     * Stores the current mode, notifies ReloadSettings subscribers and closes the dialog, in that
     * order.
     */
    private void saveSettings() {
        Settings.getInstance(getContext()).setPowerDownloadingWifi(mPowerDownloading);
        EventBus.getDefault().post(new Events.ReloadSettings());

        dismiss();
    }
}
