/*
 * Shows one series as a grid tile: square artwork with a text placeholder, an optional title strip
 * coloured from the series palette, an optional last-published label, and a menu icon that toggles
 * the subscription. ButterKnife binds the children in onFinishInflate, and setSeriesData must then
 * be called to fill them and install the click handlers. Subscription changes are posted on the
 * default EventBus and carried out through SeriesUtils. After each toggle, mSubscribeListener
 * calls setSeriesData again so the icon follows series.isSubscribed. An optional foreground
 * drawable is drawn over the children.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.common.LanguagesHelper;
import fm.player.data.io.models.Image;
import fm.player.data.io.models.Series;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.utils.Alog;
import fm.player.utils.DateTimeUtils;

public class SeriesItemView extends RelativeLayout {

    private static final String TAG = "SeriesItemView";

    @Bind(R.id.episodes_count)
    public TextViewCircle episodesCount;

    @Bind(R.id.status)
    public TextView status;

    @Bind(R.id.image_wrapper)
    public ImageViewTextPlaceholder image;

    @Bind(R.id.menu) public View menu;
    @Bind(R.id.menu_icon) public ImageView menuIcon;
    @Bind(R.id.shadow)
    public View shadow;

    @Bind(R.id.title)
    public TextView mTitle;

    /**
     * Optional overlay set by setForeground; it is drawn after the children and kept in step with
     * the view's drawable state.
     */
    private Drawable mForegroundSelector;

    /**
     * Series last passed to setSeriesData; mSubscribeListener rebinds from it.
     */
    private Series mSeries;

    /**
     * Subscription state that the menu click toggles; it is reset from series.isSubscribed on each
     * bind and flipped at once by a click, independently of the SeriesUtils callback.
     */
    private boolean mSubscribed;

    /**
     * Passed on to SeriesUtils calls and EventBus events; it stays null if setParentCategoryTitle
     * is never called.
     */
    private String mParentCategoryTitle;

    @Bind(R.id.series_item)
    View mSeriesItem;


    public interface SubscribeListener{
        void onSubscribe();
    }

    /**
     * Re-runs setSeriesData on the current series so the menu icon and labels reflect any change
     * to isSubscribed; it does nothing before the first bind.
     */
    private SubscribeListener mSubscribeListener = new SubscribeListener() {
        @Override
        public void onSubscribe() {
            Alog.v(TAG, "onSubscribe: ");
            if(mSeries!=null){
                setSeriesData(mSeries);
            }
        }
    };

    public SeriesItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SeriesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeriesItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    /**
     * Marks both the view and the Series object as subscribed before SeriesUtils.subscribe runs,
     * so a rebind straight afterwards shows the check icon.
     */
    private void subscribe(final Series series) {
        mSubscribed = true;
        EventBus.getDefault().post(new Events.SubscribeToSeriesClickEvent(true));
        series.isSubscribed = true;
        SeriesUtils.subscribe(getContext(), series, "Series grid view", true, mParentCategoryTitle);
    }

    /**
     * Children draw first and then the foreground, so the selector overlays the whole tile.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mForegroundSelector != null) mForegroundSelector.draw(canvas);
    }

    /**
     * Passes pressed or focused state on to a stateful foreground so it shows the matching look.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mForegroundSelector != null && mForegroundSelector.isStateful()) {
            mForegroundSelector.setState(getDrawableState());
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mForegroundSelector != null) {
            mForegroundSelector.jumpToCurrentState();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding has to happen here, once the children exist; image, menu and menuIcon are used
        // later without checks, while status, episodesCount and mTitle may be absent from the
        // layout.
        ButterKnife.bind(this, this);
        image.setSquare(true);

        // The title's direction follows the app language: RTL only when that language is RTL and
        // supported, otherwise forced to LTR.
        if (mTitle != null) {
            if (!LanguagesHelper.isCurrentLanguageRtlAndSupported(getContext())) {
                mTitle.setLayoutDirection(LAYOUT_DIRECTION_LTR);
            } else {
                mTitle.setLayoutDirection(LAYOUT_DIRECTION_RTL);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The foreground's bounds track the view size so it covers the full tile.
        if (mForegroundSelector != null) mForegroundSelector.setBounds(0, 0, w, h);
    }

    /**
     * The same drawable means no work. Otherwise the old one's callback is detached and its
     * scheduled frames are cancelled so it can no longer invalidate this view; drawing is switched
     * on only while a foreground is set.
     */
    public void setForeground(Drawable drawable) {
        if (mForegroundSelector == drawable) return;

        if (mForegroundSelector != null) {
            mForegroundSelector.setCallback(null);
            unscheduleDrawable(mForegroundSelector);
        }

        mForegroundSelector = drawable;
        if (drawable != null) {
            setWillNotDraw(false);
            drawable.setCallback(this);

            if (drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }
        } else {
            setWillNotDraw(true);
        }
        requestLayout();
        invalidate();
    }

    public void setParentCategoryTitle(String parentCategoryTitle) {
        mParentCategoryTitle = parentCategoryTitle;
    }

    /**
     * Fills every child from series and rebinds all listeners. Values are copied into finals
     * first, so most handlers keep the values from this bind even if the Series object changes
     * later.
     */
    public void setSeriesData(final Series series) {
        mSeries = series;

        final String seriesId = series.id;
        final String seriesImageUrl = series.imageURL();
        final String seriesImageUrlBase = series.imageUrlBase();
        final String seriesImageSuffix = series.imageUrlSuffix();

        String latestPublishedAt = null;
        if (series.stats!=null) {
            latestPublishedAt = series.stats.latestPublishedAt;
        }
        final String seriesTitle = series.title;
        final String shareUrl = series.share;
        final boolean isSubscribed = series.isSubscribed;
        final String color1 = series.color1();
        final String color2 = series.color2();

        mSubscribed = isSubscribed;
        // A check icon means subscribed and an outline plus means not subscribed; a click moves to
        // the other state.
        if (isSubscribed) {
            menuIcon.setImageResource(R.drawable.ic_check_circle_white_24dp);
        } else {
            menuIcon.setImageResource(R.drawable.ic_add_circle_outline_white_24dp);
        }

        // The count badge is hidden on every bind but keeps its space in the layout.
        if(episodesCount != null) {
            episodesCount.setVisibility(INVISIBLE);
        }

        image.setPlaceholderText(seriesTitle, color1, color2);

        if (mTitle != null) {
            // A result of -1 is treated as no colour and replaced with green_500.
            int color = ColorUtils.getColor(null, color1, color2);
            if (color != -1) {
                mTitle.setBackgroundColor(color);
            } else {
                mTitle.setBackgroundColor(getResources().getColor(R.color.green_500));
            }
        }

        if (status != null) {
            // With no stats or an empty latestPublishedAt, the label is hidden but keeps its
            // space.
            if (!TextUtils.isEmpty(latestPublishedAt)) {
                status.setText(DateTimeUtils.getTimeAgo(getContext(), latestPublishedAt));
                status.setVisibility(VISIBLE);
            } else {
                status.setVisibility(INVISIBLE);
            }
        }

        ImageFetcher.getInstance(getContext()).loadImage(seriesId, seriesImageUrl, seriesImageUrlBase, seriesImageSuffix, image);

        setTitle(seriesTitle);

        // Shared by menu and menuIcon. If not subscribed, it subscribes at once. If subscribed, it
        // clears the flag, posts the event and asks SeriesUtils to unsubscribe; the callback
        // writes the result into series.isSubscribed and rebinds. In both cases the rebind at the
        // end refreshes the icon from series.isSubscribed.
        View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSubscribed) {
                    subscribe(series);
                } else {
                    mSubscribed = false;
                    EventBus.getDefault().post(new Events.SubscribeToSeriesClickEvent(false));
                    SeriesUtils.unsubscribe(getContext(), seriesId, seriesTitle, "Series grid view", new SeriesUtils.SubscribeSeriesListener() {
                        @Override
                        public void onSubscribe(String seriesId, boolean isSubscribed) {
                            if(series != null) {
                                series.isSubscribed = isSubscribed;
                            }

                            if (mSubscribeListener != null) {
                                mSubscribeListener.onSubscribe();
                            }
                        }

                        @Override
                        public void onSubscribeStarted() {

                        }

                        @Override
                        public void onSubscribeFinished() {

                        }
                    }, mSeries.subscribedChannelsCount);

                }
                if (mSubscribeListener != null) {
                    mSubscribeListener.onSubscribe();
                }
            }
        };
        menu.setOnClickListener(menuClick);
        menuIcon.setOnClickListener(menuClick);

        // A long press opens the category chooser; the flag sent is the inverse of the
        // subscription state captured at this bind.
        View.OnLongClickListener onMenuLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventBus.getDefault().post(new Events.ShowSubscribeCategoriesEvent(seriesId, seriesTitle, !isSubscribed, mParentCategoryTitle));
                return true;
            }
        };
        menu.setOnLongClickListener(onMenuLongClickListener);
        menuIcon.setOnLongClickListener(onMenuLongClickListener);

        // Builds a fresh Series holding only the id, title, share link, image and the isSubscribed
        // captured at bind. It posts that Series as sticky so a screen created afterwards can
        // still receive it, then opens the series.
        mSeriesItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Series series = new Series();
                series.id = seriesId;
                series.title = seriesTitle;
                series.share = shareUrl;
                Image image = new Image();
                image.url = seriesImageUrl;
                image.suffix = seriesImageSuffix;
                image.urlBase = seriesImageUrlBase;
                image.palette = new String[]{color1, color2};
                series.image = image;
                series.isSubscribed = isSubscribed;
                EventBus.getDefault().postSticky(series);
                SeriesUtils.openSeries(getContext(), seriesId, null, SeriesItemView.this, mParentCategoryTitle);
            }
        });

        // A long press on the tile opens the category chooser with false as the third argument.
        mSeriesItem.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventBus.getDefault().post(new Events.ShowSubscribeCategoriesEvent(seriesId, seriesTitle, false, mParentCategoryTitle));
                return true;
            }
        });

        // Replaces the menu long-click listener set above; menuIcon keeps the earlier one. It
        // reads series.isSubscribed live: when subscribed it only opens the chooser, otherwise it
        // opens the chooser, subscribes and shows the check icon straight away.
        menu.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (series.isSubscribed) {
                    EventBus.getDefault().post(new Events.ShowSubscribeCategoriesEvent(seriesId, seriesTitle, false, mParentCategoryTitle));
                    return true;
                }

                EventBus.getDefault().post(new Events.ShowSubscribeCategoriesEvent(seriesId, seriesTitle, true, mParentCategoryTitle));
                subscribe(series);
                menuIcon.setImageResource(R.drawable.ic_check_circle_white_24dp);

                return true;
            }
        });
    }

    /**
     * The title also becomes the content description, so it is set even when the layout has no
     * title view.
     */
    public void setTitle(String title) {
        setContentDescription(title);
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the foreground lets its invalidation requests redraw this view.
        return super.verifyDrawable(who) || who == mForegroundSelector;
    }
}
