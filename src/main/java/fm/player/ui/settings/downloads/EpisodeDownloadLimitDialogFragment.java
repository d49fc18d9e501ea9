/*
 * Shows a dialog for how many episodes of one channel to keep downloaded, with presets of 10, 20,
 * 50 and 100 and an Other option with a number field. onCreateDialog reads the channel id and
 * current limit from the arguments, binds the views and preselects the matching option. Tapping a
 * preset saves and dismisses at once, while a value under Other is saved through OK. Saving writes
 * the limit either to Settings for the play-later channel or to the channel's row through the
 * content provider. It then notifies channel observers and requests episode downloads.
 */
package fm.player.ui.settings.downloads;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.common.ChannelUtils;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.NumberUtils;
import fm.player.utils.ServiceHelper;

public class EpisodeDownloadLimitDialogFragment extends DialogFragment{

    private static final String ARG_CHANNEL_ID = "ARG_CHANNEL_ID";
    private static final String ARG_DOWNLOAD_LIMIT = "ARG_DOWNLOAD_LIMIT";

    @Bind(R.id.ten)
    RadioButton mTen;

    @Bind(R.id.twenty)
    RadioButton mTwenty;

    @Bind(R.id.fifty)
    RadioButton mFifty;

    @Bind(R.id.hundred)
    RadioButton mHundred;

    @Bind(R.id.other)
    RadioButton mOther;

    @Bind(R.id.other_edittext)
    EditText mOtherEditText;

    private int mDownloadLimit;

    private String mChannelId;


    /**
     * Hides the field first. When the limit is not a preset, checking Other fires
     * otherCheckedChange(true), which shows the field again with the limit pre-filled, so this
     * must run after ButterKnife.bind. Example: a limit of 30 checks Other and fills in "30".
     */
    private void loadSettings(){
        mOtherEditText.setVisibility(View.GONE);
        switch (mDownloadLimit){
            case 10:
                mTen.setChecked(true);
                break;
            case 20:
                mTwenty.setChecked(true);
                break;
            case 50:
                mFifty.setChecked(true);
                break;
            case 100:
                mHundred.setChecked(true);
                break;
            default:
                mOther.setChecked(true);
                mOtherEditText.setText(String.valueOf(mDownloadLimit));
        }
    }

    private void saveSettings(){

        // Falls back to 10 when no option is checked.
        mDownloadLimit = 10;
        if(mTen.isChecked()){
            mDownloadLimit = 10;
        }else if(mTwenty.isChecked()){
            mDownloadLimit = 20;
        }else if(mFifty.isChecked()){
            mDownloadLimit = 50;
        }else if(mHundred.isChecked()){
            mDownloadLimit = 100;
        }else if(mOther.isChecked()){
            // The typed text is parsed with NumberUtils.intValueOf.
            mDownloadLimit = NumberUtils.intValueOf(mOtherEditText.getText().toString());
        }

        // The play-later channel keeps its limit in Settings instead of in its channel row.
        if(ChannelUtils.isPlayLaterChannel(mChannelId, getContext())){
            Settings.getInstance(getActivity()).setKeepOfflineCountPlayLater(mDownloadLimit);
            EventBus.getDefault().post(new Events.ReloadSettings());
            getContext().getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);

            ServiceHelper.getInstance(getContext()).downloadEpisodes("EpisodeDownloadLimitDialogFragment");
        }else {

            // The application context is used because the fragment is dismissed right after
            // saveSettings returns.
            final Context context = getContext().getApplicationContext();

            // The provider update and the download request run on a new thread. mDownloadLimit is
            // read when that thread runs.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues();
                    values.put("channel_download_limit", mDownloadLimit);
                    context.getContentResolver().update(ApiContract.Channels.getChannelUri(mChannelId), values, null, null);

                    // notify channels table/provider
                    context.getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);

                    ServiceHelper.getInstance(context).downloadEpisodes("EpisodeDownloadLimitDialogFragment");
                }
            };
            thread.start();
        }

    }

    /**
     * Presets save and close on click, without needing OK.
     */
    @OnClick(R.id.ten)
    void updateSettingsTen() {
        saveSettings();
        dismiss();
    }

    @OnClick(R.id.twenty)
    void updateSettingsTwenty() {
        saveSettings();
        dismiss();
    }

    @OnClick(R.id.fifty)
    void updateSettingsFifty() {
        saveSettings();
        dismiss();
    }

    @OnClick(R.id.hundred)
    void updateSettingsHundred() {
        saveSettings();
        dismiss();
    }

    /**
     * The number field is visible only while Other is checked.
     */
    @OnCheckedChanged(R.id.other)
    void otherCheckedChange(boolean isChecked) {
        if(isChecked){
            mOtherEditText.setVisibility(View.VISIBLE);
        }else{
            mOtherEditText.setVisibility(View.GONE);
        }
    }

    public static EpisodeDownloadLimitDialogFragment newInstance(String channelId, int downloadLimit) {
        EpisodeDownloadLimitDialogFragment f = new EpisodeDownloadLimitDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL_ID, channelId);
        args.putInt(ARG_DOWNLOAD_LIMIT, downloadLimit);
        f.setArguments(args);

        return f;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        mChannelId = arguments.getString(ARG_CHANNEL_ID);
        mDownloadLimit = arguments.getInt(ARG_DOWNLOAD_LIMIT);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_how_many_episodes_keep_offline_custom_channel_dialog, null);
        ButterKnife.bind(this, view);
        loadSettings();

        builder.customView(view, false);

        builder.title(R.string.settings_keep_offline_play_later_count);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);

        // Negative only closes the dialog. Positive saves first, which is how a value typed under
        // Other gets applied.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                saveSettings();
                super.onPositive(dialog);
            }
        });

        int themeColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(themeColor).negativeColor(themeColor).i(themeColor);

        return builder.build();
    }
}
