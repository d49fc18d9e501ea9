/*
 * Shows a dialog for when continuous play may jump to another episode: never (0), on Wi-Fi (1), or
 * on Wi-Fi and 3G (2). onCreateDialog inflates and binds the layout, styles two description texts
 * with setSpannedTitle, and then checks the stored option. Each radio button has its own click
 * handler, and each calls saveSettings. saveSettings stores the checked option, posts
 * ReloadSettings and dismisses, so a tap commits the choice.
 */
package fm.player.ui.settings.playback;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.CustomSubscriptSpan;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.StringUtils;

public class WhenCanContinuousPlayDialogFragment extends DialogFragment {

    /**
     * Only the never and Wi-Fi-and-3G options have description views; these get the styled text.
     */
    @Bind(R.id.never)                       RadioButton mNever;
    @Bind(R.id.never_description)           TextView mNeverDescription;
    @Bind(R.id.wifi)                        RadioButton mWifi;
    @Bind(R.id.wifi_and_3g)                 RadioButton mWifiAnd3g;
    @Bind(R.id.wifi_and_3g_description)     TextView mWifiAnd3gDescription;

    public WhenCanContinuousPlayDialogFragment() {
        // Required empty constructor
    }

    private void afterViews() {

        String neverText = getString(R.string.option_never_only_jump_to_offline_episodes_description);
        String wifi3GText = getString(R.string.option_charging_3g_description);

        // Both descriptions go through the same token styling, so their icons and text look alike.
        setSpannedTitle(neverText, mNeverDescription);
        setSpannedTitle(wifi3GText, mWifiAnd3gDescription);
    }

    private void loadSettings() {

        // Unknown stored values check Wi-Fi, the same default that saveSettings starts from.
        switch (Settings.getInstance(getActivity()).getContinuousPlayJump()) {
            case 0:
                mNever.setChecked(true);
                break;
            case 1:
                mWifi.setChecked(true);
                break;
            case 2:
                mWifiAnd3g.setChecked(true);
                break;
            default:
                mWifi.setChecked(true);
        }
    }

    public static WhenCanContinuousPlayDialogFragment newInstance() {
        return new WhenCanContinuousPlayDialogFragment();
    }

    private void saveSettings() {

        // Starts at 1 (Wi-Fi) in case no button is checked. The clicked button has already toggled
        // to checked when its click handler calls this method.
        int continuousPlayJump = 1;

        if (mNever.isChecked()) {
            continuousPlayJump = 0;
        }
        else if (mWifi.isChecked()) {
            continuousPlayJump = 1;
        }
        else if (mWifiAnd3g.isChecked()) {
            continuousPlayJump = 2;
        }

        // The value is stored before ReloadSettings is posted, so listeners read the new choice.
        Settings.getInstance(getActivity()).setContinuousPlayJump(continuousPlayJump);

        EventBus.getDefault().post(new Events.ReloadSettings());

        dismiss();
    }

    /**
     * The three handlers do the same thing, because saveSettings reads the checked state rather
     * than which button was clicked.
     */
    @OnClick(R.id.never)
    void updateSettingsNever() {
        saveSettings();
    }

    @OnClick(R.id.wifi)
    void updateSettingsWifi() {
        saveSettings();
    }

    @OnClick(R.id.wifi_and_3g)
    void updateSettingsWifiAnd3g() {
        saveSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_continuous_play, null);
        // Binding must come before afterViews and loadSettings, since both use the fields.
        ButterKnife.bind(this, v);

        afterViews();
        loadSettings();

        // False keeps the custom view out of a scroll view.
        builder.customView(v, false);

        builder.title(R.string.settings_playback_continuous_mode_jump);

        return builder.build();
    }

    /**
     * Styles the text around two markers. The icon span and subscript offset go with "[token-##]",
     * and the size, color, typeface and style spans go with "[token-III]", paired by array index
     * in StringUtils.setMultiSpansBetweenTokens. The result is set as spannable text on the given
     * view.
     */
    private void setSpannedTitle(String title, TextView textView) {

        // Create drawables
        Drawable exclamationMarkDrawable = ImageUtils.getColoredDrawable(getContext(), R.drawable.warning_white_settings_dialog, getResources().getColor(R.color.settings_option_warning_icon));
        // ImageSpan needs a bitmap, so the tinted warning drawable is turned into one.
        Bitmap exclamationMarkBitmap = ImageUtils.drawableToBitmap(exclamationMarkDrawable);

        // Subscript offset varies by android version
        int subscriptOffset = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // For example, on API 21 and above the icon is offset by 3; on older versions it is
            // not offset.
            subscriptOffset = 3;
        }
        else {
            subscriptOffset = 0;
        }

        // Get title text color
        int titleColor = UiUtils.attributeToColor(getContext(), R.attr.themedBodyText2Color);

        ImageSpan exclamationMarkSpan1 = new ImageSpan(getContext(), exclamationMarkBitmap);
        CustomSubscriptSpan superscriptSpan1 = new CustomSubscriptSpan(subscriptOffset);

        // The second token's text is drawn at 90% of the surrounding size, in the theme's body
        // text color.
        RelativeSizeSpan relativeSizeSpan1 = new RelativeSizeSpan(0.9f);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(titleColor);
        TypefaceSpan typefaceSpan1 = new TypefaceSpan(Typeface.SERIF.toString());
        StyleSpan styleSpan1 = new StyleSpan(Typeface.NORMAL);

        CharSequence formattedTitle = StringUtils.setMultiSpansBetweenTokens(title,
                new String[]{"[token-##]", "[token-III]"},
                new CharacterStyle[][]{
                        {exclamationMarkSpan1, superscriptSpan1},
                        {relativeSizeSpan1, foregroundColorSpan1, typefaceSpan1, styleSpan1}});

        // The SPANNABLE buffer type keeps the spans as a Spannable inside the TextView.
        textView.setText(formattedTitle, TextView.BufferType.SPANNABLE);
    }
}
