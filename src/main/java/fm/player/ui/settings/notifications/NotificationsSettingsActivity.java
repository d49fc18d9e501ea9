/*
 * Shows notification settings as a header of global switches above a list of subscribed series,
 * each series with its own on/off switch. onCreate inflates the layout and header, binds views and
 * calls afterViews, which attaches the adapter and starts a one-shot cursor load. onLoadFinished
 * turns the cursor into Series objects, fills the adapter with enabled series first and destroys
 * the loader. Global switch states are read in loadSettings and written back only in onPause,
 * while per-series switches and the all on/off buttons push their changes out at once. mSeries and
 * the adapter hold the same Series objects, so a flag changed through one shows in the other.
 */
package fm.player.ui.settings.notifications;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.io.models.Image;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.services.SeriesNotificationsIntentService;
import fm.player.ui.customviews.ImageViewTextPlaceholder;
import fm.player.ui.settings.SettingsBaseActivity;
import fm.player.ui.utils.SeriesUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class NotificationsSettingsActivity extends SettingsBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = NotificationsSettingsActivity.class.getSimpleName();
    private static final int LOADER_SUBSCRIPTIONS_SERIES = 1;

    @Bind(R.id.settings_notifications_default)
    SwitchCompat mNewNotificationsDefault;

    @Bind(R.id.show_whats_new)
    SwitchCompat mTbtnShowWhatsNew;

    @Bind(R.id.settings_keep_notification)
    SwitchCompat mTbtnKeepNotification;

    @Bind(R.id.settings_notification_show_mark_as_played)
    SwitchCompat mTbtnNotificationShowMarkAsPlayed;

    @Bind(R.id.podcast_of_day_notifications)
    SwitchCompat mPodcastOfDay;

    @Bind(R.id.podcast_of_day_notifications_description)
    View mPodcastOfDayDescription;

    /**
     * Series built from the last cursor load. It stays null until onLoadFinished runs, which is
     * why allOnOff checks it before touching it.
     */
    ArrayList<Series> mSeries;

    ListView mList;

    SubscriptionsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_new_episode_notifications);

        // General notification settings are shown as the list header above the subscriptions
        mList = (ListView) findViewById(R.id.list);

        View header = LayoutInflater.from(this).inflate(R.layout.activity_settings_notifications, null);
        mList.addHeaderView(header);

        ButterKnife.bind(this);

        afterViews();
    }

    protected void afterViews() {
        // Hide podcast of the day description for users who joined after experiments started
        if (ABTesting.isUserAfterExperimentsStarted(this)) {
            mPodcastOfDayDescription.setVisibility(View.GONE);
        }

        mAdapter = new SubscriptionsAdapter(this);

        // Empty footer keeps free space at the end of the list
        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.concise_player_fake_container_height)));
        mList.addFooterView(footerView);

        mList.setAdapter(mAdapter);

        // The activity is its own loader callback, and no arguments are passed, so onCreateLoader
        // picks the query from the id alone.
        getSupportLoaderManager().initLoader(LOADER_SUBSCRIPTIONS_SERIES, null, this);
    }

    @OnClick(R.id.all_on)
    void allOn() {
        allOnOff(true);
    }

    @OnClick(R.id.all_off)
    void allOff() {
        allOnOff(false);
    }

    /**
     * Turns the default and podcast-of-day switches, plus every loaded series, to one state; the
     * show-what's-new, keep-notification and mark-as-played switches are left alone. The two
     * switch states reach Settings only when onPause calls saveSettings.
     */
    void allOnOff(boolean isOn) {
        mNewNotificationsDefault.setChecked(isOn);
        // jumpDrawablesToCurrentState snaps the thumb to its new side without the slide animation.
        mNewNotificationsDefault.jumpDrawablesToCurrentState();

        mPodcastOfDay.setChecked(isOn);
        mPodcastOfDay.jumpDrawablesToCurrentState();

        if(mSeries != null) {
            for (Series series : mSeries) {
                if (series.notificationsEnabled != isOn) {
                    series.notificationsEnabled = isOn;
                }
            }

            // Rebinding the rows does not write each series a second time, because getView clears
            // the old change listener before it sets the switch state.
            mAdapter.notifyDataSetChanged();
        }

        // set for all at once
        SeriesNotificationsIntentService.setSeriesNotificationsForAllSubscribed(this, isOn);

    }

    @OnClick(R.id.settings_notifications_default_row)
    void notificationsDefaultRow() {
        // A row tap flips the bound switch. As with the other row handlers, the new value is
        // stored only by saveSettings on pause.
        mNewNotificationsDefault.setChecked(!mNewNotificationsDefault.isChecked());
    }

    @OnClick(R.id.show_whats_new_row)
    void showWhatsNewClicked() {
        mTbtnShowWhatsNew.setChecked(!mTbtnShowWhatsNew.isChecked());
    }

    @OnClick(R.id.podcast_of_day_notifications_row)
    void podcastOfDayNotificationsClicked() {
        mPodcastOfDay.setChecked(!mPodcastOfDay.isChecked());
    }

    @OnClick(R.id.keep_notification_row)
    void keepNotificationClicked() {
        mTbtnKeepNotification.setChecked(!mTbtnKeepNotification.isChecked());
    }

    @OnClick(R.id.show_notification_mark_as_played_row)
    void showNotificationMarkAsPlayedClicked() {
        mTbtnNotificationShowMarkAsPlayed.setChecked(!mTbtnNotificationShowMarkAsPlayed.isChecked());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Saving before super.onPause persists the five global switch states whenever the screen
        // leaves the foreground.
        saveSettings();
        super.onPause();
    }

    @Override
    protected void loadSettings() {
        // Copies the five stored notification flags into their switches, the reverse of
        // saveSettings.
        mNewNotificationsDefault.setChecked(Settings.getInstance(this).notifications().getNewEpisodesNotificationsDefault());
        mPodcastOfDay.setChecked(Settings.getInstance(this).notifications().isPodcastOfDayNotifications());
        mTbtnShowWhatsNew.setChecked(Settings.getInstance(this).notifications().isShowWhatsNew());
        mTbtnKeepNotification.setChecked(Settings.getInstance(this).notifications().isKeepPlaybackControlNotification());
        mTbtnNotificationShowMarkAsPlayed.setChecked(Settings.getInstance(this).notifications().isNotificationShowMarkAsPlayed());
    }

    private void saveSettings() {
        Settings.getInstance(this).notifications().setNewEpisodesNotificationsDefault(mNewNotificationsDefault.isChecked());
        Settings.getInstance(this).notifications().setShowWhatsNew(mTbtnShowWhatsNew.isChecked());
        Settings.getInstance(this).notifications().setPodcastOfDayNotifications(mPodcastOfDay.isChecked());
        Settings.getInstance(this).notifications().setKeepPlaybackControlNotification(mTbtnKeepNotification.isChecked());
        Settings.getInstance(this).notifications().setNotificationShowMarkAsPlayed(mTbtnNotificationShowMarkAsPlayed.isChecked());
        // save is called once, after all five setters, so the values are persisted together.
        Settings.getInstance(this).save();
    }

    /**
     * Adapter over Series rows. The constructor's layout and text view id let ArrayAdapter inflate
     * or reuse rows, and getView then fills in the image, title and switch.
     */
    static class SubscriptionsAdapter extends ArrayAdapter<Series> {

        public SubscriptionsAdapter(Context context) {
            super(context, R.layout.settings_new_episode_notifications_item, R.id.on_off_title);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or recycles the row and puts the item's toString text into
            // on_off_title; the setText below then replaces that text with the series title.
            View view = super.getView(position, convertView, parent);

            ImageViewTextPlaceholder image = (ImageViewTextPlaceholder) view.findViewById(R.id.icon_series);
            TextView title = (TextView) view.findViewById(R.id.on_off_title);
            title.setMaxLines(1);
            title.setEllipsize(TextUtils.TruncateAt.END);

            final SwitchCompat onOff = (SwitchCompat) view.findViewById(R.id.on_off);
            // Tapping anywhere on the row toggles the switch, which fires the change listener
            // attached further down.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOff.setChecked(!onOff.isChecked());
                }
            });

            final Series series = getItem(position);

            title.setText(series.title);
            image.setPlaceholderText(series.title, series.color1(), series.color2(), true);
            ImageFetcher.getInstance(getContext()).loadImage(
                    series.id,
                    series.imageURL(),
                    series.imageUrlBase(),
                    series.imageUrlSuffix(),
                    image);
            // Rows are recycled, so the switch may still carry a listener bound to another series.
            // Clearing it first stops setChecked from writing that other series' notification
            // setting.
            onOff.setOnCheckedChangeListener(null);
            onOff.setChecked(series.notificationsEnabled);

            onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Returns early when the flag already equals the new switch state, so
                    // SeriesUtils is called only when the series' value actually changes.
                    if (series.notificationsEnabled == isChecked) return;

                    series.notificationsEnabled = isChecked;
                    SeriesUtils.setSeriesNotifications(getContext(), series.id, series.notificationsEnabled);
                }
            });

            return view;
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case LOADER_SUBSCRIPTIONS_SERIES:
                // Queries subscribed series from custom subscription channels of type
                // subscription, sorted by title. The projection's column order fixes the indexes
                // read in onLoadFinished (0 id through 7 second color), so adding or moving a
                // column means changing those reads as well.
                return new CursorLoader(
                        this,
                        ApiContract.Series.getSeriesUri(),
                        new String[]{
                                "series.series_id",
                                "series_title",
                                "series_settings_notifications_enabled",
                                "series_image_url",
                                "series_image_url_base",
                                "series_image_sufix",
                                "series_color",
                                "series_color_2"
                        },
                        "channel_is_custom_subscription=? AND series_is_subscribed=? AND channel_type =? ",
                        new String[]{"1", "1", "subscription"},
                        "series_title ASC");
        }

        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_SUBSCRIPTIONS_SERIES) {
            mSeries = new ArrayList<>();
            // A null or empty cursor leaves mSeries empty, and the adapter is then cleared below.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Series s = new Series();
                    s.id = cursor.getString(0);
                    s.title = cursor.getString(1);
                    s.notificationsEnabled = (cursor.getInt(2) == 1);
                    // The Image gets the base and suffix from columns 4 and 5 in its constructor.
                    // The full url from column 3 and the two colors from columns 6 and 7 are set
                    // afterwards.
                    s.image = new Image(cursor.getString(4), cursor.getString(5));
                    s.image.url = cursor.getString(3);
                    s.image.palette = new String[]{cursor.getString(6), cursor.getString(7)};

                    // A row whose Series equals one already added, as decided by Series.equals, is
                    // dropped.
                    if (!mSeries.contains(s)) {
                        mSeries.add(s);
                    }

                    cursor.moveToNext();
                }
            }

            mAdapter.clear();
            mAdapter.addAll(mSeries);
            mAdapter.sort(new Comparator<Series>() {
                @Override
                public int compare(Series series, Series series2) {
                    // Comparing series2 against series puts enabled series before disabled ones.
                    // ArrayAdapter.sort uses a stable sort, so the title order from the query
                    // holds within each group; for example, A off, B on, C on becomes B, C, A.
                    return Boolean.compare(series2.notificationsEnabled, series.notificationsEnabled);
                }
            });

            // A further notifyDataSetChanged is posted to run after the current message on the
            // main thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });

            // The loader is destroyed after its first result, so later changes to subscriptions do
            // not refresh this list while the screen is open.
            getSupportLoaderManager().destroyLoader(LOADER_SUBSCRIPTIONS_SERIES);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
