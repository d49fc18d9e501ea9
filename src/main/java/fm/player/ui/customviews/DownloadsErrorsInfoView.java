/*
 * Header bar for episodes whose download failed. It shows the error count and offers "retry all"
 * and "delete all with error" actions. The constructors all inflate the header layout into this
 * FrameLayout and bind the annotated fields. The owner then calls updateErrors whenever the count
 * changes.
 */
package fm.player.ui.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.player.R;
import fm.player.downloads.DownloadEpisodesHelper;
import fm.player.ui.asynctask.RetryFailedDownloadEpisodeTask;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.EpisodeUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;

public class DownloadsErrorsInfoView extends FrameLayout {

    private static final String TAG = DownloadsErrorsInfoView.class.getSimpleName();

    /**
     * Filled by the generated ViewBinder during ButterKnife.bind in init; they are null before
     * that call.
     */
    @Bind(R.id.expandable_header_title)
    TextView mText;
    @Bind(R.id.expandable_header_title_2)
    TextView mText2;
    @Bind(R.id.divider)
    View mDivider;
    @Bind(R.id.retry_all)
    TextView mRetry;
    @Bind(R.id.delete_all_with_error)
    TextView mDeleteAllWithError;


    public DownloadsErrorsInfoView(Context context) {
        super(context);
        init(context);
    }

    public DownloadsErrorsInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadsErrorsInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DownloadsErrorsInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The layout is inflated with this view as parent so its children attach directly. Binding
     * must follow inflation, because the ViewBinder looks the ids up in the inflated tree.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater =  LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.episode_item_error_header, this);
        ButterKnife.bind(this, view);
        boolean mShowDownloads = PrefUtils.isDownloadsShowErrors(context);

        View includeView = view.findViewById(R.id.expandable_header_container);
        // The container is tinted with the active theme's card color, so the header matches the
        // cards around it.
        includeView.setBackgroundColor(ActiveTheme.getCardColor(context));
    }

    @OnClick(R.id.delete_all_with_error)
    void deleteAllEpisodesWithError() {
        EpisodeUtils.removeAllEpisodesWithError(getContext());
    }

    /**
     * Each tap creates and executes a new task, and it works on the current context.
     */
    @OnClick(R.id.retry_all)
    void retry() {
        RetryFailedDownloadEpisodeTask retryFailed = new RetryFailedDownloadEpisodeTask(getContext(), new DownloadEpisodesHelper(getContext()));
        retryFailed.execute();
    }

    /**
     * A count of zero or less leaves the previous text unchanged. Otherwise the plural form is
     * chosen by count (in English, 1 picks "one" and 3 picks "other"). Phrase then fills that
     * form's {count} placeholder, so every form needs that key.
     */
    public void updateErrors(int errorsCount) {
        if(errorsCount > 0) {
            mText.setText(Phrase.from(getResources().getQuantityString(R.plurals.download_info_error, errorsCount)).put("count", errorsCount).format());
        }
    }
}
