/*
 * Dialog fragment that lets the user pick when one channel's episodes are auto-downloaded, with
 * five radio buttons mapped to integer condition codes. The channel id and current code arrive in
 * arguments; onCreateDialog binds the layout, styles the option descriptions and checks the button
 * matching the code. A click on any option re-reads the checked button, stores the new code and
 * dismisses at once, so there is no confirm step. The play-later channel keeps its code in app
 * settings on the calling thread; any other channel is written through the content provider on a
 * new thread.
 */
package fm.player.ui.settings.downloads;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.common.ChannelUtils;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.CustomSubscriptSpan;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.ServiceHelper;
import fm.player.utils.StringUtils;

public class AutoDownloadPlaylistDialogFragment extends DialogFragment {

    private static final String ARG_CHANNEL_ID = "ARG_CHANNEL_ID";
    private static final String ARG_DOWNLOAD_CONDITIONS = "ARG_DOWNLOAD_CONDITIONS";

    private String mChannelId;

    @Bind(R.id.wifi_and_3g)
    RadioButton mWifiAnd3g;
    @Bind(R.id.wifi)
    RadioButton mWifi;
    @Bind(R.id.charging)
    RadioButton mCharging;
    @Bind(R.id.wifi_charging)
    RadioButton mWifiAndCharging;
    @Bind(R.id.never)
    RadioButton mNever;

    /**
     * Condition code shared by loadSettings and saveSettings: 4 for wifi_and_3g, 2 for wifi, 3 for
     * charging, 1 for wifi_charging and 0 for never.
     */
    private int mDownloadConditions;

    /**
     * Needs the radio fields bound first; a code outside 0 to 4, say 7, falls to the default and
     * checks the wifi option.
     */
    private void loadSettings() {
        switch (mDownloadConditions) {
            case 4:
                mWifiAnd3g.setChecked(true);
                break;
            case 2:
                mWifi.setChecked(true);
                break;
            case 3:
                mCharging.setChecked(true);
                break;
            case 1:
                mWifiAndCharging.setChecked(true);
                break;
            case 0:
                mNever.setChecked(true);
                break;
            default:
                mWifi.setChecked(true);
                break;
        }
    }

    /**
     * Both values go into arguments so they are restored if the system recreates the fragment.
     */
    public static AutoDownloadPlaylistDialogFragment newInstance(String channelId, int downloadConditions) {
        AutoDownloadPlaylistDialogFragment fragment = new AutoDownloadPlaylistDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL_ID, channelId);
        args.putInt(ARG_DOWNLOAD_CONDITIONS, downloadConditions);
        fragment.setArguments(args);
        return fragment;
    }

    private void saveSettings() {
        // Starting at 2 keeps the wifi code when no button is checked, matching the default in
        // loadSettings.
        mDownloadConditions = 2;
        if (mWifiAnd3g.isChecked()) {
            mDownloadConditions = 4;
        } else if (mWifi.isChecked()) {
            mDownloadConditions = 2;
        } else if (mCharging.isChecked()) {
            mDownloadConditions = 3;
        } else if (mWifiAndCharging.isChecked()) {
            mDownloadConditions = 1;
        } else if (mNever.isChecked()) {
            mDownloadConditions = 0;
        }


        // play later is stored in settings, other channels are updated on a background thread
        if (ChannelUtils.isPlayLaterChannel(mChannelId, getContext())) {
            // After storing the code, the ReloadSettings event and the channels URI notification
            // let other screens refresh, then a download run is requested.
            Settings.getInstance(getActivity()).setDownloadPlayLater(mDownloadConditions);
            EventBus.getDefault().post(new Events.ReloadSettings());
            getContext().getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
            ServiceHelper.getInstance(getContext()).downloadEpisodes("AutoDownloadPlaylistSettings");
        } else {
            // The application context is captured because the thread can outlive this fragment,
            // which dismisses right after starting it.
            final Context applicationContext = getContext().getApplicationContext();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues();
                    // Writes the code into the channel_download_conditions column of this
                    // channel's row, then notifies the channel list URI so observers reload.
                    values.put("channel_download_conditions", mDownloadConditions);
                    applicationContext.getContentResolver().update(ApiContract.Channels.getChannelUri(mChannelId), values, null, null);
                    applicationContext.getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
                    ServiceHelper.getInstance(applicationContext).downloadEpisodes("AutoDownloadPlaylistSettings");
                }
            };
            thread.start();
        }

        // Dismissing here makes a single option click final.
        dismiss();
    }

    /**
     * Through StringUtils.setMultiSpansBetweenTokens, text marked by [token-##] gets the warning
     * icon plus a subscript offset, and text marked by [token-III] is drawn at 0.9 size in the
     * themed body color, serif and normal style.
     */
    private void setSpannedTitle(String description, TextView titleView) {
        int themedBodyText2Color = UiUtils.attributeToColor(getContext(), R.attr.themedBodyText2Color);
        // The warning drawable is tinted with the warning icon color and turned into a Bitmap for
        // the ImageSpan below.
        Bitmap warningIcon = ImageUtils.drawableToBitmap(ImageUtils.getColoredDrawable(getContext(), R.drawable.warning_white_settings_dialog, getResources().getColor(R.color.settings_option_warning_icon)));

        // The offset given to CustomSubscriptSpan is 0 before Lollipop and 3 from Lollipop on.
        int dy = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 0 : 3;
        CharacterStyle[] spansWarningIcon = {new ImageSpan(getContext(), warningIcon), new CustomSubscriptSpan(dy)};
        CharacterStyle[] spansText = {new RelativeSizeSpan(0.9f), new ForegroundColorSpan(themedBodyText2Color), new TypefaceSpan(Typeface.SERIF.toString()), new StyleSpan(Typeface.NORMAL)};
        titleView.setText(StringUtils.setMultiSpansBetweenTokens(description, new String[]{"[token-##]", "[token-III]"}, new CharacterStyle[][]{spansWarningIcon, spansText}), TextView.BufferType.SPANNABLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();

        mChannelId = args.getString(ARG_CHANNEL_ID);
        // A missing value makes getInt return 0, which loadSettings shows as never.
        mDownloadConditions = args.getInt(ARG_DOWNLOAD_CONDITIONS);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        // Inflating with a null root leaves the layout unattached; the dialog becomes its
        // container.
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_auto_download_playlist, null);
        ButterKnife.bind(this, customView);

        // The description views are not bound fields, so they are looked up directly in
        // customView.
        TextView wifiAnd3gDescription = (TextView) customView.findViewById(R.id.wifi_and_3g_description);
        TextView wifiDescription = (TextView) customView.findViewById(R.id.wifi_description);
        TextView chargingDescription = (TextView) customView.findViewById(R.id.charging_description);
        TextView wifiChargingDescription = (TextView) customView.findViewById(R.id.wifi_charging_description);

        String wifiDescriptionValue = getString(R.string.option_wifi_recommended_description);
        String chargingDescriptionValue = getString(R.string.option_charging_3g_description);
        String wifiChargingDescriptionValue = getString(R.string.option_wifi_charging_description);

        setSpannedTitle(wifiDescriptionValue, wifiDescription);
        setSpannedTitle(chargingDescriptionValue, chargingDescription);
        setSpannedTitle(chargingDescriptionValue, wifiAnd3gDescription);
        setSpannedTitle(wifiChargingDescriptionValue, wifiChargingDescription);


        // Must follow ButterKnife.bind, which sets the radio fields this reads.
        loadSettings();

        // false keeps the custom view out of a scroll view.
        builder.customView(customView, false);
        builder.title(ChannelUtils.isPlayLaterChannel(mChannelId, getContext()) ? fm.player.R.string.settings_download_play_later_episodes_dialog_title : fm.player.R.string.channel_settings_auto_download_title);

        return builder.build();
    }

    /**
     * All five handlers call saveSettings, which reads whichever button is checked now instead of
     * relying on which one was clicked.
     */
    @OnClick(R.id.wifi_and_3g)
    void updateSettingsWifiAnd3g() {
        saveSettings();
    }

    @OnClick(R.id.wifi)
    void updateSettingsWifi() {
        saveSettings();
    }

    @OnClick(R.id.charging)
    void updateSettingsCharging() {
        saveSettings();
    }

    @OnClick(R.id.wifi_charging)
    void updateSettingsWifiAndCharging() {
        saveSettings();
    }

    @OnClick(R.id.never)
    void updateSettingsNever() {
        saveSettings();
    }
}
