/*
 * Shows a small menu for one podcast series, with a coloured title header and actions to subscribe
 * or unsubscribe, share, or open the series detail screen. A caller builds it with newInstance,
 * which stores the series data in the argument bundle. onCreate reads that bundle back into
 * fields, and onCreateDialog inflates the layout, binds the views, applies the fields through
 * setupViews and wraps the view in a MaterialDialog. Each action hands the stored series data to a
 * helper or starts an activity, then dismisses the dialog.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.ui.SeriesDetailActivity;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.utils.ShareUtils;

public class SeriesMenuDialogFragment extends DialogFragment {

    private static final String TAG = SeriesMenuDialogFragment.class.getSimpleName();

    private static final String KEY_SERIES_ID = "KEY_SERIES_ID";
    private static final String KEY_SERIES_TITLE = "KEY_SERIES_TITLE";
    private static final String KEY_SERIES_SHARE_URL = "KEY_SERIES_SHARE_URL";
    private static final String KEY_SERIES_COLOR = "KEY_SERIES_COLOR";
    private static final String KEY_SERIES_SUBSCRIBED = "KEY_SERIES_SUBSCRIBED";
    private static final String KEY_CHANNEL_URI = "KEY_CHANNEL_URI";

    @Bind(R.id.series_title) TextView mTitle;
    @Bind(R.id.action_subscribe) TextView mSubscribe;
    @Bind(R.id.action_unsubscribe) TextView mUnsubscribe;
    @Bind(R.id.action_share) TextView mShare;

    private String mSeriesId;
    private String mSeriesTitle;
    private String mShareUrl;
    private boolean mIsSubscribed;
    private int mSeriesColor;
    private Uri mChannelUri;

    public static SeriesMenuDialogFragment newInstance() {
        return new SeriesMenuDialogFragment();
    }

    /**
     * Everything goes into the argument bundle rather than fields so the values survive the system
     * recreating the fragment; the Uri is stored as its string form and parsed back in
     * parseArguments.
     */
    public static SeriesMenuDialogFragment newInstance(String seriesId, String seriesTitle, String seriesShareUrl, boolean isSeriesSubscribed, int seriesColor, Uri channelUri) {
        SeriesMenuDialogFragment menuDialogFragment = new SeriesMenuDialogFragment();

        Bundle args = new Bundle();
        args.putString(KEY_SERIES_ID, seriesId);
        args.putString(KEY_SERIES_TITLE, seriesTitle);
        args.putString(KEY_SERIES_SHARE_URL, seriesShareUrl);
        args.putBoolean(KEY_SERIES_SUBSCRIBED, isSeriesSubscribed);
        args.putInt(KEY_SERIES_COLOR, seriesColor);
        args.putString(KEY_CHANNEL_URI, channelUri.toString());

        menuDialogFragment.setArguments(args);
        return menuDialogFragment;
    }

    /**
     * Missing string keys come back null and a missing subscribed flag comes back false; the
     * colour has no default here, so a bundle without it yields 0 and replaces the themed colour
     * set in onCreate.
     */
    private void parseArguments(Bundle args) {
        mSeriesId = args.getString(KEY_SERIES_ID, null);
        mSeriesTitle = args.getString(KEY_SERIES_TITLE, null);
        mShareUrl = args.getString(KEY_SERIES_SHARE_URL, null);
        mIsSubscribed = args.getBoolean(KEY_SERIES_SUBSCRIBED, false);
        mSeriesColor = args.getInt(KEY_SERIES_COLOR);
        mChannelUri = Uri.parse(args.getString(KEY_CHANNEL_URI));
    }

    private void setupViews() {

        // Exactly one of subscribe and unsubscribe is shown, chosen by the stored flag; for
        // example, a subscribed series shows only unsubscribe.
        mSubscribe.setVisibility(mIsSubscribed ? View.GONE : View.VISIBLE);
        mUnsubscribe.setVisibility(mIsSubscribed ? View.VISIBLE : View.GONE);
        if (mShareUrl == null) {
            mShare.setVisibility(View.GONE);
        }

        mTitle.setText(mSeriesTitle);
        mTitle.setBackgroundColor(mSeriesColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getActivity();
        // The themed primary colour is only a fallback: whenever an argument bundle exists,
        // parseArguments overwrites it, so it survives only with the no-argument newInstance.
        mSeriesColor = ColorUtils.getThemedColor(context, R.attr.themedPrimaryColor);

        final Bundle args = getArguments();
        if (null != args) parseArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_series_menu, null);

        // Binding must come before setupViews, because the bound fields stay null until this call
        // fills them.
        ButterKnife.bind(this, v);

        setupViews();

        builder.customView(v, false);

        return builder.build();
    }

    @OnClick(R.id.action_open_series)
    void openSeries() {
        // The channel title comes from the hosting activity's launch intent extras, not from this
        // fragment's arguments.
        Intent intent = SeriesDetailActivity.createIntent(getActivity(), mSeriesId, mChannelUri, getActivity().getIntent().getExtras().getString("fm.player.EXTRAS_ARG_CHANNEL_TITLE"));
        getActivity().startActivity(intent);
        dismiss();
    }

    @OnClick(R.id.action_subscribe)
    void subscribe() {
        SeriesUtils.subscribe(getContext(), mSeriesId, TAG, mSeriesTitle);
        dismiss();
    }

    @OnClick(R.id.action_unsubscribe)
    void unsubscribe() {
        SeriesUtils.unsubscribe(getContext(), mSeriesId, mSeriesTitle, TAG, 0);
        dismiss();
    }

    @OnClick(R.id.action_share)
    void share() {
        // Share is reachable only when mShareUrl is non-null, because setupViews hides the action
        // otherwise.
        ShareUtils.share(getContext(), mShareUrl, mSeriesTitle);
        dismiss();
    }
}
