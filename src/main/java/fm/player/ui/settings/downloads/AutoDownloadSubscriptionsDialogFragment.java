/*
 * Shows a settings dialog with five radio options for when subscription episodes are downloaded
 * automatically, stored as an int code in Settings. onCreateDialog inflates the layout, binds the
 * views, styles the description texts through setSpannedTitle and checks the option that matches
 * the stored code in loadSettings. Any option click goes to saveSettings, which maps the checked
 * button back to a code, stores it, posts a ReloadSettings event and closes the dialog.
 */
package fm.player.ui.settings.downloads;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.CustomSubscriptSpan;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;

public class AutoDownloadSubscriptionsDialogFragment extends DialogFragment {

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
	 * All five handlers do the same thing, so the saved code depends on which button is checked,
	 * not on which handler ran.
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


	public static AutoDownloadSubscriptionsDialogFragment newInstance() {
		AutoDownloadSubscriptionsDialogFragment myfragment = new AutoDownloadSubscriptionsDialogFragment();
		return myfragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());

		// Binding must come before loadSettings below, which calls setChecked on the bound buttons
		// and would hit null fields otherwise.
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_auto_download_subscriptions, null);
		ButterKnife.bind(this, view);

        TextView wifiAnd3DescriptionTextView = (TextView) view.findViewById(R.id.wifi_and_3g_description);
		TextView wifiDescriptionTextView = (TextView) view.findViewById(R.id.wifi_description);
        TextView chargingDescriptionTextView = (TextView) view.findViewById(R.id.charging_description);
		TextView wifiChargingDescriptionTextView = (TextView) view.findViewById(R.id.wifi_charging_description);

        String wifiDescriptionislike = getString(R.string.option_wifi_recommended_description);
		String chargingDescriptionislike = getString(R.string.option_charging_3g_description);
        String wifiChargingDescriptionislike = getString(R.string.option_wifi_charging_description);
        setSpannedTitle(wifiDescriptionislike, wifiDescriptionTextView);
        setSpannedTitle(chargingDescriptionislike, chargingDescriptionTextView);
        setSpannedTitle(chargingDescriptionislike, wifiAnd3DescriptionTextView);
        setSpannedTitle(wifiChargingDescriptionislike, wifiChargingDescriptionTextView);


		loadSettings();

		dialogBuilder.customView(view, false);
		dialogBuilder.title(R.string.settings_download_subscription_episodes_dialog_title);

		return dialogBuilder.build();
	}

	/**
	 * Maps the stored code to a button: 0 is never, 1 is Wi-Fi and charging, 2 is Wi-Fi, 3 is
	 * charging and 4 is Wi-Fi and 3G. Any other value, for example 7, falls back to the Wi-Fi
	 * button.
	 */
	private void loadSettings() {

		switch (Settings.getInstance(getActivity()).getDownloadSubscriptions()) {
			case 0:
				mNever.setChecked(true);
				break;
			case 2:
				mWifi.setChecked(true);
				break;
			case 4:
				mWifiAnd3g.setChecked(true);
				break;
			case 3:
				mCharging.setChecked(true);
				break;
			case 1:
				mWifiAndCharging.setChecked(true);
				break;
			default:
				mWifi.setChecked(true);
				break;
		}
	}

	/**
	 * Works as the inverse of loadSettings. Buttons are tested in a fixed order and the first
	 * checked one picks the code, so the charging button gives 3, and with none checked the
	 * default 2 is saved. A clicked radio button is already checked when its click listener runs,
	 * so the new choice is the one read.
	 */
	private void saveSettings() {
        int downloadSubscriptions = 2;
		if (mWifiAnd3g.isChecked()) {
			downloadSubscriptions = 4;
		} else if (mWifi.isChecked()) {
			downloadSubscriptions = 2;
		} else if (mCharging.isChecked()) {
			downloadSubscriptions = 3;
		} else if (mWifiAndCharging.isChecked()) {
			downloadSubscriptions = 1;
		} else  if (mNever.isChecked()) {
			downloadSubscriptions = 0;
		}
		Settings.getInstance(getActivity()).setDownloadSubscriptions(downloadSubscriptions);
		// Posting ReloadSettings lets any registered subscribers pick up the new code, and dismiss
		// follows so that each click closes the dialog.
		EventBus.getDefault().post(new Events.ReloadSettings());
		dismiss();
	}

    /**
     * Styles text by token: spanRecipes holds one span set per entry of titleTokens, in the same
     * order. The first token gets the warning icon together with the subscript span, and the
     * second gets the 0.9-size, themed body-text-2 colour, serif, normal-weight group. The offset
     * passed to CustomSubscriptSpan is 3 from Lollipop on and 0 before it. The result is set as a
     * SPANNABLE buffer.
     */
    private void setSpannedTitle(String text, TextView target) {
        java.lang.String[] titleTokens = new java.lang.String[]{"[token-##]", "[token-III]"};
		int themedBodyText2Color = UiUtils.attributeToColor(getContext(), R.attr.themedBodyText2Color);
		Drawable warningIcon = ImageUtils.getColoredDrawable(getContext(), R.drawable.warning_white_settings_dialog, getResources().getColor(R.color.settings_option_warning_icon));
		Bitmap warningIconBitmap = ImageUtils.drawableToBitmap(warningIcon);
		int subscriptFixOffset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 3 : 0 ;
		android.text.style.ImageSpan  warning = new android.text.style.ImageSpan(getContext(), warningIconBitmap);
		CustomSubscriptSpan customSubscriptSpan = new CustomSubscriptSpan(subscriptFixOffset);
		android.text.style.ForegroundColorSpan textColorSpanLight = new android.text.style.ForegroundColorSpan(themedBodyText2Color);
		android.text.style.RelativeSizeSpan relativeSizeSpanSmall = new android.text.style.RelativeSizeSpan(0.9f);
		android.text.style.TypefaceSpan typefaceSpanSerif = new android.text.style.TypefaceSpan(Typeface.SERIF.toString());
		android.text.style.StyleSpan normalStyleSpan = new android.text.style.StyleSpan(Typeface.NORMAL);
        android.text.style.CharacterStyle[] spans = new android.text.style.CharacterStyle[]{relativeSizeSpanSmall, textColorSpanLight, typefaceSpanSerif, normalStyleSpan};
		android.text.style.CharacterStyle[][] spanRecipes = new android.text.style.CharacterStyle[][]{{warning, customSubscriptSpan}, spans};
		target.setText(fm.player.utils.StringUtils.setMultiSpansBetweenTokens(text, titleTokens, spanRecipes), TextView.BufferType.SPANNABLE);
	}
}
