/*
 * Collapsible header for the queued-downloads section. init inflates the header, binds its views
 * and gives the title an expand or collapse arrow chosen from the stored "show queued" preference.
 * A tap on the title flips that preference and posts DownloadsShowQueuedEvent with the new value
 * for other code to act on. updateQueued sets the title text from the queued count.
 */
package fm.player.ui.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.ImageUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;

public class DownloadsQueuedInfoView extends FrameLayout {

    private static final String TAG = DownloadsQueuedInfoView.class.getSimpleName();

    @Bind(R.id.expandable_header_title)
    TextView mText;
    @Bind(R.id.divider)
    View mDivider;

    /**
     * Last count passed to updateQueued; read nowhere else in this class.
     */
    private int mQueuedCount;

    public DownloadsQueuedInfoView(Context context) {
        super(context);
        init(context);
    }

    public DownloadsQueuedInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadsQueuedInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DownloadsQueuedInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater =  LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.episode_item_queued_header, this);
        ButterKnife.bind(this, view);

        // The preference is read once here, so the arrow reflects the state at construction time.
        // queued() below does not swap it.
        boolean mShowDownloads = PrefUtils.isDownloadsShowQueued(getContext());
        Drawable mBlockCollapseDrawable = getResources().getDrawable(R.drawable.block_collapse_white);
        Drawable mBlockExpandDrawable = getResources().getDrawable(R.drawable.block_expand_white);
        // Both icons are tinted with the themed body text color, so the arrow matches the title
        // text.
        mBlockCollapseDrawable = ImageUtils.getColoredDrawable(mBlockCollapseDrawable, ColorUtils.getThemedColor(context, R.attr.themedBodyText1Color));
        mBlockExpandDrawable = ImageUtils.getColoredDrawable(mBlockExpandDrawable, ColorUtils.getThemedColor(context, R.attr.themedBodyText1Color));

        // From API 17 the relative setter puts the arrow in the end slot, which is on the left in
        // right-to-left layouts. Older versions always place it on the right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mShowDownloads ? mBlockCollapseDrawable : mBlockExpandDrawable, null);
        } else {
            mText.setCompoundDrawablesWithIntrinsicBounds(null, null, mShowDownloads ? mBlockCollapseDrawable : mBlockExpandDrawable, null);
        }
    }

    @OnClick(R.id.expandable_header_title)
    void queued() {
        // Read, invert, store, then post the new value. For example, a stored true becomes false
        // and the event carries false.
        boolean wasVisible = PrefUtils.isDownloadsShowQueued(getContext());
        PrefUtils.setDownloadsShowQueued(getContext(), !wasVisible);
        EventBus.getDefault().post(new Events.DownloadsShowQueuedEvent(!wasVisible));
    }

    public void updateQueued(int queuedCount) {
        mQueuedCount = queuedCount;
        // Zero or a negative count keeps the old title text. The string must contain
        // {queued_episodes_count} for Phrase to fill.
        if(mQueuedCount > 0) {
            mText.setText(Phrase.from(getResources().getString(R.string.download_info_queued_downloading)).put("queued_episodes_count", mQueuedCount).format());
        }
    }
}
