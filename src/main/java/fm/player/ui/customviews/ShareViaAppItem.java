/*
 * Shows one share target as an app icon and name, from the share_via_app_item layout inflated into
 * this view. Every constructor ends in init, which inflates, binds and shows whatever icon and
 * name have been stored. Only the (context, appName, appIcon) constructor stores them first, so
 * the others show none until setAppIcon and setAppName are called. Once attached, the item sizes
 * itself to share its LinearLayout row equally with its siblings.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fm.player.R;
import fm.player.ui.utils.UiUtils;

public class ShareViaAppItem extends LinearLayout {

    @Bind(R.id.app_icon) ImageView mAppIcon;
    @Bind(R.id.app_name) TextView mAppName;

    private Drawable mIconDrawable;
    private String mName;

    public ShareViaAppItem(Context context) {
        super(context);
        init(context);
    }

    public ShareViaAppItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareViaAppItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ShareViaAppItem(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        // This four-argument LinearLayout constructor exists only from API 21.
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    
    public ShareViaAppItem(Context context, String appName, Drawable appIcon) {
        super(context);
        // The fields must be set before init, which reads them.
        mIconDrawable = appIcon;
        mName = appName;
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.share_via_app_item, this);
        ButterKnife.bind(this, rootView);

        mAppIcon.setImageDrawable(mIconDrawable);
        mAppName.setText(mName);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        int sizeDp = 48;
        int sizePx = UiUtils.dpToPx(getContext(), sizeDp);
        // The cast requires the parent to be a LinearLayout; any other parent throws a
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LayoutParams) this.getLayoutParams();

        // Zero width with weight 1 splits the row's free width equally among weighted items; the
        // height is fixed at 48 dp, with 4 dp margins on every side.
        lp.width = 0;
        lp.height = sizePx;
        lp.weight = 1f;
        lp.gravity = Gravity.CENTER;
        int spacing = UiUtils.dpToPx(getContext(), 4);
        lp.leftMargin = spacing;
        lp.rightMargin = spacing;
        lp.topMargin = spacing;
        lp.bottomMargin = spacing;
        this.setMinimumWidth(sizePx);

    }

    /**
     * Changes only the view; mIconDrawable keeps the value given at construction.
     */
    public void setAppIcon(Drawable appIcon) {
        mAppIcon.setImageDrawable(appIcon);
    }

    /**
     * Changes only the view; mName keeps the value given at construction.
     */
    public void setAppName(String name) {
        mAppName.setText(name);
    }

}
