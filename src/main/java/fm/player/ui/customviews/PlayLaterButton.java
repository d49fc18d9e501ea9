/*
 * Switches between an add label and a remove label to show whether an item is in the play-later
 * list. setIsPlayLater makes one label visible and hides the other. The state is kept in no field:
 * isInPlayLater and getContentDescription read it back from the remove label's visibility. init
 * tints both icons with a theme color, and setButtonColor can later recolor the icons and the text
 * together.
 */
package fm.player.ui.customviews;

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

import fm.player.R;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;

public class PlayLaterButton extends FrameLayout {

    /**
     * Filled by ButterKnife.bind in init; both fields are null until that call.
     */
    @Bind(R.id.add_play_later) TextView mAddPlayLater;
    @Bind(R.id.remove_play_later) TextView mRemovePlayLater;

    public PlayLaterButton(Context context) {
        super(context);
        init(context);
    }

    public PlayLaterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayLaterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        View layout = LayoutInflater
                .from(context)
                .inflate(R.layout.play_later_button, this);

        // Get theme colors
        ButterKnife.bind(this, layout);
        // ButterKnife.bind must run before this point, because the labels used below are null
        // until bound.
        int iconColor = UiUtils.attributeToColor(context, R.attr.themedBodyText1Color);
        Drawable removeIcon = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_play_later_detail_remove), iconColor);
        Drawable addIcon = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_play_later_detail_add), iconColor);
        // From API 17 the relative setter puts the icon on the start side, which becomes the right
        // side in right-to-left layouts. Older versions only have the left-side setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mRemovePlayLater.setCompoundDrawablesRelativeWithIntrinsicBounds(removeIcon, null, null, null);
            mAddPlayLater.setCompoundDrawablesRelativeWithIntrinsicBounds(addIcon, null, null, null);
        } else {
            mRemovePlayLater.setCompoundDrawablesWithIntrinsicBounds(removeIcon,null,null,null);
            mAddPlayLater.setCompoundDrawablesWithIntrinsicBounds(addIcon,null,null,null);
        }
    }

    @Override
    public CharSequence getContentDescription() {
        // Describes the action the user can take: the remove label's description while the item is
        // in the list, otherwise the add label's.
        return isInPlayLater() ? mRemovePlayLater.getContentDescription() : mAddPlayLater.getContentDescription();
    }

    public boolean isInPlayLater(){
        // Reads back what setIsPlayLater last set, because the remove label's visibility is the
        // only record of the state.
        return mRemovePlayLater.getVisibility() == View.VISIBLE;
    }

    /**
     * Replaces both the theme tint from init and the text color with one color, loading each icon
     * from resources again before tinting it.
     */
    public void setButtonColor(int color) {
        mAddPlayLater.setTextColor(color);
        mRemovePlayLater.setTextColor(color);

        Drawable removeIcon = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_play_later_detail_remove), color);
        Drawable addIcon = ImageUtils.getColoredDrawable(getResources().getDrawable(R.drawable.ic_play_later_detail_add), color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mRemovePlayLater.setCompoundDrawablesRelativeWithIntrinsicBounds(removeIcon, null, null, null);
            mAddPlayLater.setCompoundDrawablesRelativeWithIntrinsicBounds(addIcon, null, null, null);
        } else {
            mRemovePlayLater.setCompoundDrawablesWithIntrinsicBounds(removeIcon,null,null,null);
            mAddPlayLater.setCompoundDrawablesWithIntrinsicBounds(addIcon,null,null,null);
        }
    }

    public void setIsPlayLater(boolean isPlayLater){

        if(isPlayLater){
            mRemovePlayLater.setVisibility(VISIBLE);
            mAddPlayLater.setVisibility(View.GONE);
        }else{
            mRemovePlayLater.setVisibility(View.GONE);
            mAddPlayLater.setVisibility(VISIBLE);
        }
    }
}
