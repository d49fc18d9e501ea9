/*
 * A horizontally scrolling strip that holds two LinearLayout rows from its inflated layout, one
 * for general pills and one for catalogue channel pills. After inflation, ButterKnife binds the
 * rows and init configures scrolling and direction. Callers then fill each row through the add
 * methods, which replace any earlier children, or hide a row. Under the new UI, any layout params
 * the parent applies get their height replaced with a fixed dimension.
 */
package fm.player.ui.discover;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.common.LanguagesHelper;

import java.util.ArrayList;

public class DiscoverPillsViewImpl extends HorizontalScrollView implements DiscoverPillsView {

    private static final String TAG = DiscoverPillsViewImpl.class.getSimpleName();

    @Bind(R.id.content_various)
    public LinearLayout mContentVarious;

    @Bind(R.id.catalogue_channels)
    public LinearLayout mCatalogueChannels;

    private float xDistance, yDistance, lastX, lastY;

    public DiscoverPillsViewImpl(Context context) {
        super(context);
    }

    public DiscoverPillsViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverPillsViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DiscoverPillsViewImpl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs once from onFinishInflate. It hides the scroll bar and stretches the content to at
     * least the viewport width.
     */
    private void init() {
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        // Layout direction exists only from API 17. Forcing left-to-right keeps the row order
        // fixed even in right-to-left locales, so addPills scrolls to the right end itself for
        // those languages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void addCatalogueChannelsPills(ArrayList<FrameLayout> channelsList) {
        // Clearing first means each call replaces the row's contents, and a null list leaves the
        // row empty.
        mCatalogueChannels.removeAllViews();

        if (channelsList != null) {
            for (int i = 0; i < channelsList.size(); i++) {
                mCatalogueChannels.addView(channelsList.get(i));
            }
        }
    }

    @Override
    public void addPills(ArrayList<FrameLayout> pills) {
        mContentVarious.removeAllViews();

        for (int i = 0; i < pills.size(); i++) {
            mContentVarious.addView(pills.get(i));
        }

        // With children laid out left to right, a right-to-left reader starts at the right end.
        // Posting with a short delay lets the new children be measured before the scroll, since
        // fullScroll called at once would still see the old content width.
        if (LanguagesHelper.isCurrentLanguageRtlAndSupported(getContext())) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    fullScroll(View.FOCUS_RIGHT);
                }
            }, 10);
        }
    }

    @Override
    public LinearLayout getCatalogueChannelsContentView() {
        return mCatalogueChannels;
    }

    @Override
    public LinearLayout getContentView() {
        return mContentVarious;
    }

    @Override
    public void hideCatalogueChannelsPills() {
        mCatalogueChannels.setVisibility(GONE);
    }

    @Override
    public void hidePills() {
        mContentVarious.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to happen before any add, hide or getter call, because they all use the
        // bound row fields.
        ButterKnife.bind(this);
        init();
    }

    /**
     * The parent sets the params from XML only after onFinishInflate, so the new UI's height is
     * set on them here.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if(ABTesting.newUI(getContext())) {
            params.height = getResources().getDimensionPixelSize(R.dimen.dial_height);
        }
        super.setLayoutParams(params);
    }

    @Override
    public void setPillsOnTouchListener(OnTouchListener onTouchListener) {
        // The listener is set on the scroll view itself, not on the rows or the individual pills.
        setOnTouchListener(onTouchListener);
    }
}
