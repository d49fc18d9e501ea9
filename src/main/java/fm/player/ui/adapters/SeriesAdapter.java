/*
 * Binds rows of a series cursor into series_item tiles. Each tile shows an unplayed-episode badge,
 * an image, a title and a time-ago label whose date depends on the sort order. setStyle reads the
 * display toggles from settings at construction, and updateStyle reads them again before
 * refreshing. getView moves the shared cursor to the row, reuses a recycled view only if it holds
 * a series_item, then binds it through bindView and createSeriesView. A tap posts the row's series
 * as a sticky event and opens it; a long press or a menu tap posts an event to show subscribe
 * categories.
 */
package fm.player.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.io.models.Image;
import fm.player.data.io.models.Series;
import fm.player.data.providers.SeriesQuery;
import fm.player.data.settings.DisplaySettings;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.customviews.SeriesItemView;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.utils.Alog;
import fm.player.utils.DateTimeUtils;

public class SeriesAdapter extends com.mobeta.android.dslv.b {


    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * When true, isEmpty reports false even with no rows.
     */
    private boolean mShowHeader;
    private Uri mChannelUri;

    private boolean mShowTitle;
	private boolean mShowTime;
	private boolean mShowEpisodesCount;
    private boolean mShowMenu;

	/**
	 * Chooses which date column feeds the time label in createSeriesView: 1 uses the latest, 3 the
	 * earliest, and 0 or 2 the latest unplayed with a fallback to the latest.
	 */
	private int mSortOrder;

    private static final String TAG = "SeriesAdapter";

    /**
     * Starts with a null cursor, so rows appear only once a cursor is supplied; the display
     * toggles are loaded here so the first bind already has them.
     */
    public SeriesAdapter(Activity context, boolean showHeader, Uri channelUri) {
        super(context, null, 0);
        this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
        mShowHeader = showHeader;
        mChannelUri = channelUri;

        setStyle();
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public boolean isShowHeader()
    {
        return mShowHeader;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    /**
     * Gives the same cursor-based count as getCount.
     */
    public int getLoadedSeriesCount() {
        return super.getCount();
    }

    @Override
    public boolean isEmpty() {
        if (mShowHeader) {
            return false;
        }

        return super.isEmpty();
    }

    /**
     * Caches the four tile toggles so createSeriesView need not read settings for them on every
     * row.
     */
    private void setStyle() {
        DisplaySettings displaySettings = Settings.getInstance(mContext).display();

        mShowEpisodesCount = displaySettings.hasSeriesGridItemStyleEpisodesCount();
        mShowMenu = displaySettings.hasSeriesGridItemStyleMenu();
        mShowTime = displaySettings.hasSeriesGridItemStyleTime();
        mShowTitle = displaySettings.hasSeriesGridItemStyleTitle();
    }

    /**
     * The refresh must come after setStyle, so that visible tiles rebind with the new flags.
     */
    public void updateStyle() {
        setStyle();
		notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.series_item, parent, false);
    }

    @Override
    public void bindView(View convertView, final Context context, Cursor cursor) {
        createSeriesView(convertView, context, cursor);
    }

    public void setChannelUri(Uri channelUri)
    {
        mChannelUri = channelUri;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        View v;

        //SERIES ITEM
        if (convertView != null) {
            // A recycled view without a series_item child is replaced by a freshly inflated one,
            // because createSeriesView silently returns when the child is missing.
            convertView = !(convertView.findViewById(R.id.series_item) == null) ? convertView : newView(mContext, mCursor, parent);
            v = convertView;
        } else {
            v = newView(mContext, mCursor, parent);
        }

        bindView(v, mContext, mCursor);
        return v;
    }

    /**
     * Reads every needed column by its SeriesQuery index from the current cursor row. The closures
     * below capture these values, so each listener acts on this row's series even after the cursor
     * moves on.
     */
    private void createSeriesView(View convertView, Context context, Cursor cursor) {

        final SeriesItemView seriesItemView = (SeriesItemView) convertView.findViewById(R.id.series_item);

        // A view without a SeriesItemView, or a null cursor, is left untouched.
        if (seriesItemView == null || cursor == null) {
            return;
        }

        final String seriesId = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_ID);
        final String imageUrl = cursor.getString(SeriesQuery.SERIES_VIEW_IMAGE_URL);
        final String imageUrlBase = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_IMAGE_URL_BASE);
        final String imageSuffix = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_IMAGE_SUFFIX);

        String latestPublishedAt = cursor.getString(SeriesQuery.SERIES_VIEW_LATEST_PUBLISHED_AT);
        String latestUnplayedPublishedAt = cursor.getString(SeriesQuery.SERIES_VIEW_LATEST_UNPLAYED_PUBLISHED_AT);
        String earliestPublishedAt = cursor.getString(SeriesQuery.SERIES_VIEW_EARLIEST_PUBLISHED_AT);

        final String seriesTitle = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_TITLE);
        final String shareUrl = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_SHARE_URL);
        // Only a stored 1 counts as subscribed; 0 or any other value gives false.
        final boolean isSubscribed = (cursor.getInt(SeriesQuery.SERIES_VIEW_SERIES_IS_SUBSCRIBED) == 1);

        cursor.getInt(SeriesQuery.SERIES_VIEW_SERIES_SUBSCRIBED_COUNT);

        final String color = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_COLOR);
        final String color2 = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_COLOR_2);

        int episodesCount = cursor.getInt(SeriesQuery.SERIES_VIEW_UNPLAYED_EPISODES_COUNT);

        // The tile style is read for each row: 2 means compact (badge without circle) and 0 means
        // simple (short time-ago text).
        boolean compactStyle = (Settings.getInstance(context).display().getSeriesTilesStyle() == 2);
        boolean simpleStyle = (Settings.getInstance(context).display().getSeriesTilesStyle() == 0);

        Alog.v(TAG, "createSeriesView: episodesCount: " + episodesCount);
        // The badge needs both a positive count and the toggle; counts above 999 are capped, so
        // 1500 shows "999".
        if (episodesCount > 0 && mShowEpisodesCount) {
            seriesItemView.episodesCount.setVisibility(View.VISIBLE);
            seriesItemView.episodesCount.setText((episodesCount > 999) ? "999" : String.valueOf(episodesCount));

            if (compactStyle) {
                seriesItemView.episodesCount.setShowCircle(false);
            } else {
                seriesItemView.episodesCount.setShowCircle(true);
            }
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so tile layout does not shift
            // between rows.
            seriesItemView.episodesCount.setVisibility(View.INVISIBLE);
        }

        seriesItemView.image.setPlaceholderText(seriesTitle, color, color2);
        ImageFetcher.getInstance(mContext).loadImage(seriesId, imageUrl, imageUrlBase, imageSuffix, seriesItemView.image);

        seriesItemView.setTitle(seriesTitle);

        if (mShowTime) {
            seriesItemView.status.setVisibility(View.VISIBLE);

            switch (mSortOrder) {
                case 1:
                    if (!TextUtils.isEmpty(latestPublishedAt)) {
                        // The simple style gets the short time-ago form; every other style gets
                        // the single-character form.
                        seriesItemView.status.setText((simpleStyle) ? DateTimeUtils.getTimeAgoShort(mContext, latestPublishedAt) : DateTimeUtils.getTimeAgoSingleChar(mContext, latestPublishedAt));
                        seriesItemView.status.setVisibility(View.VISIBLE);
                    } else {
                        seriesItemView.status.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    if (!TextUtils.isEmpty(earliestPublishedAt)) {
                        seriesItemView.status.setText((simpleStyle) ? DateTimeUtils.getTimeAgoShort(mContext, earliestPublishedAt) : DateTimeUtils.getTimeAgoSingleChar(mContext, earliestPublishedAt));
                        seriesItemView.status.setVisibility(View.VISIBLE);
                    } else {
                        seriesItemView.status.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 0:
                case 2: {
                    // Prefer the newest unplayed episode, fall back to the newest episode
                    if (!TextUtils.isEmpty(latestUnplayedPublishedAt)) {
                        seriesItemView.status.setText((simpleStyle) ? DateTimeUtils.getTimeAgoShort(mContext, latestUnplayedPublishedAt) : DateTimeUtils.getTimeAgoSingleChar(mContext, latestUnplayedPublishedAt));
                        seriesItemView.status.setVisibility(View.VISIBLE);
                    } else {
                        if (!TextUtils.isEmpty(latestPublishedAt)) {
                            seriesItemView.status.setText((simpleStyle) ? DateTimeUtils.getTimeAgoShort(mContext, latestPublishedAt) : DateTimeUtils.getTimeAgoSingleChar(mContext, latestPublishedAt));
                            seriesItemView.status.setVisibility(View.VISIBLE);
                        } else {
                            seriesItemView.status.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            }
        } else {
            seriesItemView.status.setVisibility(View.INVISIBLE);
        }

        // One listener is shared by the menu and its icon; it posts the same event as the long
        // press.
        View.OnClickListener onMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Events.ShowSubscribeCategoriesEvent(seriesId, seriesTitle, false));
            }
        };

        seriesItemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                EventBus.getDefault().post(new Events.ShowSubscribeCategoriesEvent(seriesId, seriesTitle, false));
                return true;
            }
        });

        seriesItemView.menu.setVisibility(mShowMenu ? View.VISIBLE : View.INVISIBLE);
        seriesItemView.menuIcon.setVisibility(mShowMenu ? View.VISIBLE : View.INVISIBLE);

        seriesItemView.menu.setOnClickListener(onMenuClickListener);
        seriesItemView.menuIcon.setOnClickListener(onMenuClickListener);

        // The shadow is shown when any overlay (menu, time or badge) is enabled, and hidden only
        // when all three are off.
        seriesItemView.shadow.setVisibility((mShowMenu || mShowTime || mShowEpisodesCount) ? View.VISIBLE : View.INVISIBLE);

        seriesItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds a Series from the captured row values and posts it sticky before
                // openSeries, so the opened screen can pick it up after it starts.
                Series series = new Series();
                series.id = seriesId;
                series.title = seriesTitle;
                series.share = shareUrl;
                series.image = new Image();
                series.image.url = imageUrl;
                series.image.suffix = imageSuffix;
                series.image.urlBase = imageUrlBase;
                series.image.palette = new String[]{color, color2};
                series.isSubscribed = isSubscribed;

                EventBus.getDefault().postSticky(series);

                SeriesUtils.openSeries(mContext, seriesId, mChannelUri, seriesItemView, null);
            }
        });

        // The title strip's background comes from the row's two colours; GONE frees its space when
        // titles are off.
        if (mShowTitle) {
            seriesItemView.mTitle.setVisibility(View.VISIBLE);
            seriesItemView.mTitle.setBackgroundColor(ColorUtils.getColor(mContext, color, color2));
            seriesItemView.setTitle(seriesTitle);
        } else {
            seriesItemView.mTitle.setVisibility(View.GONE);
        }
    }
}
