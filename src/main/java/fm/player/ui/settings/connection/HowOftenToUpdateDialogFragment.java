/*
 * Lets the user choose how often content is updated, using radio buttons inside a MaterialDialog.
 * onCreateDialog binds the views, shows the last sync time when one is stored, and checks the
 * button that matches the saved interval. A click on hourly, four-hourly or daily saves the
 * interval taken from the checked button, posts ReloadSettings and dismisses. The manual option
 * instead closes the dialog and opens SyncSchedulingActivity.
 */
package fm.player.ui.settings.connection;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.premium.Features;
import fm.player.utils.DateTimeUtils;
import com.squareup.phrase.Phrase;

public class HowOftenToUpdateDialogFragment extends DialogFragment {

    @Bind(R.id.hourly)
    RadioButton mHourly;

    @Bind(R.id.every_4_hours)
    RadioButton mEvery4Hours;

    @Bind(R.id.daily)
    RadioButton mDaily;

    @Bind(R.id.set_manually)
    RadioButton mSetManually;

    public HowOftenToUpdateDialogFragment() {}

    public static HowOftenToUpdateDialogFragment newInstance() {
        HowOftenToUpdateDialogFragment frag = new HowOftenToUpdateDialogFragment();
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getActivity());

        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_how_often_update, null);

        // Binding must come before afterViews and loadSettings, because both use the bound fields.
        ButterKnife.bind(this, customView);
        afterViews();

        TextView updateTimeAgo = (TextView) customView.findViewById(R.id.updated_time_ago);

        updateTimeAgo.setVisibility(View.GONE);
        // The preference holds milliseconds, and 0 is the default when no sync was recorded, which
        // keeps the label hidden. Otherwise the value becomes a seconds string for getTimeAgo; for
        // example, 1500000000000 becomes "1500000000".
        long lastSynced = App.getSharedPreferences(getActivity()).getLong("PREF_LAST_SYNC_TIME", 0);
        if (lastSynced > 0) {
            updateTimeAgo.setText(Phrase.from(HowOftenToUpdateDialogFragment.this.getResources(), R.string.settings_sync_last_time).put("time_value", DateTimeUtils.getTimeAgo(getContext(), String.valueOf((lastSynced / 1000)))).format().toString());
            updateTimeAgo.setVisibility(View.VISIBLE);
        }

        loadSettings();

        // false means the custom view is not wrapped in a scroll view.
        materialDialog.customView(customView, false);
        materialDialog.title(R.string.settings_update_interval);

        return materialDialog.build();
    }

    private void afterViews() {
        mSetManually.setVisibility((Features.downloading(getContext()) ? View.GONE : View.GONE));
    }

    // Intervals are in milliseconds: 1 hour, 4 hours, 1 day; 0 means a user-defined schedule
    private void loadSettings() {
        long downloadInterval = Settings.getInstance(getActivity()).getUpdateInterval();
        if (downloadInterval == 3600000L) {
            mHourly.setChecked(true);
        } else if (downloadInterval == 14400000L) {
            mEvery4Hours.setChecked(true);
        } else if (downloadInterval == 86400000L) {
            mDaily.setChecked(true);
        } else if (downloadInterval == 0L) {
            mSetManually.setChecked(true);
        } else {
            // Any other stored value, such as 7200000 for two hours, shows the four-hour option as
            // checked.
            mEvery4Hours.setChecked(true);
        }
    }

    @OnClick(R.id.hourly)
    void updateSettingsHourly() {
        saveSettings();
    }

    @OnClick(R.id.every_4_hours)
    void updateSettingsEvery4Hours() {
        saveSettings();
    }

    @OnClick(R.id.daily)
    void updateSettingsDaily() {
        saveSettings();
    }

    @OnClick(R.id.set_manually)
    void openSyncSchedulingActivity() {
        dismiss();
        Intent intent = new Intent(getActivity(), SyncSchedulingActivity.class);
        getContext().startActivity(intent);
    }

    private void saveSettings() {

        // The checks run hourly, four-hourly, daily, then manual, and the first checked button
        // wins; if none is checked, the four-hour value stays.
        long downloadInterval = 14400000L;
        if (mHourly.isChecked()) {
            downloadInterval = 3600000L;
        } else if (mEvery4Hours.isChecked()) {
            downloadInterval = 14400000L;
        } else if (mDaily.isChecked()) {
            downloadInterval = 86400000L;
        } else if (mSetManually.isChecked()) {
            downloadInterval = 0L;
        }

        Settings.getInstance(getActivity()).setUpdateInterval(downloadInterval);
        // Subscribers of the default EventBus receive ReloadSettings after the new interval is
        // stored.
        EventBus.getDefault().post(new Events.ReloadSettings());

        dismiss();
    }
}
