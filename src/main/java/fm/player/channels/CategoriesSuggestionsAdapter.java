/*
 * Renders category suggestions as pill-shaped chips, each a FrameLayout around a centered text
 * view, and shows no more than the initial suggestion count. Tapping a chip writes the
 * suggestion's full title into the category name field, moves the cursor to its end and then
 * reports the suggestion to the listener.
 */
package fm.player.channels;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.wefika.flowlayout.FlowLayout;

import fm.player.R;
import fm.player.ui.customviews.TextViewRobotoRegular;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;

import java.util.List;

public class CategoriesSuggestionsAdapter extends ArrayAdapter<CategoriesSuggestions.Suggestion> {

    public interface Listener {
        void onSuggestionClicked(CategoriesSuggestions.Suggestion suggestion);
    }

    private AppCompatEditText mCategoryName;
    private Listener mListener;
    private boolean mUseShortTitle;
    private CategoriesSuggestions mSuggestions;

    public CategoriesSuggestionsAdapter(Context context, List<CategoriesSuggestions.Suggestion> objects, boolean useShortTitle) {
        super(context, -1, objects);
        mUseShortTitle = useShortTitle;
    }

    @Override
    public int getCount() {
        // The backing list may be longer: for example 10 suggestions still give 7 chips.
        return Math.min(super.getCount(), CategoriesSuggestions.INITIAL_SUGGESTIONS_COUNT);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CategoriesSuggestions.Suggestion suggestion = getItem(position);
        int padding4 = UiUtils.dpToPx(getContext(), 4);

        // A new chip is built on every call; convertView is not reused.
        FrameLayout frameLayout = new FrameLayout(getContext());

        TextViewRobotoRegular tv = new TextViewRobotoRegular(getContext());
        frameLayout.addView(tv);
        tv.setText(mUseShortTitle ? suggestion.shortTitle() : suggestion.title);
        // Unit 1 is scaled pixels, so the text is 14sp.
        tv.setTextSize(1, 14);
        tv.setGravity(Gravity.CENTER);
        // Padding is 8dp horizontally and 4dp vertically; from API 17 it is set as start and end
        // so it follows the layout direction.
        if (Build.VERSION.SDK_INT >= 17) {
            tv.setPaddingRelative(2 * padding4, padding4, 2 * padding4, padding4);
        } else {
            tv.setPadding(2 * padding4, padding4, 2 * padding4, padding4);
        }
        Drawable pill = ImageUtils.getColoredDrawable(getContext(), R.drawable.pill_stroke, getContext().getResources().getColor(R.color.grey_500));

        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setCategoryName to have been called before any tap. The full title is
                // written even when the chip shows the short title.
                mCategoryName.setText(suggestion.title);
                mCategoryName.setSelection(mCategoryName.getText().length());
                if (mListener != null) {
                    mListener.onSuggestionClicked(suggestion);
                }
            }
        });

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            frameLayout.setBackground(pill);
        } else {
            frameLayout.setBackgroundDrawable(pill);
        }

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, padding4, 2 * padding4, padding4);
        return frameLayout;
    }

    public void setCategoryName(AppCompatEditText name) {
        mCategoryName = name;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setSuggestions(CategoriesSuggestions suggestions) {
        mSuggestions = suggestions;
    }
}
