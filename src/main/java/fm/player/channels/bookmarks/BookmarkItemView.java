/*
 * Shows one bookmark as a row with a play/pause button, a comment and a start–finish time range.
 * The constructor inflates the layout, binds its views and picks colors once, either from the
 * active card-dark theme or from theme attributes, then builds the tinted two-layer play icon.
 * setBookmark only fills the texts and the dash's visibility, so it can be called again to show
 * another Segment in the same view.
 */
package fm.player.channels.bookmarks;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fm.player.R;
import fm.player.data.io.models.Segment;
import fm.player.data.settings.Settings;
import fm.player.ui.customviews.PlayPauseProgressButton;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.DateTimeUtils;

public class BookmarkItemView extends RelativeLayout {

    private static final String TAG = BookmarkItemView.class.getSimpleName();

    @Bind(R.id.play_pause_button)
    PlayPauseProgressButton mPlayPauseButton;
    @Bind(R.id.comment)
    TextView mComment;
    @Bind(R.id.start)
    TextView mStart;
    @Bind(R.id.finish)
    TextView mFinish;
    @Bind(R.id.dash)
    TextView mDash;

    public BookmarkItemView(Context context, boolean useDefaultColors) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout to this view, and the returned view is
        // this, so the bound fields come from the inflated children.
        ButterKnife.bind(this, inflater.inflate(R.layout.view_bookmark_item, this));

        // borderless selectable background
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        // getResourceId falls back to 0 when the attribute is unresolved, and setting resource 0
        // leaves no background; the TypedArray must be recycled after reading.
        setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();

        // Theme-derived colors apply only when the display theme setting equals 7 and the caller
        // did not ask for default colors.
        boolean isCardDarkTheme = Settings.getInstance(getContext()).display().getTheme() == 7 &&
                !useDefaultColors;

        if (isCardDarkTheme) {
            mPlayPauseButton.setProgressColor(ActiveTheme.getPlayButtonProgressColor(getContext()));
            mPlayPauseButton.setCircleRingColor(ActiveTheme.getPlayButtonStrokeColor(getContext()));

            mComment.setTextColor(ActiveTheme.getBodyText1Color(getContext()));
            mStart.setTextColor(ActiveTheme.getBodyText2Color(getContext()));
            mFinish.setTextColor(ActiveTheme.getBodyText2Color(getContext()));
            mDash.setTextColor(ActiveTheme.getBodyText2Color(getContext()));

            // Filling the circle and the unplayed progress with the card color blends the button
            // into the card.
            mPlayPauseButton.setRemainingProgressColor(ActiveTheme.getCardColor(getContext()));
            mPlayPauseButton.setCircleFillColor(ActiveTheme.getCardColor(getContext()));
        } else {
            mPlayPauseButton.setProgressColor(UiUtils.attributeToColor(getContext(), R.attr.themedPlayProgressColor));
            mPlayPauseButton.setCircleRingColor(UiUtils.attributeToColor(getContext(), R.attr.themedPlayRingColor));
        }

        // setup play button icon
        Drawable ringDrawable = getResources().getDrawable(R.drawable.ic_play_white);
        Drawable bodyDrawable = getResources().getDrawable(R.drawable.ic_play_white_stroke);
        // The first layer is tinted with the card or background color, and the stroked icon drawn
        // over it gets the body-text or gray color.
        int color = isCardDarkTheme ? ActiveTheme.getCardColor(getContext()) :
                UiUtils.attributeToColor(context, R.attr.themedBackgroundColor);
        ringDrawable = ImageUtils.getColoredDrawable(ringDrawable, color);

        int colorBody = isCardDarkTheme ? ActiveTheme.getBodyText2Color(getContext())
                : getResources().getColor(R.color.gray_play_button_broadcast);
        bodyDrawable = ImageUtils.getColoredDrawable(bodyDrawable, colorBody);
        // LayerDrawable draws layers in array order, so bodyDrawable is painted on top of
        // ringDrawable.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{ringDrawable, bodyDrawable});
        mPlayPauseButton.setPlayPauseDrawable(layerDrawable, null);
    }

    public void setBookmark(Segment bookmark) {
        // TextUtils.isEmpty is true for null as well as "", so a bookmark without a comment shows
        // the dash string instead.
        mComment.setText(TextUtils.isEmpty(bookmark.comment) ? getResources().getString(R.string.mdash)
                : bookmark.comment);
        mStart.setText(DateTimeUtils.secondsToHms(bookmark.start));
        mFinish.setText(DateTimeUtils.secondsToHms(bookmark.finish));
        // A bookmark with no finish time is a single point, so the separator dash is hidden.
        mDash.setVisibility(bookmark.finish != null ? View.VISIBLE : View.GONE);
    }
}
