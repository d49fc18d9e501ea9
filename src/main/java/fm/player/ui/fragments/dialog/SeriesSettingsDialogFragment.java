/*
 * Shows a dialog for one series where the user picks which of their managed channels (categories)
 * hold it, creates new categories, and sees the series' playback and download settings. Three
 * cursor loaders started in onResume deliver the channel list, the channels already holding the
 * series, and the series settings. Each channel result runs initManagedChannelsSubscribedStatus,
 * which merges it with pending user choices and rebuilds the pills. Taps only change Channel flags
 * and two pending id lists, which are written through SeriesUtils when the fragment pauses.
 * EventBus events keep the settings view current while it is open.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wefika.flowlayout.FlowLayout;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.channels.CategoriesSuggestions;
import fm.player.channels.CategoriesSuggestionsAdapter;
import fm.player.channels.ChannelUiUtils;
import fm.player.channels.UpdateChannelTask;
import fm.player.data.common.ChannelCursorLoaderHelper;
import fm.player.data.common.ChannelUtils;
import fm.player.data.common.SeriesCursorLoaderHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.customviews.SeriesDetailSettingsView;
import fm.player.ui.customviews.TextViewRobotoRegular;
import fm.player.ui.settings.connection.ChannelSettingsActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.KeyboardUtil;
import fm.player.ui.utils.SeriesUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import com.squareup.phrase.Phrase;
import fm.player.utils.StringUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Must be built through newInstance, because onCreate reads getArguments without a null check.
 */
public class SeriesSettingsDialogFragment extends DialogFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids dispatched in onCreateLoader and onLoadFinished. They must stay distinct within
     * this fragment's LoaderManager.
     */
    private static final int LOADER_MANAGED_CHANNELS = 1;
    private static final int LOADER_MANAGED_SUBSCRIBED_CHANNELS = 2;
    private static final int LOADER_SERIES_SETTINGS = 3;

    private static final String TAG = "SeriesSettingsDialogFragment";

    private static final String ARG_SERIES_ID = "ARG_SERIES_ID";
    private static final String ARG_SERIES_TITLE = "ARG_SERIES_TITLE";
    private static final String ARG_DISPLAYED_AFTER_SUBSCRIBE = "ARG_DISPLAYED_AFTER_SUBSCRIBE";
    private static final String ARG_PARENT_CATEGORY_TITLE = "ARG_PARENT_CATEGORY_TITLE";

    /**
     * Assigned by ButterKnife.bind in onCreateDialog, so no bound field may be touched before the
     * dialog is created.
     */
    @Bind(R.id.series_settings) SeriesDetailSettingsView mSettingsView;
    @Bind(R.id.categories) ViewGroup mCategories;
    @Bind(R.id.always_show_when_subscribe) AppCompatCheckBox mAlwaysShowCheckbox;
    @Bind(R.id.settings_container) View mSettingsContainer;

    @Bind(R.id.subscribed_status) TextView mSubscribedStatus;
    @Bind(R.id.subscribed_status_categories) TextView mSubscribedStatusCategories;
    @Bind(R.id.subscribed_status_description) TextView mSubscribedStatusDescription;
    @Bind(R.id.categories_container) View mCategoriesContainer;

    @Bind(R.id.new_category_container) View mNewCategoryContainer;
    @Bind(R.id.new_category_name) AppCompatEditText mNewCategoryName;
    @Bind(R.id.new_category_public) AppCompatCheckBox mNewCategoryPublic;
    @Bind(R.id.new_category_name_suggestions_flow) FlowLayout mNewCategoryNameSuggestionsFlow;

    @Bind(R.id.action_button_positive) TextView mActionPositive;

    /**
     * Every managed channel, with the general one placed last after loading. In this class the
     * list object is only cleared and refilled, never reassigned, and it is handed to mSuggestions
     * in onCreate.
     */
    private ArrayList<Channel> mManagedChannels = new ArrayList<>();
    /**
     * Ids of channels that held the series when the subscriptions loader delivered.
     * updateSubscribedStatus uses it to decide whether the pills start expanded.
     */
    private ArrayList<String> mInitiallySubscribedIds = new ArrayList<>();
    /**
     * Pending changes applied in onPause. subscribe and unsubscribe keep the two lists disjoint,
     * with no duplicate ids.
     */
    private ArrayList<String> mUnsubscribeAfterCloseChannelIds = new ArrayList<>();
    private ArrayList<String> mSubscribeAfterCloseChannelIds = new ArrayList<>();
    /**
     * Ids unsubscribed by the last toggleSubscribe, restored by the next one. Any pill tap clears
     * it.
     */
    private ArrayList<String> mSubscribeToggleCache = new ArrayList<>();

    private String mSeriesId;
    private String mSeriesTitle;
    private String mParentCategoryTitle;
    private int mDownloadOrder;
    private int mDownloadLimit;
    private boolean mNewEpisodesNotification;
    private int mRank;
    /**
     * Set after the first pill tap. Until then subscribeUserAction may drop the general channel
     * when it is the only one subscribed.
     */
    private boolean mFirstSubscribeExecuted;

    /**
     * True while the create-category form replaces the settings. It decides what the positive
     * button, negative button and keyboard Done action do.
     */
    private boolean mIsCreateCategory;
    private boolean mCategoriesExpanded;

    private boolean mDisplayedAfterSubscribe;
    /**
     * Limits automatic preselection to one per dialog, although
     * initManagedChannelsSubscribedStatus runs after every loader result.
     */
    private boolean mPreselectionDone;

    /**
     * Series tags are passed to mSuggestions only on the first settings cursor that has a row.
     */
    private boolean mSuggestionsFromTagsSet;

    private CategoriesSuggestions mSuggestions = new CategoriesSuggestions();
    private CategoriesSuggestionsAdapter mSuggestionsAdapter;

    /**
     * Called after each filter pass started from the name field's TextWatcher. It redraws the
     * suggestion pills to match the typed text.
     */
    Filter.FilterListener mFilterListener = new Filter.FilterListener() {
        @Override
        public void onFilterComplete(int count) {
            updateSuggestions();
        }
    };

    /**
     * Receives the result of the UpdateChannelTask started by createCategory.
     */
    UpdateChannelTask.UpdateChannelListener mUpdateChannelListener = new UpdateChannelTask.UpdateChannelListener() {
        @Override
        public void onSuccess(Channel channel) {
            // The id is recorded before subscribeUserAction because the returned channel is a new
            // object outside mManagedChannels. The pending list is what marks the channel
            // subscribed when the reloaded list passes through
            // initManagedChannelsSubscribedStatus. subscribe itself adds nothing further, since
            // the id is already present.
            mSubscribeAfterCloseChannelIds.add(channel.id);
            subscribeUserAction(new Channel(channel.id, channel.title, true));
            // The channel loader was destroyed after its first delivery, so initLoader starts a
            // fresh query that now includes the new channel.
            getLoaderManager().initLoader(LOADER_MANAGED_CHANNELS, null, SeriesSettingsDialogFragment.this);
            if (mIsCreateCategory) {
                showCreateCategory(false);
                // The form is closed and cleared only if it was open. Featured suggestion pills
                // create categories without opening it.
                mNewCategoryName.setText(null);
            }
        }

        @Override
        public void onError(int code) {
            // An HTTP 403 is shown on the name field as "title taken". Every other code shows a
            // generic error.
            if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                mNewCategoryName.setError(getString(R.string.subscribe_category_title_taken));
            } else {
                mNewCategoryName.setError(getString(R.string.common_error));
            }
        }

        @Override
        public void onFinished() {
        }
    };

    /**
     * Called once cached category suggestions have loaded; the load is started from the settings
     * branch of onLoadFinished.
     */
    private CategoriesSuggestions.Listener mListener = new CategoriesSuggestions.Listener() {
        @Override
        public void onUpdate() {
            updateSuggestions();
        }
    };

    public SeriesSettingsDialogFragment() {}

    /**
     * Scans all channels and returns the last one that ChannelUtils treats as general. Returns
     * null when there is none or the list is empty.
     */
    @Nullable
    private Channel getGeneralChannel() {
        Channel generalChannel = null;
        for (Channel channel : mManagedChannels) {
            if (ChannelUtils.isGeneralChannel(channel, getContext())) {
                generalChannel = channel;
            }
        }

        return generalChannel;
    }

    /**
     * Counts the in-memory isSubscribed flags, not the pending lists. The result is 0 before
     * channels load.
     */
    private int getSubscribedCount() {
        int subscribedCount = 0;
        for (Channel channel : mManagedChannels) {
            if (channel.isSubscribed) {
                subscribedCount += 1;
            }
        }
        return subscribedCount;
    }

    /**
     * Runs once in onCreateDialog, after binding. setChecked fires the bound checked-change
     * listener, so this also writes the current value back to Settings. INVISIBLE, rather than
     * GONE, keeps the checkbox's space when the dialog was opened from somewhere other than a
     * subscribe action.
     */
    private void init() {
        mAlwaysShowCheckbox.setChecked(Settings.getInstance(getContext()).isShowSeriesSettingsDialog());
        mAlwaysShowCheckbox.setVisibility(mDisplayedAfterSubscribe ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Recomputes every channel's flag, reorders the list and rebuilds the pills. It runs after
     * each channel loader result and after the first tags arrive, so later calls must not undo
     * earlier user input. Initial subscriptions are applied first, then pending user choices on
     * top. A tap made before a reload therefore survives it.
     */
    private void initManagedChannelsSubscribedStatus() {
        for (String channelId : mInitiallySubscribedIds) {
            for (Channel channel : mManagedChannels) {
                if (channel.id.equals(channelId)) {
                    channel.isSubscribed = true;
                }
            }
        }

        // A pending subscribe marks a channel even if it did not hold the series. A pending
        // unsubscribe clears it even if it did.
        for (Channel channel : mManagedChannels) {
            if (mSubscribeAfterCloseChannelIds.contains(channel.id)) {
                channel.isSubscribed = true;
            } else if (mUnsubscribeAfterCloseChannelIds.contains(channel.id)) {
                channel.isSubscribed = false;
            }
        }

        // Only when shown right after subscribing. Preselect the channel whose title or short
        // title equals the parent category title. Failing that, preselect the first channel
        // matching a series tag. Either way the general channel is unsubscribed, and at most one
        // channel is preselected, only once for this dialog.
        if (mDisplayedAfterSubscribe && !mPreselectionDone) {
            // subscribe is used rather than subscribeUserAction, so mFirstSubscribeExecuted stays
            // false. If neither search matches, mPreselectionDone stays false and a later call
            // tries again, for example once tags arrive with the settings cursor.
            boolean preselected = false;
            if (!TextUtils.isEmpty(mParentCategoryTitle)) {
                for (Channel channel : mManagedChannels) {
                    if (mParentCategoryTitle.equals(channel.title) || mParentCategoryTitle.equals(channel.shortTitle)) {
                        preselected = true;
                        mPreselectionDone = true;
                        Alog.v(TAG, "initManagedChannelsSubscribedStatus: preslect: " + channel.shortTitle());
                        subscribe(channel);
                        if (getGeneralChannel() != null) {
                            unsubscribe(getGeneralChannel());
                        }
                        break;
                    }
                }
            }

            if (!preselected) {
                for (Channel channel : mManagedChannels) {
                    if (mSuggestions.tagsContainsChannel(channel)) {
                        mPreselectionDone = true;
                        Alog.v(TAG, "initManagedChannelsSubscribedStatus: preslect: " + channel.shortTitle());
                        subscribe(channel);
                        if (getGeneralChannel() != null) {
                            unsubscribe(getGeneralChannel());
                        }
                        break;
                    }
                }
            }
        }

        int channelsSize = mManagedChannels.size();
        // The last element is left out of the sort; after loading, that is the general channel.
        // Lists of one or two channels are not sorted. Example: B subscribed, A unsubscribed but
        // matching a series tag, C neither, general last. The order becomes B, A, C, general:
        // subscribed first, then tag matches, then short title alphabetically.
        if (channelsSize > 2) {
            // sort by is subscribed and containedInTags and alphabetical order
            Collections.sort(mManagedChannels.subList(0, channelsSize - 1), new Comparator<Channel>() {
                @Override
                public int compare(Channel lhs, Channel rhs) {
                    int comparison = Boolean.compare(rhs.isSubscribed, lhs.isSubscribed);
                    if (comparison == 0) {
                        comparison = Boolean.compare(mSuggestions.tagsContainsChannel(rhs), mSuggestions.tagsContainsChannel(lhs));
                    }
                    if (comparison == 0) {
                        comparison = lhs.shortTitle().compareTo(rhs.shortTitle());
                    }
                    return comparison;
                }
            });
        }

        // Whatever the sort did, a subscribed general channel goes to the front and an
        // unsubscribed one to the end.
        Channel generalChannel = getGeneralChannel();
        if (generalChannel != null) {
            mManagedChannels.remove(generalChannel);

            if (generalChannel.isSubscribed) {
                mManagedChannels.add(0, generalChannel);
            } else {
                mManagedChannels.add(generalChannel);
            }
        }

        setChannels(mManagedChannels);
        // Keeps the settings view's subscribed state in step with the merged flags.
        mSettingsView.setIsSubscribed(isSubscribedAtLeastOne());
    }

    /**
     * Also true before the subscriptions loader has delivered, since the list starts empty.
     */
    private boolean isInitiallyNotSubscribed() {
        return mInitiallySubscribedIds.size() == 0;
    }

    /**
     * Compares against the prime channel id stored in Settings, not ChannelUtils. Exactly one
     * initial id that equals it gives true.
     */
    private boolean isInitiallyOnlyGeneralSubscribed() {
        return mInitiallySubscribedIds.size() == 1 && mInitiallySubscribedIds.contains(Settings.getInstance(getContext()).getUserPrimeChannelId());
    }

    /**
     * True only when exactly one channel is subscribed and that channel is the general one. Zero
     * subscriptions, or general plus another, give false.
     */
    private boolean isOnlyGeneralSubscribed() {
        int subscribedCount = 0;
        boolean generalChannelSubscribed = false;

        for (Channel channel : mManagedChannels) {
            if (channel.isSubscribed) {
                subscribedCount += 1;
                if (ChannelUtils.isGeneralChannel(channel, getContext())) {
                    generalChannelSubscribed = true;
                }
            }
        }

        return subscribedCount == 1 && generalChannelSubscribed;
    }

    /**
     * Any one subscribed channel makes it true. An empty list gives false.
     */
    private boolean isSubscribedAtLeastOne() {
        boolean isSubscribed = false;
        for (Channel channel : mManagedChannels) {
            if (channel.isSubscribed) {
                isSubscribed = true;
            }
        }
        return isSubscribed;
    }

    private boolean isSubscribedInMultipleCategories() {
        return getSubscribedCount() > 1;
    }

    /**
     * The same values the settings cursor falls back to for null columns, kept until that cursor
     * arrives.
     */
    private void loadDefaultSettings() {
        mDownloadLimit = -1;
        mDownloadOrder = 0;
    }

    /**
     * Every value is stored in the argument Bundle and read back in onCreate. A null or empty
     * parentCategoryTitle skips title-based preselection.
     */
    public static SeriesSettingsDialogFragment newInstance(String seriesId, String seriesTitle, boolean displayedAfterSubscribe, String parentCategoryTitle) {
        Alog.v(TAG, "newInstance: parentCategoryTitle: " + parentCategoryTitle );
        SeriesSettingsDialogFragment fragment = new SeriesSettingsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SERIES_ID, seriesId);
        args.putString(ARG_SERIES_TITLE, seriesTitle);
        args.putBoolean(ARG_DISPLAYED_AFTER_SUBSCRIBE, displayedAfterSubscribe);
        args.putString(ARG_PARENT_CATEGORY_TITLE, parentCategoryTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds mCategories from scratch in three parts. First one pill per channel, only when
     * there are at least two; then one grey pill per featured tag suggestion; then a "new
     * category" pill. With one channel or none, the description text is left untouched. It always
     * ends with updateSubscribedStatus, so the status line follows every rebuild.
     */
    private void setChannels(ArrayList<Channel> channels) {
        mCategories.removeAllViews();

        int accentColor = ActiveTheme.getAccentColor(getContext());
        Drawable iconAddWhite = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_add_white_18dp, accentColor);
        Drawable iconDoneWhite = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_done_white_18dp, getResources().getColor(R.color.white));

        int padding = UiUtils.dpToPx(getContext(), 8);
        final int paddingSmall = UiUtils.dpToPx(getContext(), 6);
        final int paddingVerySmall = UiUtils.dpToPx(getContext(), 4);

        if (channels.size() > 1) {
            // Short titles of subscribed channels, in list order, for the collapsed
            // comma-separated description.
            final ArrayList<String> subscribedNames = new ArrayList<>();

            for (final Channel channel : channels) {
                String channelShortTitle = channel.shortTitle();
                if (channel.isSubscribed) {
                    subscribedNames.add(channelShortTitle);
                }

                final Drawable backBold = ImageUtils.getColoredDrawable(getContext(), R.drawable.pill_stroke_bold, accentColor);
                final Drawable backStroke = ImageUtils.getColoredDrawable(getContext(), R.drawable.pill_stroke, accentColor);
                final Drawable backSelected = ImageUtils.getColoredDrawable(getContext(), R.drawable.pill, accentColor);

                // Each pill stacks two labels with the same text. The bold one starts invisible
                // and gets the same background update.
                final FrameLayout pillContainer = new FrameLayout(getContext());

                final TextViewRobotoRegular pillLabel = new TextViewRobotoRegular(getContext());
                final TextViewRobotoRegular pillLabelBold = new TextViewRobotoRegular(getContext());
                pillLabelBold.setTypeface(null, Typeface.BOLD);
                pillLabelBold.setVisibility(View.INVISIBLE);
                pillContainer.addView(pillLabel);
                pillContainer.addView(pillLabelBold);

                pillContainer.setMinimumWidth(padding * 6);
                ChannelUiUtils.setupPill(getContext(), pillLabel, channelShortTitle);
                ChannelUiUtils.setupPill(getContext(), pillLabelBold, channelShortTitle);
                pillContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // wasSelected is true when the pill was not selected, so the tap
                        // subscribes; otherwise it unsubscribes. Clearing the toggle cache means
                        // the next restoring toggleSubscribe falls back to the general channel.
                        // The whole set is then rebuilt from mManagedChannels without re-sorting.
                        boolean wasSelected = !pillContainer.isSelected();
                        if (wasSelected) {
                            subscribeUserAction(channel);
                        } else {
                            unsubscribe(channel);
                        }
                        mSubscribeToggleCache.clear();
                        mFirstSubscribeExecuted = true;

                        updateSubscribedStatus();
                        setChannels(mManagedChannels);
                    }
                });
                // Long-press opens the channel's settings screen, for every channel except the
                // general one.
                if (!ChannelUtils.isGeneralChannel(channel, getContext())) {
                    pillContainer.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            getContext().startActivity(
                                    ChannelSettingsActivity.newIntent(getContext(), channel.title, null, channel.id));
                            return true;
                        }
                    });
                }
                // The selection state drives both the pill background and the branch taken by the
                // click handler above.
                pillContainer.setSelected(channel.isSubscribed);

                boolean containedInTags = mSuggestions.tagsContainsChannel(channel);

                // A channel that matches a series tag but is not yet subscribed gets a bold label
                // and the bold stroke background.
                if (containedInTags && !channel.isSubscribed) {
                    pillLabel.setTypeface(null, Typeface.BOLD);
                } else {
                    pillLabel.setTypeface(null, Typeface.NORMAL);
                }

                ChannelUiUtils.updatePillBackground(getContext(), pillLabel, containedInTags ? backBold : backStroke, backSelected, iconAddWhite, iconDoneWhite, pillContainer);
                ChannelUiUtils.updatePillBackground(getContext(), pillLabelBold, containedInTags ? backBold : backStroke, backSelected, iconAddWhite, iconDoneWhite, pillContainer);

                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins in dp: top 6, right 4 + 4 = 8, bottom 4. The same spacing is used for
                // every pill below.
                params.setMargins(0, paddingSmall, paddingVerySmall + paddingVerySmall, paddingVerySmall);

                mCategories.addView(pillContainer, params);
            }

            String arrayToCommaSeparetedString = StringUtils.arrayToCommaSeparetedString(subscribedNames);
            mSubscribedStatusDescription.setText(arrayToCommaSeparetedString);
        }

        // add suggestions
        for (final CategoriesSuggestions.Suggestion suggestion : mSuggestions.getFeaturedTagsSuggestions()) {
            // Tapping a featured suggestion creates it at once as a non-public category, without
            // opening the form.
            FrameLayout pillContainer = new FrameLayout(getContext());

            TextViewRobotoRegular pillLabel = new TextViewRobotoRegular(getContext());
            pillContainer.addView(pillLabel);

            pillContainer.setMinimumWidth(padding * 6);
            ChannelUiUtils.setupPill(getContext(), pillLabel, suggestion.shortTitle());

            Drawable backNormal = ImageUtils.getColoredDrawable(getContext(), R.drawable.pill_stroke, getResources().getColor(R.color.grey_500));

            pillContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createCategory(suggestion, false);
                }
            });

            // setBackground exists from API 16. Older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pillContainer.setBackground(backNormal);
            } else {
                pillContainer.setBackgroundDrawable(backNormal);
            }

            Drawable icon = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_add_white_18dp, getResources().getColor(R.color.grey_500));
            // On API 17 and up, relative drawables keep the plus icon on the end side in
            // right-to-left layouts too.
            if (Build.VERSION.SDK_INT >= 17) {
                pillLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
            } else {
                pillLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            }

            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, paddingSmall, paddingVerySmall + paddingVerySmall, paddingVerySmall);

            mCategories.addView(pillContainer, params);
        }

        // add create category
        {
            // Opens the create-category form rather than creating anything directly.
            FrameLayout pillContainer = new FrameLayout(getContext());

            TextViewRobotoRegular pillLabel = new TextViewRobotoRegular(getContext());
            pillContainer.addView(pillLabel);

            pillContainer.setMinimumWidth(padding * 6);
            pillLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            pillLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                pillLabel.setPaddingRelative(padding + paddingSmall, padding, padding + paddingSmall, padding);
            } else {
                pillLabel.setPadding(padding + paddingSmall, padding, padding + paddingSmall, padding);
            }
            pillLabel.setText(R.string.subscribe_category_new_category);

            Drawable backNormal = ImageUtils.getColoredDrawable(getContext(), R.drawable.pill_stroke, getResources().getColor(R.color.grey_500));

            pillContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreateCategory(true);
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pillContainer.setBackground(backNormal);
            } else {
                pillContainer.setBackgroundDrawable(backNormal);
            }

            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, paddingSmall, paddingVerySmall + paddingVerySmall, paddingVerySmall);

            mCategories.addView(pillContainer, params);
        }


        updateSubscribedStatus();
    }

    /**
     * Needs the bound name field and checkbox, so it runs in onCreateDialog after binding. Every
     * text change refilters the adapter, and mFilterListener then redraws the suggestion flow.
     */
    private void setupSuggestionsAdapter() {
        mSuggestionsAdapter = new CategoriesSuggestionsAdapter(getContext(), mSuggestions.getSuggestions(), true);
        mSuggestionsAdapter.setListener(new CategoriesSuggestionsAdapter.Listener() {
            @Override
            public void onSuggestionClicked(CategoriesSuggestions.Suggestion suggestion) {
                // A tapped filtered suggestion takes the form's public checkbox. The featured
                // pills in setChannels always pass false.
                createCategory(suggestion, mNewCategoryPublic.isChecked());
            }
        });
        mSuggestionsAdapter.setSuggestions(mSuggestions);
        mSuggestionsAdapter.setCategoryName(mNewCategoryName);

        mNewCategoryName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Alog.v(TAG, "afterTextChanged: filter: " + s.toString());
                mSuggestionsAdapter.getFilter().filter(s.toString(), mFilterListener);
            }
        });
    }

    /**
     * Swaps between the form and the settings layout, and resets the dialog's buttons and title.
     * It casts getDialog to MaterialDialog, so it is only valid after onCreateDialog has returned.
     */
    private void showCreateCategory(boolean show) {
        if (show) {
            mIsCreateCategory = true;
            mNewCategoryContainer.setVisibility(View.VISIBLE);
            mNewCategoryName.setVisibility(View.VISIBLE);
            mSettingsContainer.setVisibility(View.GONE);
            ((MaterialDialog)getDialog()).getActionButton(DialogAction.POSITIVE).setText(R.string.subscribe_category_category_create);
            ((MaterialDialog)getDialog()).getActionButton(DialogAction.POSITIVE).setVisibility(View.VISIBLE);
            ((MaterialDialog)getDialog()).getActionButton(DialogAction.NEGATIVE).setText(R.string.cancel);
            ((MaterialDialog)getDialog()).getActionButton(DialogAction.NEGATIVE).setVisibility(View.VISIBLE);
            getDialog().setTitle(R.string.subscribe_category_add_category);
        } else {
            mIsCreateCategory = false;
            mNewCategoryContainer.setVisibility(View.GONE);
            mSettingsContainer.setVisibility(View.VISIBLE);
            ((MaterialDialog)getDialog()).getActionButton(DialogAction.POSITIVE).setVisibility(View.GONE);
            ((MaterialDialog)getDialog()).getActionButton(DialogAction.NEGATIVE).setVisibility(View.GONE);

            getDialog().setTitle(mSeriesTitle);

            // Uses the settings container's window token to hide the keyboard left open by the
            // name field.
            KeyboardUtil.hideKeyboard(getContext(), mSettingsContainer.getWindowToken());
        }
    }

    /**
     * Marks the channel and moves its id from the pending unsubscribe list to the pending
     * subscribe list. Nothing is written until onPause.
     */
    private void subscribe(Channel channel) {
        channel.isSubscribed = true;
        mUnsubscribeAfterCloseChannelIds.remove(channel.id);
        if (!mSubscribeAfterCloseChannelIds.contains(channel.id)) {
            mSubscribeAfterCloseChannelIds.add(channel.id);
        }
        updateSettings();
    }

    private void subscribeUserAction(Channel channel) {
        // if only general is subscribed
        // and user manually subscribe to some category
        // we unsubscribe underlying general one,
        // but only on the first manual subscribe

        boolean onlyGeneralSubscribed = isOnlyGeneralSubscribed();
        // When onlyGeneralSubscribed is true, a general channel exists in the list, so
        // getGeneralChannel does not return null here.
        if (!mFirstSubscribeExecuted && onlyGeneralSubscribed) {
            unsubscribe(getGeneralChannel());
        }

        subscribe(channel);
    }

    /**
     * Mirror of subscribe. Repeated calls leave a single entry in the pending unsubscribe list.
     */
    private void unsubscribe(Channel channel) {
        channel.isSubscribed = false;
        mSubscribeAfterCloseChannelIds.remove(channel.id);
        if (!mUnsubscribeAfterCloseChannelIds.contains(channel.id)) {
            mUnsubscribeAfterCloseChannelIds.add(channel.id);
        }

        updateSettings();
    }

    /**
     * Applies both pending lists: every subscribe id first, then every unsubscribe id. Each goes
     * through its own single-thread SeriesUtils call. Because subscribe and unsubscribe keep the
     * lists disjoint, no channel is handled twice.
     */
    private void unsubscribeOnClose() {
        Alog.v(TAG, "unsubscribeOnClose: ");
        for (String channelId: mSubscribeAfterCloseChannelIds) {
            SeriesUtils.subscribeSingleThread(getContext(), mSeriesId, mSeriesTitle, TAG, false, channelId);
        }
        for (String channelId: mUnsubscribeAfterCloseChannelIds) {
            SeriesUtils.unsubscribeNoWarningNoMessageSingleThread(getContext(), mSeriesId, TAG, channelId);
        }
    }

    /**
     * Runs after every flag change. Sort order is reloaded only when a series id is known.
     */
    private void updateSettings() {
        mSettingsView.setIsSubscribed(isSubscribedAtLeastOne());

        if (mSeriesId != null) {
            mSettingsView.loadSortOrderSettings(mSeriesId);
        }
    }

    private void updateSubscribedStatus() {
        boolean isSubscribedAtLeastOne = isSubscribedAtLeastOne();

        // getQuantityString picks the plural form for the count, and Phrase fills
        // categories_count. Example: three subscribed channels choose the form for 3 and insert 3.
        // Zero shows the "none" string instead.
        if (getSubscribedCount() > 0) {
            mSubscribedStatusCategories.setText(Phrase.from(getResources().getQuantityString(R.plurals.subscribed_in_categories, getSubscribedCount())).put("categories_count", getSubscribedCount()).format());
        } else {
            mSubscribedStatusCategories.setText(R.string.subscribed_in_none);
        }

        if (isSubscribedAtLeastOne) {
            mSubscribedStatus.setText(R.string.subscribed);
        } else {
            mSubscribedStatus.setText(R.string.context_series_subscribe);
        }

        Drawable icon = ImageUtils.getColoredDrawable(getContext(), isSubscribedAtLeastOne ? R.drawable.ic_done_white_18dp : R.drawable.ic_add_white_18dp, ActiveTheme.getAccentColor(getContext()));

        mSubscribedStatus.setCompoundDrawablePadding(UiUtils.dpToPx(getContext(), 4));

        if (Build.VERSION.SDK_INT >= 17) {
            mSubscribedStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        } else {
            mSubscribedStatus.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }



        // Pills are shown when the series started with no channel or only the general one, when
        // the dialog opened right after subscribing, or after the user expanded them. Otherwise
        // the comma-separated description replaces them.
        if (isInitiallyNotSubscribed() || isInitiallyOnlyGeneralSubscribed() || mDisplayedAfterSubscribe || mCategoriesExpanded) {
            mCategories.setVisibility(View.VISIBLE);
            mSubscribedStatusDescription.setVisibility(View.GONE);
            mSettingsView.updateCategoriesDividerForSeriesSettingsDialog(false);
        } else {
            mCategories.setVisibility(View.GONE);
            mSubscribedStatusDescription.setVisibility(View.VISIBLE);
            mSettingsView.updateCategoriesDividerForSeriesSettingsDialog(true);
        }

    }

    /**
     * getContext is null once the fragment is detached, and filter or cache callbacks can still
     * arrive then. The flow is emptied first, and each adapter view is built fresh with a null
     * convert view.
     */
    private void updateSuggestions() {
        if (getContext() == null) {
            return;
        }

        mSuggestionsAdapter.notifyDataSetChanged();

        mNewCategoryNameSuggestionsFlow.removeAllViews();
        int paddingVerySmall = UiUtils.dpToPx(getContext(), 4);

        for (int i = 0; i < mSuggestionsAdapter.getCount(); i++) {
            View view = mSuggestionsAdapter.getView(i, null, null);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, paddingVerySmall, paddingVerySmall + paddingVerySmall, paddingVerySmall);
            mNewCategoryNameSuggestionsFlow.addView(view, params);
        }
    }

    /**
     * Form path: no suggestion, and the public flag comes from the checkbox.
     */
    void createCategory() {
        createCategory(null, mNewCategoryPublic.isChecked());
    }

    /**
     * A suggestion's titles skip validation. A typed title is trimmed and must have at least two
     * characters; for example " a " becomes "a" and is rejected with an error on the field. The
     * outcome arrives through mUpdateChannelListener.
     */
    void createCategory(CategoriesSuggestions.Suggestion suggestion, boolean isPublic) {
        String title;
        String shortTitle = null;
        if (suggestion != null) {
            title = suggestion.title;
            shortTitle = suggestion.shortTitle;
        } else {
            title = mNewCategoryName.getText().toString().trim();
            if (TextUtils.isEmpty(title) || title.length() < 2) {
                mNewCategoryName.setError(
                        Phrase.from(getResources(), R.string.error_min_password_length)
                                .put("minimum_password_length", "2")
                                .format());
                return;
            }
        }

        UpdateChannelTask task = new UpdateChannelTask(
                getContext(),
                getActivity(),
                true,
                null,
                title,
                shortTitle,
                null,
                isPublic,
                mUpdateChannelListener,
                "subscription");
        task.execute();
    }

    /**
     * Only expands. toggleCategories handles collapsing.
     */
    @OnClick(R.id.subscribed_status_description)
    void expandCategories() {
        mSubscribedStatusDescription.setVisibility(View.GONE);
        mCategories.setVisibility(View.VISIBLE);
        mCategoriesExpanded = true;
        mSettingsView.updateCategoriesDividerForSeriesSettingsDialog(false);
    }

    /**
     * Tapping anywhere on the row flips the checkbox.
     */
    @OnClick(R.id.new_category_public_row)
    void newCategoryPublic() {
        mNewCategoryPublic.setChecked(!mNewCategoryPublic.isChecked());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mSeriesId = args.getString(ARG_SERIES_ID);
        // A missing title defaults to a single space. The settings cursor replaces it later.
        mSeriesTitle = args.getString(ARG_SERIES_TITLE, " ");
        mDisplayedAfterSubscribe = args.getBoolean(ARG_DISPLAYED_AFTER_SUBSCRIBE);
        mParentCategoryTitle = args.getString(ARG_PARENT_CATEGORY_TITLE);

        // Called once, before any loader has filled the list.
        mSuggestions.setManagedChannels(mManagedChannels);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context;
        // A light theme wrapper is used when light dialogs are requested. The layout is inflated
        // with the same context.
        if (ActiveTheme.isSidemenuDialogsLight(getContext())) {
            context = new ContextThemeWrapper(getContext(), R.style.Theme_PlayerFM);
        } else {
            context = getContext();
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = layoutInflater.inflate(R.layout.dialog_series_settings, null);
        builder.customView(view, false);
        // Bound fields are usable only from here on. init and setupSuggestionsAdapter below depend
        // on that.
        ButterKnife.bind(this, view);

        mActionPositive.setTextColor(ActiveTheme.getAccentColor(getContext()));

        // hide categories when user id is "-1"
        mCategoriesContainer.setVisibility("-1".equals(Settings.getInstance(getContext()).getUserId()) ? View.GONE : View.VISIBLE);

        mSettingsView.setActivity(getActivity());

        // Starting state before the loaders finish. updateSubscribedStatus may change it later.
        mCategories.setVisibility(mDisplayedAfterSubscribe ? View.VISIBLE : View.GONE);
        mSubscribedStatusDescription.setVisibility(mDisplayedAfterSubscribe ? View.GONE : View.VISIBLE);

        mNewCategoryName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Done action does the same as the positive button. Other actions are
                // left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mIsCreateCategory) {
                        createCategory();
                    } else {
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        mNewCategoryContainer.setVisibility(View.GONE);

        builder.title(mSeriesTitle);
        builder.positiveText(null).negativeText(null);
        builder.h();

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // In form mode the positive button creates the category. Otherwise it closes the
                // dialog.
                if (mIsCreateCategory) {
                    createCategory();
                } else {
                    dismiss();
                }
            }
        });

        builder.b(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // hide create category on negative button
                if (mIsCreateCategory) {
                    showCreateCategory(false);
                } else {
                    dismiss();
                }
            }
        });


        // Defaults remain until the settings cursor arrives.
        loadDefaultSettings();
        init();
        setupSuggestionsAdapter();

        int accentColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accentColor).negativeColor(accentColor).i(accentColor);
        MaterialDialog dialog = builder.build();
        dialog.h().setMaxLines(2);
        dialog.h().setEllipsize(TextUtils.TruncateAt.END);

        if (dialog.getWindow() != null) {
            // Any touch handled by the decor view itself dismisses the dialog and is consumed.
            dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Alog.v(TAG, "onTouch: Decor");
                    dismiss();
                    return true;
                }
            });

            dialog.f().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Alog.v(TAG, "onClick: View click");
                }
            });
        }

        return dialog;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Unknown ids yield null.
        if (id == LOADER_MANAGED_CHANNELS) {
            return ChannelCursorLoaderHelper.getMannagedChannelTitleCursorLoader(getActivity());
        } else if (id == LOADER_MANAGED_SUBSCRIBED_CHANNELS) {
            return ChannelCursorLoaderHelper.getMannagedChannelIsSubscribedCursorLoader(getActivity(), mSeriesId);
        } else if (id == LOADER_SERIES_SETTINGS) {
            return SeriesCursorLoaderHelper.getSeriesSettings(getContext(), mSeriesId);
        }

        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Events for other series are ignored. The stored limit and order are always pushed to the
     * view together.
     */
    public void onEvent(Events.SeriesDownloadsLimitChanged ev) {
        if (mSeriesId != null && mSeriesId.equals(ev.seriesId)) {
            mDownloadLimit = ev.limit;
            mSettingsView.setDownloadSettings(mDownloadLimit, mDownloadOrder);
        }
    }

    public void onEvent(Events.SeriesDownloadsOrderChanged ev) {
        if (mSeriesId != null && mSeriesId.equals(ev.seriesId)) {
            mDownloadOrder = ev.order;
            mSettingsView.setDownloadSettings(mDownloadLimit, mDownloadOrder);
        }
    }

    public void onEvent(Events.SeriesRankChanged ev) {
        if (mSeriesId != null && mSeriesId.equals(ev.seriesId)) {
            mSettingsView.setRank(ev.rank);
        }
    }

    /**
     * Reloads sort order for every SortOrderChanged event, whichever series it names.
     */
    public void onEvent(Events.SortOrderChanged ev) {
        if (mSeriesId != null) {
            mSettingsView.loadSortOrderSettings(mSeriesId);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The channel list holds non-general channels in cursor order, then the general channel
        // last, relabelled with a localized name and no short title. The sort in
        // initManagedChannelsSubscribedStatus relies on that last position.
        if (loader.getId() == LOADER_MANAGED_CHANNELS) {
            if (cursor != null && cursor.moveToFirst()) {
                mManagedChannels.clear();

                Channel generalChannel = null;

                while (!cursor.isAfterLast()) {

                    Channel channel = new Channel();
                    // Columns are looked up by name, so the loader's projection must include
                    // channel_id, channel_title and channel_short_title. Column 2 is read by
                    // position only for logging.
                    channel.id = cursor.getString(cursor.getColumnIndex("channel_id"));
                    channel.title = cursor.getString(cursor.getColumnIndex("channel_title"));
                    channel.shortTitle = cursor.getString(cursor.getColumnIndex("channel_short_title"));

                    Alog.v(TAG, "onLoadFinished: " + channel.title + " seriesId: " + cursor.getString(2));

                    if (ChannelUtils.isGeneralChannel(channel, getContext())) {
                        channel.title = getString(R.string.subscribe_category_prime_channel_name);
                        channel.shortTitle = null;
                        generalChannel = channel;
                    } else {
                        mManagedChannels.add(channel);
                    }

                    cursor.moveToNext();
                }

                if (generalChannel != null) {
                    mManagedChannels.add(generalChannel);
                }

                updateSuggestions();
            }
            // Destroyed after one delivery, so later database changes do not reload the list
            // mid-edit. The next onResume, or a newly created category, starts it again. Status is
            // recomputed even when the cursor is empty.
            getLoaderManager().destroyLoader(LOADER_MANAGED_CHANNELS);
            initManagedChannelsSubscribedStatus();
        } else if (loader.getId() == LOADER_MANAGED_SUBSCRIBED_CHANNELS) {
            mInitiallySubscribedIds.clear();
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
                    // A channel counts as holding the series when its series_id column is
                    // non-null.
                    boolean isSubscribed = !cursor.isNull(cursor.getColumnIndex("series_id"));

                    if (isSubscribed) {
                        mInitiallySubscribedIds.add(channelId);
                    }
                    cursor.moveToNext();
                }
            }

            // Destroyed for the same reason as the channel loader. The initial ids are cleared
            // first, so an empty result means no initial subscriptions.
            getLoaderManager().destroyLoader(LOADER_MANAGED_SUBSCRIBED_CHANNELS);
            initManagedChannelsSubscribedStatus();
        } else if (loader.getId() == LOADER_SERIES_SETTINGS) {
            if (cursor != null && cursor.moveToFirst()) {
                int downloadLimitIdx = cursor.getColumnIndex("series_settings_download_limit");
                int downloadOrderIdx = cursor.getColumnIndex("series_settings_download_order");
                int newEpisodesNotificationIdx = cursor.getColumnIndex("series_settings_notifications_enabled");
                int seriesTitleIdx = cursor.getColumnIndex("series_title");
                int rankIdx = cursor.getColumnIndex("series_settings_rank");

                // Null limit, order and rank fall back to -1, 0 and 3.
                mDownloadLimit = cursor.isNull(downloadLimitIdx) ? -1 : cursor.getInt(downloadLimitIdx);
                mDownloadOrder = cursor.isNull(downloadOrderIdx) ? 0 : cursor.getInt(downloadOrderIdx);
                mNewEpisodesNotification = cursor.getInt(newEpisodesNotificationIdx) == 1;
                mSeriesTitle = cursor.getString(seriesTitleIdx);
                mRank = cursor.isNull(rankIdx) ? 3 : cursor.getInt(rankIdx);

                // Tag suggestions are set once. Status is then recomputed so tag-based
                // preselection and ordering can use them.
                if (!mSuggestionsFromTagsSet) {
                    int tagsIdx = cursor.getColumnIndex("series_tags_json");
                    String seriesTagsJson = cursor.getString(tagsIdx);

                    mSuggestions.setSuggestionsFromTags(seriesTagsJson);

                    mSuggestionsFromTagsSet = true;
                    initManagedChannelsSubscribedStatus();
                }

                updateSuggestions();
                if (getDialog() != null) {
                    // The stored title replaces the argument title, including on an already shown
                    // dialog.
                    getDialog().setTitle(mSeriesTitle);
                }

                // A missing audio settings flag or speed defaults to false and 0.
                boolean audioUseSettings = cursor.isNull(cursor.getColumnIndex("series_settings_audio_use_settings")) ? false : (cursor.getInt(cursor.getColumnIndex("series_settings_audio_use_settings")) == 1);
                float audioSpeed = cursor.isNull(cursor.getColumnIndex("series_settings_audio_speed")) ? 0f : cursor.getFloat(cursor.getColumnIndex("series_settings_audio_speed"));
                boolean audioVolume = (cursor.getInt(cursor.getColumnIndex("series_settings_audio_volume_boost")) == 1);
                boolean audioSkipSilence = (cursor.getInt(cursor.getColumnIndex("series_settings_audio_skip_silence")) == 1);
                boolean audioReduceNoise = (cursor.getInt(cursor.getColumnIndex("series_settings_audio_reduce_noise")) == 1);

                if (mSeriesId != null) {
                    mSettingsView.loadSortOrderSettings(mSeriesId);
                }

                mSettingsView.setAudioSettings(audioUseSettings, audioSpeed, audioVolume, audioSkipSilence, audioReduceNoise);
                mSettingsView.setDownloadSettings(mDownloadLimit, mDownloadOrder);
                mSettingsView.setRank(mRank);
                mSettingsView.setIsSubscribed(isSubscribedAtLeastOne());
                mSettingsView.setNotificationsEnabled(mNewEpisodesNotification);
                mSettingsView.setSeriesId(mSeriesId);
                mSettingsView.setSeriesTitle(mSeriesTitle);
            }
            // Runs on every settings delivery, even for an empty cursor. Results arrive in
            // mListener.
            mSuggestions.loadCategoriesSuggestionsFromCache(getContext(), mListener);
        }
    }

    @Override
    public void onPause() {
        // Pending changes are written before pausing, so closing the dialog or leaving the screen
        // both apply them. Event delivery stops at the same point.
        unsubscribeOnClose();
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.action_button_positive)
    void onPositiveButton() {
        dismiss();
    }

    /**
     * Registration pairs with onPause. initLoader reuses a live loader, but the two channel
     * loaders were destroyed after delivering, so each resume queries them again.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        getLoaderManager().initLoader(LOADER_MANAGED_CHANNELS, null, this);
        getLoaderManager().initLoader(LOADER_MANAGED_SUBSCRIBED_CHANNELS, null, this);
        getLoaderManager().initLoader(LOADER_SERIES_SETTINGS, null, this);
    }

    @OnCheckedChanged(R.id.always_show_when_subscribe)
    void showSeriesDialogSettingsChange(boolean checked) {
        // Saved right away, and also on the programmatic setChecked in init.
        Settings.getInstance(getContext()).setShowSeriesSettingsDialog(checked);
        Settings.getInstance(getContext()).save();
    }

    /**
     * Flips between the pill list and the comma-separated description. The divider shows only when
     * collapsed.
     */
    @OnClick(R.id.subscribed_status_categories)
    void toggleCategories() {
        if (mCategoriesExpanded) {
            mSubscribedStatusDescription.setVisibility(View.VISIBLE);
            mCategories.setVisibility(View.GONE);
            mCategoriesExpanded = false;
        } else {
            mSubscribedStatusDescription.setVisibility(View.GONE);
            mCategories.setVisibility(View.VISIBLE);
            mCategoriesExpanded = true;
        }
        mSettingsView.updateCategoriesDividerForSeriesSettingsDialog(!mCategoriesExpanded);
    }

    @OnClick(R.id.subscribed_status)
    void toggleSubscribe() {
        // unsubscribe changes only flags and pending lists, not mManagedChannels, so the loop can
        // iterate it directly. Example: with A and B subscribed, a tap unsubscribes both,
        // remembers A and B and expands the pills. The next tap resubscribes A and B. If a pill
        // was tapped in between, the cache is empty and the next tap subscribes only the general
        // channel.
        if (isSubscribedAtLeastOne()) {
            for (Channel channel: mManagedChannels) {
                if (channel.isSubscribed) {
                    unsubscribe(channel);
                    mSubscribeToggleCache.add(channel.id);
                }
            }
            expandCategories();
        } else {
            for (Channel channel: mManagedChannels) {
                // Cached ids are restored only for channels still in the list. The cache is
                // emptied afterwards in both cases.
                if (!mSubscribeToggleCache.isEmpty()) {
                    if (mSubscribeToggleCache.contains(channel.id)) {
                        subscribe(channel);
                    }
                } else {
                    if (ChannelUtils.isGeneralChannel(channel, getContext())) {
                        subscribe(channel);
                    }
                }
            }
            mSubscribeToggleCache.clear();
        }

        updateSubscribedStatus();
        setChannels(mManagedChannels);
    }
}
