/*
 * Shows and edits the settings of one channel (a subscription category, a playlist or a
 * file-system playlist), identified by the id in the launching intent. onCreate seeds the title
 * from the intent, and for the play-later channel it also seeds the download values from Settings;
 * it then renders once and starts the channel loader. onLoadFinished copies the channel row into
 * fields, renders again and starts a count loader chosen by channel type; those counts feed the
 * delete dialog. updateUI turns the fields into text, switch state and most visibility. onPause
 * writes the two switches back on a background thread, either to Settings or to the channel row.
 */
package fm.player.ui.settings.connection;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.channels.ChannelDeleteDialogFragment;
import fm.player.channels.ChannelEditDialogFragment;
import fm.player.channels.UpdateChannelTask;
import fm.player.data.common.ChannelUtils;
import fm.player.data.common.PlaylistCursorLoaderHelper;
import fm.player.data.common.SeriesCursorLoaderHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.permissions.PermissionUtil;
import fm.player.premium.Features;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.settings.SettingsBaseActivity;
import fm.player.ui.settings.downloads.AutoDownloadPlaylistDialogFragment;
import fm.player.ui.settings.downloads.EpisodeDownloadLimitDialogFragment;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import com.squareup.phrase.Phrase;

public class ChannelSettingsActivity extends SettingsBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Bound fields are package-private so that the view binder in this package can assign them and
     * null them on unbind.
     */
    @Bind(R.id.titles_container)
    View mTitlesContainer;
    @Bind(R.id.category_title)
    TextView mCategoryTitle;
    @Bind(R.id.category_short_title)
    TextView mCategoryShortTitle;

    @Bind(R.id.profile_public)
    SwitchCompat mProfilePublic;
    @Bind(R.id.profile_public_row)
    View mProfilePublicRow;
    @Bind(R.id.profile_public_divider)
    View mProfilePublicDivider;

    @Bind(R.id.category_description_row)
    View mCategoryDescriptionRow;
    @Bind(R.id.category_description_divider)
    View mCategoryDescriptionDivider;
    @Bind(R.id.category_description)
    TextView mCategoryDescription;

    @Bind(R.id.profile_visibility_desc)
    TextView mProfileVisibilityDesc;

    @Bind(R.id.export_subscriptions_container)
    View mExportSubscriptionsContainer;
    @Bind(R.id.export_subscriptions_desc)
    TextView mExportSubscriptionsDescription;

    @Bind(R.id.settings_container)
    View mSettingsContainer;
    @Bind(R.id.settings_download_container)
    View mSettingsDownloadContainer;
    @Bind(R.id.current_setting_auto_download_playlist)
    TextView mDownloadConditionsValue;
    @Bind(R.id.current_setting_keep_offline_playlist)
    TextView mDownloadLimitValue;
    @Bind(R.id.auto_remove_played_playlist_row)
    View mAutoRemovePlayedRow;
    @Bind(R.id.auto_remove_played_playlist)
    SwitchCompat mAutoRemovePlayed;
    @Bind(R.id.track_play_position)
    SwitchCompat mTrackPlayPositionSwitch;

    @Bind(R.id.share)
    TextView mShare;
    @Bind(R.id.share_divider)
    View mShareDivider;
    @Bind(R.id.delete)
    TextView mDelete;

    private static final String TAG = "ChannelSettingsActivity";

    /**
     * Intent extra keys written by newIntent and read back in onCreate.
     */
    private static final String ARG_CHANNEL_ID = "ARG_CHANNEL_ID";
    private static final String ARG_CHANNEL_TITLE = "ARG_CHANNEL_TITLE";
    private static final String ARG_CHANNEL_SHORT_TITLE = "ARG_CHANNEL_SHORT_TITLE";

    /**
     * LOADER_SUBSCRIPTIONS and LOADER_SELECTIONS are started only after the channel row has loaded
     * and its type is known.
     */
    private static final int LOADER_CHANNEL = 1;
    private static final int LOADER_SUBSCRIPTIONS = 2;
    private static final int LOADER_SELECTIONS = 3;

    private String mChannelId;
    private String mTitle;
    private String mShortTitle;
    private boolean mIsPublic;
    private String mSummary;
    private String mSlug;
    private String mChannelType;
    /**
     * Both counts stay 0 until their loader finishes, and they are passed as-is to the delete
     * dialog.
     */
    private int mSubscriptionsCount;
    private int mEpisodesCount;
    private boolean mAutoRemove;
    /**
     * Defaults to true, so the switch shows on until Settings or the channel row supplies a value.
     */
    private boolean mTrackPlayPosition = true;

    /**
     * Holds a code from 0 to 4 that updateUI maps to a label; any other value is shown with the
     * wifi label.
     */
    private int mDownloadConditions;
    private int mDownloadLimit;


    /**
     * The title and short title passed here are only initial display values; they are replaced
     * once the channel row loads.
     */
    public static Intent newIntent(Context context, String title, String shortTitle, String channelId) {

        Intent intent = new Intent(context, ChannelSettingsActivity.class);
        intent.putExtra(ARG_CHANNEL_ID, channelId);
        intent.putExtra(ARG_CHANNEL_TITLE, title);
        intent.putExtra(ARG_CHANNEL_SHORT_TITLE, shortTitle);

        return intent;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mChannelId = getIntent().getStringExtra(ARG_CHANNEL_ID);
        mTitle = getIntent().getStringExtra(ARG_CHANNEL_TITLE);
        mShortTitle = getIntent().getStringExtra(ARG_CHANNEL_SHORT_TITLE);

        setContentView(R.layout.activity_settings_channel);
        ButterKnife.bind(this);

        // Set before the first updateUI so the export-description links take the theme accent
        // color.
        mExportSubscriptionsDescription.setLinkTextColor(ActiveTheme.getAccentColor(this));

        // Clears the toolbar title. updateUI sets one only for subscription and playlist types, so
        // other types keep an empty title.
        setTitle(null);

        // Hides the editable title rows for the general and play-later channels. "fm" is shown
        // until the channel row loads and overwrites mTitle.
        if (ChannelUtils.isGeneralChannel(new Channel(mChannelId), this)) {
            mTitlesContainer.setVisibility(View.GONE);
            mTitle = "fm";
        }
        else if (ChannelUtils.isPlayLaterChannel(new Channel(mChannelId), this)) {
            mTitlesContainer.setVisibility(View.GONE);
        }

        // Hidden by default. updateUI shows it only for playlist types when the playlists feature
        // is enabled, and it never hides it again.
        mSettingsContainer.setVisibility(View.GONE);

        // The play-later channel keeps its download and switch settings in Settings, not in the
        // channel row. onLoadFinished skips columns 6 to 9 for it, so these values are not
        // overwritten.
        if (ChannelUtils.isPlayLaterChannel(mChannelId, this)) {
            Settings settings = Settings.getInstance(getApplicationContext());
            mDownloadConditions = settings.getDownloadPlayLater();
            mDownloadLimit = settings.getKeepOfflineCountPlayLater();
            mAutoRemove = settings.isAutoRemovePlayedPlayLater();
            mTrackPlayPosition = settings.isTrackPlayPosition();
        }

        // The first render runs with mChannelType still null, so only the title text, the
        // description and the delete visibility are set; no type-specific branch runs.
        updateUI();

        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, instead of querying again.
        getSupportLoaderManager().initLoader(LOADER_CHANNEL, null, this);
    }

    /**
     * Left empty; this screen reads its values through the loaders and Settings instead.
     */
    @Override
    protected void loadSettings() {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_CHANNEL:
                // onLoadFinished reads these columns by position (0 to 9), so any reordering here
                // must be matched there.
                String[] projection = {
                        "channel_title",
                        "channel_short_title",
                        "channel_access",
                        "channel_summary",
                        "channel_slug",
                        "channel_type",
                        "channel_download_conditions",
                        "channel_download_limit",
                        "channel_auto_remove_played",
                        "channel_track_play_position"
                };
                loader = new CursorLoader(this, ApiContract.Channels.getChannelUri(mChannelId),
                        projection, null, null, null);
                break;
            case LOADER_SUBSCRIPTIONS:
                // Only the row count of this cursor is used, to size the delete confirmation.
                loader = SeriesCursorLoaderHelper.getSeriesListCursorLoader(this, ApiContract.Channels.getChannelUri(mChannelId));
                break;
            case LOADER_SELECTIONS:
                loader = PlaylistCursorLoaderHelper.getEpisodesCursorLoader(this, ApiContract.Channels.getChannelUri(mChannelId), true);

                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_CHANNEL:
                // An empty or null cursor leaves every field as it was and starts no count loader.
                if (data != null && data.moveToFirst()) {
                    mTitle = data.getString(0);
                    mShortTitle = data.getString(1);
                    // Only the exact value "public" counts as public; null or any other access
                    // value gives false.
                    mIsPublic = "public".equals(data.getString(2));
                    mSummary = data.getString(3);
                    mSlug = data.getString(4);
                    mChannelType = data.getString(5);

                    if (!ChannelUtils.isPlayLaterChannel(mChannelId, this)) {
                        mDownloadConditions = data.getInt(6);
                        mDownloadLimit = data.getInt(7);
                        // Stored integers map to booleans by equality with 1, so 0, or any value
                        // other than 1, gives false.
                        mAutoRemove = data.getInt(8) == 1;
                        mTrackPlayPosition = data.getInt(9) == 1;
                    }

                    updateUI();

                    // Playlist types count their episodes and subscriptions count their series;
                    // any other type starts no count loader, so both counts stay 0. A repeated
                    // load of the channel row does not restart a count loader that already exists.
                    if ("playlist".equals(mChannelType) || "file_system_playlist".equals(mChannelType)) {
                        getSupportLoaderManager().initLoader(LOADER_SELECTIONS, null, this);
                    } else if ("subscription".equals(mChannelType)) {
                        getSupportLoaderManager().initLoader(LOADER_SUBSCRIPTIONS, null, this);
                    }
                }
                break;
            case LOADER_SUBSCRIPTIONS:
                // A null cursor counts as 0. The cursor itself is not kept; only its size is
                // stored.
                mSubscriptionsCount = data != null ? data.getCount() : 0;
                Alog.v(TAG, "onLoadFinished: subscriptioncount: " + mSubscriptionsCount);
                break;

            case LOADER_SELECTIONS:
                mEpisodesCount = data != null ? data.getCount() : 0;
                Alog.v(TAG, "onLoadFinished: selectionsCount: " + mEpisodesCount);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Saves only the two switches, and only for playlist types with the playlists feature enabled.
     * Download conditions and limit are not written here.
     */
    private void saveSettings() {

        if (Features.playlists(this) && ("playlist".equals(mChannelType) || "file_system_playlist".equals(mChannelType))) {

            final Context context = getApplicationContext();
            // Switch states are read on the main thread and captured as finals, so the background
            // thread never touches views.
            final boolean isAutoremove = mAutoRemovePlayed.isChecked();
            final boolean trackPlayPosition = mTrackPlayPositionSwitch.isChecked();

            Thread saveSettingsThread = new Thread() {
                @Override
                public void run() {

                    // Play-later settings go to Settings. Any other playlist updates its channel
                    // row and then notifies the channels list Uri, so observers of the whole list
                    // also see the change.
                    if (ChannelUtils.isPlayLaterChannel(mChannelId, context)) {
                        Settings settings = Settings.getInstance(context);
                        settings.setAutoRemovePlayedPlayLater(isAutoremove);
                        settings.setTrackPlayPosition(trackPlayPosition);
                        settings.save();
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("channel_auto_remove_played", isAutoremove);
                        values.put("channel_track_play_position", trackPlayPosition);
                        context.getContentResolver().update(ApiContract.Channels.getChannelUri(mChannelId), values, null, null);
                        context.getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
                    }

                    // Posted in both branches after the write, so listeners see the stored value.
                    EventBus.getDefault().post(new Events.TrackPlayPositionSettingChanged());
                }
            };

            saveSettingsThread.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Toggling a switch writes nothing by itself; leaving the screen is what saves it.
        saveSettings();
    }

    /**
     * Runs on the main thread for ReloadSettings. It acts only for the play-later channel and
     * re-checks the switches from Settings, which overrides any unsaved toggle.
     */
    public void onEventMainThread(Events.ReloadSettings e){
        if (ChannelUtils.isPlayLaterChannel(mChannelId, this)) {

            Settings settings = Settings.getInstance(getApplicationContext());
            mDownloadConditions = settings.getDownloadPlayLater();
            mDownloadLimit = settings.getKeepOfflineCountPlayLater();
            mAutoRemove = settings.isAutoRemovePlayedPlayLater();
            mTrackPlayPosition = settings.isTrackPlayPosition();

            updateUI();
        }
    }

    /**
     * Each call recomputes the screen from the fields. It first hides every type-dependent view
     * and then shows the ones for the current type, so it can be run repeatedly after loads,
     * reloads and publicity changes.
     */
    private void updateUI() {
        mCategoryTitle.setText(mTitle);

        mCategoryShortTitle.setText(mShortTitle);
        // An empty or null short title hides its text view instead of showing a blank line.
        mCategoryShortTitle.setVisibility(TextUtils.isEmpty(mShortTitle) ? View.GONE : View.VISIBLE);

        mCategoryDescription.setText(mSummary);
        mCategoryDescription.setVisibility(TextUtils.isEmpty(mSummary) ? View.GONE : View.VISIBLE);

        // The description can be edited only while the channel is public.
        mCategoryDescriptionRow.setVisibility(mIsPublic ? View.VISIBLE : View.GONE);
        mCategoryDescriptionDivider.setVisibility(mIsPublic ? View.VISIBLE : View.GONE);

        mProfilePublic.setChecked(mIsPublic);

        int summary;
        if (mIsPublic) {
            summary = R.string.settings_account_subscriptions_public_on_desc;
        } else {
            summary = R.string.settings_account_subscriptions_public_off_desc;
        }

        // The url placeholder is the site base followed by the user name and the lowercased slug;
        // for user name u and slug News the path ends in /u/news.
        mProfileVisibilityDesc.setText(Phrase.from(this, summary)
                .put("url", "https://player.fm/" + Settings.getInstance(this).getUserName() + "/" + getSlugForUrl())
                .format());

        mExportSubscriptionsContainer.setVisibility(View.GONE);

        mProfilePublicRow.setVisibility(View.GONE);
        mProfilePublicDivider.setVisibility(View.GONE);
        // General and play-later channels can never be deleted, so the delete action is hidden for
        // them.
        mDelete.setVisibility(!ChannelUtils.isGeneralChannel(new Channel(mChannelId), this)
                && !ChannelUtils.isPlayLaterChannel(new Channel(mChannelId), this) ? View.VISIBLE : View.GONE);

        mShare.setVisibility(View.GONE);
        mShareDivider.setVisibility(View.GONE);

        if ("subscription".equals(mChannelType)) {

            setTitle(R.string.channel_settings_title);

            mExportSubscriptionsContainer.setVisibility(View.VISIBLE);

            // Html.fromHtml turns the formatted markup into spans, and LinkMovementMethod makes
            // those links respond to taps. Linkify also adds links for any plain URLs in the text.
            // The URL is the same profile path with ".opml" appended.
            mExportSubscriptionsDescription.setText(Html.fromHtml(Phrase.from(this, R.string.settings_account_export_subscriptions_description)
                    .put("url", "https://player.fm/" + Settings.getInstance(this).getUserName() + "/" + getSlugForUrl() + ".opml")
                    .format().toString()));
            mExportSubscriptionsDescription.setMovementMethod(LinkMovementMethod.getInstance());
            Linkify.addLinks(mExportSubscriptionsDescription, Linkify.ALL);

            mProfilePublicRow.setVisibility(View.VISIBLE);
            mProfilePublicDivider.setVisibility(View.VISIBLE);
            mDelete.setText(R.string.channel_settings_delete_category);

            mShare.setVisibility(View.VISIBLE);
            mShareDivider.setVisibility(View.VISIBLE);

        } else if ("playlist".equals(mChannelType) || "file_system_playlist".equals(mChannelType)) {

            setTitle(R.string.playlist_settings_title);

            // File-system playlists never get the public toggle or share.
            if ("playlist".equals(mChannelType)) {
                mProfilePublicRow.setVisibility(View.VISIBLE);
                mProfilePublicDivider.setVisibility(View.VISIBLE);

                mShare.setVisibility(View.VISIBLE);
                mShareDivider.setVisibility(View.VISIBLE);
            }
            mDelete.setText(R.string.channel_settings_delete_playlist);

            // The same feature check gates saveSettings, so switches that are not shown are never
            // saved.
            if (Features.playlists(this)) {
                mSettingsContainer.setVisibility(View.VISIBLE);

                if ("file_system_playlist".equals(mChannelType)) {
                    mSettingsDownloadContainer.setVisibility(View.GONE);
                }
                String downloadConditionsText;

                // For example, 3 shows the charging-or-3G label, while an unexpected 7 falls to
                // default and shows the same wifi label as 2.
                switch (mDownloadConditions) {
                    case 0:
                        downloadConditionsText = getString(R.string.option_auto_downloading_off);
                        break;
                    case 1:
                        downloadConditionsText = getString(R.string.option_wifi_charging);
                        break;
                    case 2:
                        downloadConditionsText = getString(R.string.option_wifi);
                        break;
                    case 3:
                        downloadConditionsText = getString(R.string.option_charging_3g);
                        break;
                    case 4:
                        downloadConditionsText = getString(R.string.option_wifi_3g);
                        break;
                    default:
                        downloadConditionsText = getString(R.string.option_wifi);
                        break;
                }
                mDownloadConditionsValue.setText(downloadConditionsText);
                mDownloadLimitValue.setText(String.valueOf(mDownloadLimit));

                mAutoRemovePlayed.setChecked(mAutoRemove);

                mTrackPlayPositionSwitch.setChecked(mTrackPlayPosition);
            }

        }
    }

    /**
     * An empty or null slug gives "", so URLs end in the user name followed by "/" and the export
     * file becomes user-.opml. Lowercasing uses the default locale.
     */
    private String getSlugForUrl() {
        if (!TextUtils.isEmpty(mSlug)) {
            return mSlug.toLowerCase();
        } else {
            return "";
        }
    }

    @OnClick(R.id.category_title_row)
    void categoryTitleRow() {
        // The dialog receives all current values, not just the title. The three edit variants
        // share one fragment tag.
        DialogFragmentUtils.showDialog(ChannelEditDialogFragment.newInstanceEditTitle(mChannelId, mTitle, mShortTitle, mSummary, mChannelType),
                "ChannelEditDialogFragment", this);
    }

    @OnClick(R.id.category_short_title_row)
    void categoryShortTitleRow() {
        DialogFragmentUtils.showDialog(ChannelEditDialogFragment.newInstanceEditShortTitle(mChannelId, mTitle, mShortTitle, mSummary, mChannelType),
                "ChannelEditDialogFragment", this);
    }

    @OnClick(R.id.profile_public_row)
    void changeProfileVisibility() {
        if (!DeviceAndNetworkUtils.isOnlineShowToast(this)) {
            return;
        }

        new UpdateChannelTask(this, null, false, mChannelId, null, null, null, !mIsPublic, mUpdatePublicityListener, mChannelType).execute();

        mIsPublic = !mIsPublic;
        updateUI();
    }

    @OnClick(R.id.category_description_row)
    void categoryDescriptionRow() {
        DialogFragmentUtils.showDialog(ChannelEditDialogFragment.newInstanceEditDescription(mChannelId, mTitle, mShortTitle, mSummary, mChannelType),
                "ChannelEditDialogFragment", this);
    }

    @OnClick(R.id.delete)
    void delete() {
        // Counts are 0 if the count loader has not finished, or if none was started for this
        // channel type.
        DialogFragmentUtils.showDialog(ChannelDeleteDialogFragment.newInstance(mChannelId, mChannelType, mSubscriptionsCount, mEpisodesCount),
                "ChannelDeleteDialogFragment", this);
    }

    @OnClick(R.id.export_subscriptions_button)
    void exportSubscriptions() {
        if (!PermissionUtil.hasWriteExternalStoragePermission(this)) {
            PermissionUtil.requestWriteExternalStoragePermission(this);
            return;
        }

        String url = "https://player.fm/" + Settings.getInstance(this).getUserName() + "/" + getSlugForUrl() + ".opml";
        String filename = Settings.getInstance(this).getUserName() + '-' + getSlugForUrl() + ".opml";
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        // Lets the download run on metered networks as well as unmetered ones.
        request.setAllowedOverMetered(true);
        String pfmSession = Settings.getInstance(this).getLoggedInSessionValue();
        // Sends the stored session as the pfm-session cookie only when one exists; otherwise the
        // request goes without a cookie.
        if (pfmSession != null) {
            request.addRequestHeader("Cookie", "pfm-session=" + pfmSession);
        }
        downloadManager.enqueue(request);

        App app = getApp();
        // The toast shows the full destination path and is skipped when getApp returns null; the
        // download is already queued either way.
        if (app != null) {
            String toastMsg = Phrase.from(getString(R.string.settings_account_export_subscriptions_exporting_message))
                    .put("folder_path", (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + filename))
                    .format().toString();
            app.showToast(toastMsg, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Ignores requestCode and grantResults and re-checks the permission itself. Any permission
        // result that leaves write access granted therefore starts the export again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtil.hasWriteExternalStoragePermission(this)) {
            exportSubscriptions();
        }
    }

    @OnClick(R.id.track_play_position_row)
    void trackPlayPositionRowClicked() {
        // Only flips the switch; the value is persisted by saveSettings in onPause.
        mTrackPlayPositionSwitch.setChecked(!mTrackPlayPositionSwitch.isChecked());
    }

    @OnClick(R.id.share)
    void share() {
        // Uses fm.player.channels.ChannelUtils, which is a different class from the imported
        // fm.player.data.common.ChannelUtils used elsewhere here.
        fm.player.channels.ChannelUtils.share(this, mChannelId, getSlugForUrl(), mTitle, mChannelType, mIsPublic);
    }

    @OnClick(R.id.auto_download_playlist_row)
    void autoDownloadPlayLaterDialog() {
        // The dialog receives the channel id and the value currently shown, so it can open on the
        // current option.
        AutoDownloadPlaylistDialogFragment.newInstance(mChannelId, mDownloadConditions).show(getSupportFragmentManager(),
                "AutoDownloadPlaylistDialogFragment");
    }

    @OnClick(R.id.row_keep_offline_playlist)
    void episodeDownloadLimitPlayLaterDialog() {
        EpisodeDownloadLimitDialogFragment.newInstance(mChannelId, mDownloadLimit).show(getSupportFragmentManager(),
                "EpisodeDownloadLimitDialogFragment");
    }

    @OnClick(R.id.auto_remove_played_playlist_row)
    void autoRemovePlayedPlayLaterClicked() {
        mAutoRemovePlayed.setChecked(!mAutoRemovePlayed.isChecked());
    }

    /**
     * Created with the activity, so it exists before the first publicity click. onSuccess takes
     * the publicity reported by the updated channel and renders again; onError only shows a
     * generic toast.
     */
    UpdateChannelTask.UpdateChannelListener mUpdatePublicityListener = new UpdateChannelTask.UpdateChannelListener() {
        @Override
        public void onSuccess(Channel updatedChannel) {
            mIsPublic = updatedChannel.isPublic();
            updateUI();
        }

        @Override
        public void onError(int code) {
            App.getApp().showToast(getString(R.string.common_error));
        }

        @Override
        public void onFinished() {
        }
    };


}
