/*
 * Shows a horizontal row of series cards, driven by a presenter through setLoading, setError and
 * setSeries, which switch between a loading/error panel and the card row. After inflation, views
 * are bound and init sizes the panel to one card's height. setSeries removes archived series from
 * the list it is given, plus series with placeholder images during screenshot runs, and records
 * the list as loaded. It then either shows and fills the row or hides it. With
 * setSeriesImmediatelyOnLoad(false), the row is shown but cards are only built when
 * inflateSeriesCarousel is called later. Card size is derived from the screen width and a
 * configured visible-card count.
 */
package fm.player.catalogue2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.player.R;
import fm.player.common.LanguagesHelper;
import fm.player.data.io.models.Series;
import fm.player.ui.customviews.SeriesItemView;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class SeriesCarouselViewImpl extends LinearLayout implements SeriesListView {

    private static final String TAG = SeriesCarouselViewImpl.class.getSimpleName();

    /**
     * Selects the big card layout and the big visible count in size calculations. init sets it to
     * true.
     */
    private boolean mBigItems;
    /**
     * getCarouselSeries returns null unless this is true. setSeries and setLoaded set it, and
     * setLoading and setError clear it.
     */
    private boolean mIsSeriesLoaded;
    private boolean mSetSeriesImmediately = true;
    /**
     * When false, setSeries always hides the row, even for a non-empty list.
     */
    private boolean mKeepCarouselVisible = true;
    private String mChannelTitle;
    /**
     * The same list object passed to setSeries, after filtering in place.
     */
    private ArrayList<Series> mCarouselSeries;
    private SeriesPresenter mPresenter;
    @Bind(R.id.carousel_series_container)
    LinearLayout mCarouselContainer;
    @Bind(R.id.load_error_container)
    LinearLayout mLoadErrorContainer;
    @Bind(R.id.error_container)
    LinearLayout mErrorContainer;
    @Bind(R.id.loading)
    FrameLayout mLoading;
    @Bind(R.id.show_all_container)
    LinearLayout mMoreContainer;
    @Bind(R.id.show_all_title)
    TextView mCarouselTitle;
    @Bind(R.id.more_button)
    TextView mMoreButton;
    @Bind(R.id.scroll_view)
    HorizontalScrollView mScrollView;
    @Bind(R.id.show_all_title_container)
    FrameLayout mCarouselTitleContainer;

    public SeriesCarouselViewImpl(Context context) {
        super(context);
    }

    public SeriesCarouselViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeriesCarouselViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SeriesCarouselViewImpl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sizes the title area next to the "more" button. With at least the big visible count of
     * cards, the title container takes weight 1 and fills the rest of the row. With fewer cards,
     * it waits for the first layout pass and sets a fixed width so the button ends at the last
     * card's edge. For example, cards of 300 px, 2 cards and a 120 px button give 600 - 120 = 480
     * px, used only if the measured title is at most 480 px wide.
     */
    private void adjustMoreButton(final int carouselItemSize, final int carouselItemsCount) {
        if (carouselItemsCount >= getResources().getInteger(R.integer.catalogue_carousel_visible_items_big_count)) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCarouselTitleContainer.getLayoutParams();
            layoutParams.weight = 1;
            mCarouselTitleContainer.setLayoutParams(layoutParams);
        } else {
            // The title and button widths are 0 until measured, so the calculation is deferred to
            // the global layout callback.
            mCarouselTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int titleContainerWidth = mCarouselTitle.getWidth();
                    int moreButtonWidth = mMoreButton.getWidth();
                    int maxContainerWidth = carouselItemSize * carouselItemsCount;
                    if (titleContainerWidth > maxContainerWidth - moreButtonWidth) {
                        // title container would extend over more button, so there won't be any free fillParent space, so keep titleContainer as it is
                    } else {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCarouselTitleContainer.getLayoutParams();
                        layoutParams.weight = 0;
                        layoutParams.width = maxContainerWidth - moreButtonWidth;
                        mCarouselTitleContainer.setLayoutParams(layoutParams);
                    }
                    // The listener is removed after its first run, so later layout passes don't
                    // resize the title again. The removal method was renamed at API 16; older
                    // releases only have the earlier name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mCarouselTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mCarouselTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Removes archived series from the given list in place and returns the same list. A null list
     * throws at iterator().
     */
    private ArrayList<Series> filterArchivedSeries(ArrayList<Series> series) {
        Iterator<Series> iterator = series.iterator();
        while (iterator.hasNext()) {
            Series s = iterator.next();
            if (s.isArchived()) {
                iterator.remove();
            }
        }
        return series;
    }

    /**
     * For screenshot runs, removes in place any series whose image URL is null, empty, or contains
     * the given placeholder file name.
     */
    private ArrayList<Series> filterSeriesWithPlaceholderForScreenshots(ArrayList<Series> series) {
        Iterator<Series> iterator = series.iterator();
        while (iterator.hasNext()) {
            Series s = iterator.next();
            if (s.imageURL() == null || s.imageURL().isEmpty()
                    || s.imageURL().contains("/atrousmike.png")
                    ) {
                iterator.remove();
            }
        }
        return series;
    }

    /**
     * Returns a square card edge in pixels: (screen width - default margin) / (visible count +
     * 0.5), rounded, so the row fits that many whole cards plus half of one. For example, 1080 px,
     * a 48 px margin and a count of 3 give 1032 / 3.5 ≈ 294.9, which rounds to 295. The context
     * must be an Activity or the cast fails. The layout editor preview skips this and gets 100.
     */
    private int getCarouselItemSize() {
        if (isInEditMode()) {
            return 100;
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenWidthPadding = getContext().getResources().getDimensionPixelSize(R.dimen.default_margin);
        return Math.round((screenWidth - screenWidthPadding) / (0.5f+getResources().getInteger(mBigItems ? R.integer.catalogue_carousel_visible_items_big_count : R.integer.catalogue_carousel_visible_items_count)));
    }

    private void init() {
        // In a supported right-to-left language the scroll view is forced left-to-right, so card
        // order and scroll offsets stay left-based. inflateSeriesCarousel handles position 0
        // separately for this case.
        if (LanguagesHelper.isCurrentLanguageRtlAndSupported(getContext())) {
            mScrollView.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
        // The flag is set first, so the height uses the big visible count that the cards are sized by.
        mBigItems = true;
        int layoutHeight = getCarouselItemSize();
        // The loading/error panel matches one card's height, and the card container gets that as
        // its minimum height, so the row keeps its height across the switch.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
        mLoadErrorContainer.setLayoutParams(layoutParams);
        mCarouselContainer.setMinimumHeight(layoutHeight);
    }

    public void displayCarouselTitle(boolean shouldDisplay) {
        mCarouselTitle.setVisibility(shouldDisplay ? VISIBLE : GONE);
    }

    public void displayShowAllContainer(boolean shouldDisplay) {
        Alog.addLogMessage(TAG, "carousel set visibility - "+shouldDisplay+" "+mCarouselTitle.getText()+" channelTitle: "+mChannelTitle);
        mMoreContainer.setVisibility(shouldDisplay ? VISIBLE : GONE);
    }

    /**
     * Null while nothing is loaded, including after setLoading or setError.
     */
    public ArrayList<Series> getCarouselSeries() {
        return mIsSeriesLoaded ? mCarouselSeries : null;
    }

    @Override
    public int getCurrentPosition() {
        // The carousel reports no scroll position, so this is always 0.
        return 0;
    }

    public HorizontalScrollView getScrollView() {
        return mScrollView;
    }

    /**
     * Builds the card views for a non-empty list. A null or empty list leaves every view
     * untouched. The caller's list is reordered in place.
     */
    public void inflateSeriesCarousel(final ArrayList<Series> series, int lastPosition) {
        int carouselItemSize = getCarouselItemSize();
        int carouselItemsCount = getResources().getInteger(R.integer.catalogue_carousel_items_count);
        if (series != null && !series.isEmpty()) {
            // Collections.sort is stable. Series with an image move ahead of those without, and
            // each group keeps its incoming order.
            Collections.sort(series, new Comparator<Series>() {
                @Override
                public int compare(Series s1, Series s2) {
                    return Boolean.compare(s2.hasSeriesImage(), s1.hasSeriesImage());
                }
            });
            int carouselItemsRealCount = series.size();
            // A negative lastPosition skips scrolling. Otherwise it is a horizontal pixel offset.
            if (lastPosition >= 0) {
                // With the left-to-right forcing from init, the start of a right-to-left row is
                // the far right. The jump is posted so it runs after the new cards are laid out.
                if (lastPosition == 0 && LanguagesHelper.isCurrentLanguageRtlAndSupported(getContext())) {
                    mScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SeriesCarouselViewImpl.this.mScrollView.fullScroll(FOCUS_RIGHT);
                        }
                    }, 10);
                } else {
                    mScrollView.scrollTo(lastPosition, 0);
                }
            }
            if (carouselItemsRealCount >= 0) {
                adjustMoreButton(carouselItemSize, carouselItemsRealCount);
            }
            mCarouselContainer.setVisibility(View.VISIBLE);
            mMoreContainer.setVisibility(View.VISIBLE);
            Alog.addLogMessage(TAG, "carousel set visibility - VISIBLE: "+mCarouselTitle.getText());
            Alog.v(TAG, "setSeries: mSubscribedToCarouselButtonMore visible");
            Alog.addLogMessage(TAG, "carousel more button container set visibility - VISIBLE: "+mCarouselTitle.getText());
            // Cleared first so that repeated calls replace the cards instead of appending to them.
            mCarouselContainer.removeAllViews();
            Alog.addLogMessage(TAG, "carousel removeAllViews and add "+series.size()+" series");
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // One square params object is shared by every card image, using the edge from
            // getCarouselItemSize.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(carouselItemSize, carouselItemSize);
            // Runs a fixed configured number of times and adds a card only when a series exists at
            // that index. For example, a count of 10 with 4 series adds 4 cards.
            for (int i = 0; i < carouselItemsCount; i++) {
                LinearLayout carouselItem = (LinearLayout) inflater.inflate(
                        mBigItems ? R.layout.catalogue_carousel_series_item_big : R.layout.catalogue_carousel_series_item, null, false);
                SeriesItemView seriesItemView = (SeriesItemView) carouselItem.findViewById(R.id.series_item);
                seriesItemView.image.setLayoutParams(layoutParams);
                seriesItemView.setParentCategoryTitle(mChannelTitle);

                if (series.size() > i) {
                    seriesItemView.setSeriesData(series.get(i));
                    mCarouselContainer.addView(carouselItem);
                }
                if (seriesItemView.mTitle != null) {
                    // Caps the title width at the card width so long titles don't widen the card.
                    seriesItemView.mTitle.getLayoutParams().width = carouselItemSize;
                }
            }
        }
    }

    /**
     * Requires one more series than the visible count for the current size. With a visible count
     * of 3, at least 4 series are needed.
     */
    public boolean isEnoughContentForCarousel(int numberOfSeries) {
        return numberOfSeries >= getResources().getInteger(mBigItems ? R.integer.catalogue_carousel_visible_items_big_count : R.integer.catalogue_carousel_visible_items_count) + 1;
    }

    public boolean isSeriesLoaded() {
        return mIsSeriesLoaded;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before init, which reads mScrollView, mLoadErrorContainer and
        // mCarouselContainer.
        ButterKnife.bind(this, this);
        init();
    }

    @OnClick(R.id.error_retry)
    void retry() {
        // Retry is handed to the presenter's onResume. Without a presenter the tap does nothing.
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    /**
     * init already set this to true. Changing it afterwards affects later size checks and card
     * layouts, but not the panel height that init already applied.
     */
    public void setBigItems(boolean bigItems) {
        mBigItems = bigItems;
    }

    public void setCarouselTitle(int title) {
        mCarouselTitle.setText(title);
    }

    public void setCarouselTitle(String title) {
        mCarouselTitle.setText(title);
    }

    @Override
    public void setChannelTitle(String channelTitle) {
        mChannelTitle = channelTitle;
    }

    @Override
    public void setError() {
        // The data is always cleared. The error panel is shown only when cards are set
        // immediately, so a deferred carousel keeps its current look.
        mCarouselSeries = null;
        mIsSeriesLoaded = false;
        if (mSetSeriesImmediately) {
            mLoadErrorContainer.setVisibility(View.VISIBLE);
            mErrorContainer.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mCarouselContainer.setVisibility(GONE);
        }
    }

    @Override
    public void setHeaderView(View headerView) {
        // NOOP
    }

    public void setKeepCarouselVisible(boolean keep) {
        mKeepCarouselVisible = keep;
    }

    public void setLoaded(boolean loaded) {
        mIsSeriesLoaded = loaded;
    }

    @Override
    public void setLoading() {
        Alog.v(TAG, "series presenter loading");
        mCarouselSeries = null;
        mIsSeriesLoaded = false;
        mLoadErrorContainer.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.VISIBLE);
        mErrorContainer.setVisibility(View.GONE);
        mCarouselContainer.setVisibility(GONE);
    }

    @Override
    public void setLoadingMore() {
    }

    public void setMoreButtonTextColor(int color) {
        mMoreButton.setTextColor(color);
    }

    public void setMoreOnClickListener(OnClickListener clickListener) {
        mMoreContainer.setOnClickListener(clickListener);
    }

    @Override
    public void setPresenter(SeriesPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * The list must be non-null. Filtering changes the caller's list. An empty result still counts
     * as loaded but hides the row and the "more" container.
     */
    @Override
    public void setSeries(ArrayList<Series> series, int lastPosition) {
        series = filterArchivedSeries(series);
        if (TakeScreenshots.isScreenshotsTakingRunning()) {
            series = filterSeriesWithPlaceholderForScreenshots(series);
        }
        mLoadErrorContainer.setVisibility(View.GONE);
        mCarouselSeries = series;
        mIsSeriesLoaded = true;
        if (!mCarouselSeries.isEmpty() && mKeepCarouselVisible) {
            mCarouselContainer.setVisibility(View.VISIBLE);
            mMoreContainer.setVisibility(View.VISIBLE);
            Alog.addLogMessage(TAG, "carousel set visibility - VISIBLEeee: "+mCarouselTitle.getText()+" channelTitle: "+mChannelTitle);
            Alog.v(TAG, "setSeries: mSetSeriesImmediately? "+mSetSeriesImmediately);
            // When deferred, the containers are made visible but no cards are built here.
            if (mSetSeriesImmediately) {
                inflateSeriesCarousel(series, lastPosition);
            }
        } else {
            mCarouselContainer.setVisibility(GONE);
            Alog.addLogMessage(TAG, "carousel set visibility - GONE: "+mCarouselTitle.getText()+" channelTitle: "+mChannelTitle);
            mMoreContainer.setVisibility(GONE);
            Alog.v(TAG, "setSeries: mSubscribedToCarouselButtonMore gone");
            Alog.addLogMessage(TAG, "carousel more button container set visibility - GONE: "+mCarouselTitle.getText());
        }
    }

    public void setSeriesImmediatelyOnLoad(boolean immediately) {
        mSetSeriesImmediately = immediately;
    }
}
