/*
 * Shows a dialog for sharing an episode link, optionally starting at a chosen time. newInstance
 * packs the episode id, titles, share URL and playback position into arguments, and onCreate reads
 * them back. onCreateDialog inflates the layout, binds views and calls afterViews, which prepares
 * the time input and builds the grid of share targets. Up to seven picked apps fill two fixed
 * rows, and any further apps go into rows of four inside a collapsible container that showMoreLess
 * toggles. Each button ends in share or copyToClipboard, which add the chosen time as a t
 * parameter and dismiss the dialog.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.ui.customviews.InputTimeView;
import fm.player.ui.customviews.ShareViaAppItem;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.themes.views.TextViewTintAccentColor;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.ui.utils.UrlUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;
import fm.player.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareEpisodeAtSpecificTimeDialogFragment extends DialogFragment {

    /**
     * Also passed to the analytics call as the source of the share.
     */
    private static final String TAG = "ShareEpisodeAtSpecificTimeDialogFragment";

    /**
     * Argument keys written by newInstance and read back by parseArguments.
     */
    private static final String ARG_CURRENT_TIME_SECONDS = "ARG_CURRENT_TIME_SECONDS";
    private static final String ARG_EPISODE_ID = "ARG_EPISODE_ID";
    private static final String ARG_EPISODE_TITLE = "ARG_EPISODE_TITLE";
    private static final String ARG_EPISODE_SHARE_URL = "ARG_EPISODE_SHARE_URL";
    private static final String ARG_SERIES_TITLE = "ARG_SERIES_TITLE";

    /**
     * Filled by the generated view binder inside onCreateDialog; these are null before binding.
     */
    @Bind({R.id.start_label}) TextView mStartLabel;
    @Bind({R.id.start_input}) InputTimeView mStartInput;
    @Bind({R.id.start_at_checkbox}) CheckBox mShareTimeCheckbox;

    @Bind({R.id.row_1}) LinearLayout mShareOptionsRow1;
    @Bind({R.id.row_2}) LinearLayout mShareOptionsRow2;

    @Bind({R.id.show_more_less}) TextViewTintAccentColor mShowMoreLess;
    @Bind({R.id.more_container}) LinearLayout mMoreContainer;

    /**
     * Swapped into mShowMoreLess by showMoreLess to match the container's visibility.
     */
    @BindString(R.string.share_show_more_options) String tShowMore;
    @BindString(R.string.share_show_less_options) String tShowLess;

    private String mEpisodeId;
    private String mEpisodeTitle;
    private String mShareUrl;
    private String mSeriesTitle;
    /**
     * Playback position in seconds; -1 when the argument is missing, and only values above zero
     * prefill the time input.
     */
    private int mCurrentTimeSeconds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments every field keeps its default, so the title and URL are null and the
        // time is 0, which leaves the checkbox unchecked.
        if (arguments != null) {
            parseArguments(arguments);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // There is no parent because MaterialDialog hosts the view through customView; passing
        // true wraps it in a scroll view.
        View view = inflater.inflate(R.layout.dialog_share_episode_at_specific_time, null);
        // Binding must come before afterViews, which uses the bound fields straight away.
        ButterKnife.bind(this, view);
        builder.customView(view, true);

        afterViews();

        builder.negativeText(R.string.cancel);

        builder.title(mEpisodeTitle);

        int accentColor = ActiveTheme.getAccentColor(getContext());
        // Both the positive and the negative button text take the theme's accent colour.
        builder.positiveColor(accentColor).negativeColor(accentColor).i(accentColor);

        return builder.build();
    }

    private void afterViews() {
        // The time digits are tinted transparent when they would not be shared. They get the
        // body-text colour only when the box is checked and the field has text.
        final int colorBodyText1 = UiUtils.attributeToColor(getContext(), R.attr.themedBodyText1Color);
        final int colorTransparent = getResources().getColor(R.color.transparent);

        mStartInput.setEditTextColorFilter(colorTransparent);
        // Empty text always turns transparent. Non-empty text turns visible only while the box is
        // checked; otherwise the current tint is left as it is.
        mStartInput.setOnTextChangedListener(new InputTimeView.IOnTextChanged() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mStartInput.setEditTextColorFilter(colorTransparent);
                } else {
                    if (mShareTimeCheckbox.isChecked()) {
                        mStartInput.setEditTextColorFilter(colorBodyText1);
                    }
                }
            }
        });

        // Checking the box reveals the time only if the input already holds text; unchecking
        // always hides it.
        mShareTimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !mStartInput.isEmpty()) {
                    mStartInput.setEditTextColorFilter(colorBodyText1);
                } else {
                    mStartInput.setEditTextColorFilter(colorTransparent);
                }
            }
        });

        // The checkbox listener is attached above, so checking the box here immediately applies
        // the matching tint. For example, 125 seconds prefills the input and checks the box.
        if (mCurrentTimeSeconds > 0) {
            mStartInput.setTextSeconds(mCurrentTimeSeconds);
            mShareTimeCheckbox.setChecked(true);
        } else {
            mShareTimeCheckbox.setChecked(false);
        }

        setupShareViaOptions();
    }

    /**
     * Builds the share grid. It picks up to seven apps in priority order, lays them out four to a
     * row, and then adds a copy button and a share-via button. The remaining apps go into extra
     * rows when there are too many to fit.
     */
    private void setupShareViaOptions() {
        final Context ctx = getActivity();
        final PackageManager pm = ctx.getPackageManager();
        // Every app that can take this episode's share intent, in the order ShareUtils returns
        // them.
        List<ResolveInfo> resolveInfos = ShareUtils.getAppsWhichCanHandleShareIntent(ctx, mShareUrl, mEpisodeTitle, mSeriesTitle);

        int numApps = 0;
        List<ResolveInfo> filteredResolveInfos = new ArrayList<>();
        // The package chosen last time, stored by share; it gets the first slot when it is still
        // installed.
        String lastSharingApp  = PrefUtils.getLastSharingApp(getContext());

        if (lastSharingApp != null) {
            for (final ResolveInfo app : resolveInfos) {
                if (app.activityInfo.packageName.equals(lastSharingApp)) {
                    filteredResolveInfos.add(app);
                    break;
                }
            }
        }

        // Each fixed package is looked up in turn, and the loop stops at its first match. The
        // contains check keeps the last-used app from being added twice when it matches.
        for (final ResolveInfo app : resolveInfos) {
            if (app.activityInfo.packageName.equals("com.facebook.katana")) {
                if(!filteredResolveInfos.contains(app)) {
                    filteredResolveInfos.add(app);
                }
                break;
            }
        }

        for (final ResolveInfo app : resolveInfos) {
            if ((app.activityInfo.packageName.equals("com.twitter.android") && app.loadLabel(pm).toString().toLowerCase().contains("tweet"))) {
                if(!filteredResolveInfos.contains(app)) {
                    filteredResolveInfos.add(app);
                }
                break;
            }
        }

        for (final ResolveInfo app : resolveInfos) {
            if (app.activityInfo.packageName.equals("com.vkontakte.android")) {
                if(!filteredResolveInfos.contains(app)) {
                    filteredResolveInfos.add(app);
                }
                break;
            }
        }

        for (final ResolveInfo app : resolveInfos) {
            if (app.activityInfo.packageName.equals("com.whatsapp")) {
                if(!filteredResolveInfos.contains(app)) {
                    filteredResolveInfos.add(app);
                }
                break;
            }
        }

        for (final ResolveInfo app : resolveInfos) {
            if (app.activityInfo.packageName.equals("com.google.android.gm")) {
                if(!filteredResolveInfos.contains(app)) {
                    filteredResolveInfos.add(app);
                }
                break;
            }
        }

        for (final ResolveInfo app : resolveInfos) {
            if (app.activityInfo.packageName.equals("com.google.android.apps.inbox")) {
                if(!filteredResolveInfos.contains(app)) {
                    filteredResolveInfos.add(app);
                }
                break;
            }
        }

        // These candidates are added only while fewer than seven are picked. A distinct last-used
        // app plus all six unconditional matches already reaches seven and skips every one of
        // them.
        if (filteredResolveInfos.size() < 7) {
            for (final ResolveInfo app : resolveInfos) {
                if (app.activityInfo.packageName.equals("com.google.android.apps.plus")) {
                    if (!filteredResolveInfos.contains(app)) {
                        filteredResolveInfos.add(app);
                    }
                    break;
                }
            }
        }

        if (filteredResolveInfos.size() < 7) {
            for (final ResolveInfo app : resolveInfos) {
                if (app.activityInfo.packageName.equals("com.reddit")) {
                    if (!filteredResolveInfos.contains(app)) {
                        filteredResolveInfos.add(app);
                    }
                    break;
                }
            }
        }

        if (filteredResolveInfos.size() < 7) {
            for (final ResolveInfo app : resolveInfos) {
                if (app.activityInfo.packageName.equals("com.facebook.orca")) {
                    if (!filteredResolveInfos.contains(app)) {
                        filteredResolveInfos.add(app);
                    }
                    break;
                }
            }
        }

        if (filteredResolveInfos.size() < 7) {
            for (final ResolveInfo app : resolveInfos) {
                if (app.activityInfo.packageName.equals("com.snapchat.android")) {
                    if (!filteredResolveInfos.contains(app)) {
                        filteredResolveInfos.add(app);
                    }
                    break;
                }
            }
        }

        if (filteredResolveInfos.size() < 7) {
            for (final ResolveInfo app : resolveInfos) {
                if (app.activityInfo.packageName.equals("com.skype.raider")) {
                    if (!filteredResolveInfos.contains(app)) {
                        filteredResolveInfos.add(app);
                    }
                    break;
                }
            }
        }

        if (filteredResolveInfos.size() < 7) {
            for (final ResolveInfo app : resolveInfos) {
                if (app.activityInfo.packageName.equals("com.Slack")) {
                    if (!filteredResolveInfos.contains(app)) {
                        filteredResolveInfos.add(app);
                    }
                    break;
                }
            }
        }

        if (filteredResolveInfos.size() < 7) {
            for (final ResolveInfo app : resolveInfos) {
                if (app.activityInfo.packageName.equals("com.linkedin.android")) {
                    if (!filteredResolveInfos.contains(app)) {
                        filteredResolveInfos.add(app);
                    }
                    break;
                }
            }
        }

        // Tops up the picks with the remaining apps in resolver order until seven are chosen or
        // the list runs out.
        if (filteredResolveInfos.size() < 7) {
            for (final ResolveInfo app : resolveInfos) {
                if (!filteredResolveInfos.contains(app)) {
                    if (!filteredResolveInfos.contains(app)) {
                        filteredResolveInfos.add(app);
                    }

                    if (filteredResolveInfos.size() >= 7) {
                        break;
                    }
                }
            }
        }

        // The first four picks go into row 1 and the rest into row 2. With seven picks, row 1 gets
        // four and row 2 gets three, and the copy button then completes row 2.
        for(final ResolveInfo resolveInfo : filteredResolveInfos) {
            numApps++;

            ShareViaAppItem x = new ShareViaAppItem(ctx, resolveInfo.loadLabel(pm).toString(), resolveInfo.loadIcon(pm));
            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(resolveInfo);
                }
            });

            if (numApps <= 4) {
                mShareOptionsRow1.addView(x);
            } else {
                mShareOptionsRow2.addView(x);
            }
        }

        int colorBodyText1 = UiUtils.attributeToColor(ctx, R.attr.themedBodyText1Color);

        // The copy icon takes the body-text colour, and the button always goes into row 2 after
        // the picked apps.
        Drawable copyIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_content_copy_white_32dp, null);
        copyIcon = ImageUtils.getColoredDrawable(copyIcon, colorBodyText1);
        ShareViaAppItem copyButton = new ShareViaAppItem(ctx, getResources().getString(R.string.links_dialog_copy_button_title), copyIcon);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard();
            }
        });
        mShareOptionsRow2.addView(copyButton);


        // The share-via button passes null to share, which opens the general share path instead of
        // a specific app.
        Drawable dots = VectorDrawableCompat.create(getResources(), R.drawable.ic_share_white_32dp, null);
        dots = ImageUtils.getColoredDrawable(dots, colorBodyText1);
        ShareViaAppItem dotsButton = new ShareViaAppItem(ctx, getResources().getString(R.string.share_via), dots);
        dotsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(null);
            }
        });

        // When there are at most seven apps, none are left over: the extra container and its
        // toggle are hidden, and share-via joins row 2. For example, 7 apps gives 6 < 7, while 8
        // apps gives 7, which takes the else branch.
        if (resolveInfos.size() - 1 < 7) {
            mShowMoreLess.setVisibility(View.GONE);
            mMoreContainer.setVisibility(View.GONE);
            mShareOptionsRow2.addView(dotsButton);
        } else {
            // Apps that were not picked are laid out four per row inside mMoreContainer. remaining
            // counts down on every resolver entry, picked or not, so the step that brings it to
            // zero appends the share-via button.
            LinearLayout row = null;
            int remaining = resolveInfos.size();
            int rowCount = 0;
            int column = 0;
            for (final ResolveInfo resolveInfo : resolveInfos) {
                // After four items the column resets, so the next added app starts a new row.
                if (column >= 4) {
                    column = 0;
                }

                if (!(filteredResolveInfos.contains(resolveInfo))) {

                    // skip docs
                    if ("com.google.android.apps.docs".equals(resolveInfo.activityInfo.packageName)) {
                        remaining--;
                        continue;
                    }

                    if (column == 0) {
                        row = createRow();
                    }

                    if (row == null) {
                        return;
                    }

                    // column is incremented before the check below, so it runs from 1 to 4 and
                    // rowCount holds how many items the current row has.
                    column++;

                    ShareViaAppItem x = new ShareViaAppItem(ctx, resolveInfo.loadLabel(pm).toString(), resolveInfo.loadIcon(pm));
                    x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            share(resolveInfo);
                        }
                    });

                    if (column <= 4) {
                        row.addView(x);
                        rowCount = column;
                    }
                    remaining--;
                } else {
                    remaining--;
                }

                // At the last entry, share-via goes on a new row if the current one is full, and
                // empty items pad the row to four cells. For example, two apps plus share-via
                // makes three, so one blank item is added.
                if (remaining == 0) {
                    if (rowCount == 4) {
                        row = createRow();
                        rowCount = 0;
                    }

                    if (row != null) {
                        row.addView(dotsButton);
                        rowCount++;
                    }

                    // check if row is complete
                    if (rowCount < 4) {
                        for (int i = 0; i < 4 - rowCount; i++) {
                            ShareViaAppItem empty = new ShareViaAppItem(ctx, "", null);
                            if (row != null) {
                                row.addView(empty);
                            }
                        }
                    }

                    // The final row's bottom margin is set to zero so no 8dp gap follows the grid.
                    LinearLayout.LayoutParams p = ((LinearLayout.LayoutParams) row.getLayoutParams());
                    p.bottomMargin = 0;
                    row.setLayoutParams(p);
                }
            }
        }
    }

    /**
     * Used by every app button and by share-via. When the box is checked and the input parses to
     * seconds, they are added to the URL as the t parameter through UrlUtils. analytics is logged,
     * and then the share is handed to the chosen app or to the general share path.
     */
    private void share(ResolveInfo resolveInfo) {
        Integer seconds = mStartInput.getSeconds();
        if (mShareTimeCheckbox.isChecked() && seconds != null) {
            mShareUrl = UrlUtils.appendParamToUrl(mShareUrl, "t", seconds);
        }

        AnalyticsUtils.shareEpisode(getActivity(), mEpisodeId, mEpisodeTitle, TAG, false);

        if (resolveInfo != null) {

            // The package is remembered so the next dialog places it first.
            PrefUtils.setLastSharingApp(getContext(), resolveInfo.activityInfo.packageName);

            ShareUtils.shareEpisodeVia(getActivity(), mShareUrl, mEpisodeTitle, mSeriesTitle, resolveInfo);
        } else {
            ShareUtils.shareEpisode(getActivity(), mShareUrl, mEpisodeTitle, mSeriesTitle);
        }

        // The dialog closes after the hand-off whichever path ran.
        dismiss();
    }

    /**
     * Adds the time parameter under the same rule as share. It then fills the subject and body
     * templates with the titles and link, and puts the body on the clipboard with the subject as
     * the clip label.
     */
    private void copyToClipboard() {
        Integer seconds = mStartInput.getSeconds();
        if (mShareTimeCheckbox.isChecked() && seconds != null) {
            mShareUrl = UrlUtils.appendParamToUrl(mShareUrl, "t", seconds);
        }

        String mailSubject = Phrase.from(getContext(), R.string.share_episode_subject)
                .put("episode_title", mEpisodeTitle)
                .format().toString();

        String mailText = Phrase.from(getContext(), R.string.share_episode_text)
                .put("episode_title", mEpisodeTitle)
                .put("series_title", mSeriesTitle)
                .put("episode_link", mShareUrl)
                .format().toString();

        ClipboardManager clipboard = (ClipboardManager)
                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(mailSubject, mailText);
        // A short toast confirms the copy before the dialog closes.
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.alert_link_copied),
                Toast.LENGTH_SHORT).show();

        dismiss();
    }

    /**
     * Each row is appended to mMoreContainer at full width with an 8dp bottom margin.
     * setupShareViaOptions clears that margin on the last row.
     */
    private LinearLayout createRow() {
        LinearLayout rowLin = new LinearLayout(getContext());
        mMoreContainer.addView(rowLin);

        LinearLayout.LayoutParams rowLinParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowLinParam.bottomMargin = UiUtils.dpToPx(getContext(), 8);
        rowLin.setLayoutParams(rowLinParam);

        return rowLin;
    }

    /**
     * Toggles the extra-apps container and switches the label to the opposite action.
     */
    @OnClick(R.id.show_more_less)
    void showMoreLess() {
        if (mMoreContainer.getVisibility() == View.VISIBLE) {
            mMoreContainer.setVisibility(View.GONE);
            mShowMoreLess.setText(tShowMore);
        } else {
            mMoreContainer.setVisibility(View.VISIBLE);
            mShowMoreLess.setText(tShowLess);
        }
    }

    /**
     * Missing string arguments become null, and a missing time becomes -1.
     */
    private void parseArguments(Bundle args) {
        mEpisodeId = args.getString(ARG_EPISODE_ID, null);
        mEpisodeTitle = args.getString(ARG_EPISODE_TITLE, null);
        mShareUrl = args.getString(ARG_EPISODE_SHARE_URL, null);
        mSeriesTitle = args.getString(ARG_SERIES_TITLE, null);
        mCurrentTimeSeconds = args.getInt(ARG_CURRENT_TIME_SECONDS, -1);
    }

    /**
     * Passes all values through the arguments bundle rather than constructor fields, so Android
     * can restore them when it recreates the fragment, and onCreate then reads them back.
     */
    public static ShareEpisodeAtSpecificTimeDialogFragment newInstance(String episodeId, String episodeTitle, String episodeShareUrl, String seriesTitle, int currentTimeSeconds) {
        ShareEpisodeAtSpecificTimeDialogFragment dialogFragment = new ShareEpisodeAtSpecificTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EPISODE_ID, episodeId);
        args.putString(ARG_EPISODE_TITLE, episodeTitle);
        args.putString(ARG_EPISODE_SHARE_URL, episodeShareUrl);
        args.putString(ARG_SERIES_TITLE, seriesTitle);
        args.putInt(ARG_CURRENT_TIME_SECONDS, currentTimeSeconds);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }
}
