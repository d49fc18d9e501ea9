/*
 * Shows a series' about section: an HTML description, a wrapping row of clickable tag pills parsed
 * from a JSON tag array, and a large artwork image. Every constructor inflates the layout into
 * this frame and binds the three view fields, so setData works once construction is done. Each
 * setData call rewrites the description and image. It rebuilds the pills only when the JSON yields
 * at least one tag. Tapping a pill starts SearchActivity with that tag's text.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.catalogue2.search.SearchActivity;
import fm.player.data.io.models.Tag;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.MovementCheck;

import java.util.ArrayList;

public class SeriesDetailAboutView extends FrameLayout {

    @Bind(R.id.description)
    TextView mDescription;

    @Bind(R.id.series_image_big)
    ImageViewTextPlaceholder mSeriesImageBig;

    @Bind(R.id.tags)
    com.wefika.flowlayout.FlowLayout mTags;

    /**
     * This one listener is shared by every pill and casts the clicked view to TextView, so it must
     * only be attached to TextViews.
     */
    private View.OnClickListener mTagOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String tag = ((TextView)v).getText().toString();
            //open search by tag
            Intent i = new Intent(getContext(), SearchActivity.class);
            // The tag title reaches SearchActivity as the intent's data URI, not as an extra.
            i.setData(Uri.parse(tag));
            getContext().startActivity(i);
        }
    };

    public SeriesDetailAboutView(Context context) {
        super(context);

        init();
    }

    public SeriesDetailAboutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SeriesDetailAboutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Inflating with this as root attaches the layout's children directly to this FrameLayout;
     * binding then looks up the annotated fields inside that view.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View inflatedView = inflater.inflate(R.layout.view_series_detail_about,
                this);

        ButterKnife.bind(this, inflatedView);
    }

    public void setData(String description, String tags, int accentColor, String bigImage, String smallImage, String title, String author) {
        mDescription.setMovementMethod(MovementCheck.getInstance());
        // A null or empty description clears the text instead of leaving old content; HTML links
        // become clickable through the movement method set above.
        mDescription.setText(!TextUtils.isEmpty(description) ? Html.fromHtml(description) : null);
        mDescription.setLinkTextColor(ActiveTheme.getBodyText1Color(getContext()));

        mDescription.setVisibility(View.VISIBLE);
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Null or empty tags skip this block, so pills from an earlier call stay visible.
        // removeAllViews runs only when parsing yields tags.
        if (!TextUtils.isEmpty(tags)) {
            // Gson maps the JSON array to Tag objects; malformed JSON throws rather than returning
            // null.
            ArrayList<Tag> tagsList = new Gson().fromJson(tags, new TypeToken<ArrayList<Tag>>(){}.getType());
            if (tagsList != null && tagsList.size() > 0) {
                mTags.removeAllViews();
                int spacing = UiUtils.dpToPx(getContext(), 8);
                int topBottomPadding = UiUtils.dpToPx(getContext(), 6);
                // Horizontal padding is twice the vertical, e.g. 6 dp gives 12 dp, leaving room at
                // the rounded pill ends.
                int leftRightRadius = topBottomPadding * 2;

                TypedValue outValue = new TypedValue();
                // Resolves the theme's press highlight so each tag's text shows touch feedback
                // above the coloured pill behind it.
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

                for (Tag tag : tagsList) {
                    FrameLayout container = new FrameLayout(getContext());
                    final TextView tagView = new TextView(getContext());
                    tagView.setTextColor(getResources().getColor(R.color.white));
                    tagView.setGravity(Gravity.CENTER);
                    tagView.setBackgroundResource(outValue.resourceId);
                    // The accent-tinted pill goes on the container. setBackground exists only from
                    // API 16, and the padding is identical in both branches.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        container.setBackground(ImageUtils.getColoredDrawable(getContext(), R.drawable.pill, accentColor));
                        tagView.setPadding(leftRightRadius, topBottomPadding, leftRightRadius, topBottomPadding);
                    } else {
                        container.setBackgroundDrawable(ImageUtils.getColoredDrawable(getContext(), R.drawable.pill, accentColor));
                        tagView.setPadding(leftRightRadius, topBottomPadding, leftRightRadius, topBottomPadding);
                    }
                    tagView.setText(tag.title);
                    tagView.setOnClickListener(mTagOnClickListener);
                    com.wefika.flowlayout.FlowLayout.LayoutParams tagParams = new com.wefika.flowlayout.FlowLayout.LayoutParams(com.wefika.flowlayout.FlowLayout.LayoutParams.WRAP_CONTENT, com.wefika.flowlayout.FlowLayout.LayoutParams.WRAP_CONTENT);
                    // Right and bottom margins space pills within a row and between wrapped rows.
                    // From API 17 the end margin is also set, for right-to-left layouts.
                    tagParams.setMargins(0, 0, spacing, spacing);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        tagParams.setMarginEnd(spacing);
                    }
                    container.addView(tagView);
                    mTags.addView(container, tagParams);
                }
            }
        }

        // The image loads on every call, whether or not there are tags; the fetcher gets both
        // image URLs plus the title and author.
        ImageFetcher.getInstance(getContext()).loadBigImage(bigImage, smallImage, title, author, mSeriesImageBig);
    }

}
