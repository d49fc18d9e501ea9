/*
 * Runs a three-page onboarding dialog: the user picks topics, reviews suggested series and, when
 * the play-later A/B test is on, picks episodes before MainActivity opens. onViewCreated chooses
 * the topic language and starts LoadChannels, which shows the topic tags and prefetches
 * subchannels for each topic. Continue or skip asks ServiceHelper to create a tourist user, and
 * the TouristUserCreationEvent that follows starts the series and episode loaders in parallel.
 * LoadSeriesTask slides in the suggestions page. Its button creates up to three categories, then
 * subscribes, then moves on to episodesShowPage or done. EventBus events arrive only between
 * onResume and onPause, and the background tasks write into shared lists that the adapters
 * display.
 */
package fm.player.onboarding;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.wefika.flowlayout.FlowLayout;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.analytics.FA;
import fm.player.catalogue2.EpisodesRecyclerAdapter;
import fm.player.channels.UpdateChannelTask;
import fm.player.common.LanguagesHelper;
import fm.player.common.LocaleHelper;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Series;
import fm.player.data.io.models.Tag;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.login.LoginActivity;
import fm.player.onboarding.generated.OnboardingChannelsGenerated;
import fm.player.ui.MainActivity;
import fm.player.ui.asynctask.LoadMoreEpisodes;
import fm.player.ui.settings.SettingsMainActivity;
import fm.player.ui.settings.experimental.ExperimentalSettingsActivity;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;
import fm.player.utils.ServiceHelper;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.StringUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class OnboardingFragment extends DialogFragment {

    private static final String TAG = OnboardingFragment.class.getSimpleName();

    /**
     * Argument key for the boolean passed to newInstance(boolean). onCreate copies it into
     * mIsStarredForScreenshotDecorating and uses false when it is absent.
     */
    private static final String ARG_PRESELECT_ALL_TOPICS = "ARG_PRESELECT_ALL_TOPICS";

    /**
     * Attaches a Bundle even when it is empty, so onCreate finds arguments and the preselect flag
     * reads as false.
     */
    public static OnboardingFragment newInstance() {
        OnboardingFragment fragment = new OnboardingFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static OnboardingFragment newInstance(boolean preselectAllChannels) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PRESELECT_ALL_TOPICS, preselectAllChannels);
        fragment.setArguments(args);
        return fragment;
    }

    // channels
    @Bind(R.id.fragment_onboarding_star_channels)
    View mChannelsView;

    /**
     * Fields annotated with Bind are set by ButterKnife.bind in onCreateView and nulled in
     * onDestroyView. This is why callbacks that can outlive the view, such as
     * mCreateCategoryListener, LoadSeriesTask.onPreExecute and LoadEpisodesTask, test them for
     * null first.
     */
    @Bind(R.id.settings_link)
    View mSettingsLink;

    @Bind(R.id.experimental_settings_link)
    View mExperimentalSettingsLink;

    @Bind(R.id.channels_terms_privacy)
    TextView mChannelsTermsPrivacy;

    @Bind(R.id.channels_continue)
    View mChannelsContinue;

    @Bind(R.id.channels_login)
    View mChannelsLogin;

    @Bind(R.id.channels_progress)
    View mChannelsProgress;

    @Bind(R.id.channels_title)
    View mChannelsTitle;

    @Bind(R.id.channels_tags_scroll_container)
    View mChannelsTagsScrollContainer;

    @Bind(R.id.channels_tags)
    FlowLayout mChannelsTags;

    // suggestions
    @Bind(R.id.fragment_onboarding_subscribed_series)
    View mSuggestionsView;

    @Bind(R.id.suggestions_title)
    View mSuggestionsTitle;

    @Bind(R.id.suggestions_list_series)
    ObservableListView mSuggestionsSeriesList;

    @Bind(R.id.suggestions_continue_or_done)
    TextView mSuggestionsContinueOrDone;

    @Bind(R.id.suggestions_progress)
    View mSuggestionsProgress;

    // episodes
    @Bind(R.id.fragment_onboarding_episodes)
    View mEpisodesView;

    @Bind(R.id.episodes_title)
    View mEpisodesTitle;

    @Bind(R.id.episodes_list)
    RecyclerView mEpisodesList;

    @Bind(R.id.episodes_play_later_desc)
    TextView mEpisodesPlayLaterDesc;

    /**
     * Topics whose own featured JSON lists subchannels. LoadChannels passes contains(id) as the
     * hasSubchannels flag. Any topic not listed here is resolved through its last ancestor in
     * LoadSubchannels.
     */
    private static final List<String> CHANNELS_IDS_WITH_SUBCHANNELS = Arrays.asList("7", "18", "4066679", "662", "932125", "1131");

    private static final List<String> CHANNELS_IDS_NO_SUBCHANNELS = Arrays.asList("19", "20", "11", "25", "8", "236528", "827" , "820", "818");

    // Channels
    private ArrayList<ChannelOnboard> mChannelsSelectedChannels = new ArrayList<>();
    /**
     * Runs parallel to mChannelsSelectedChannels and is handed with it to
     * OnboardingUiUtils.addChannelsTags; no code in this class adds to it otherwise. The IDs are
     * joined with commas into the guru URLs and compared against mChannelsSubchannelsIds in
     * channelsContinue.
     */
    private ArrayList<String> mChannelsSelectedChannelsIDs = new ArrayList<>();
    private ArrayList<String> mChannelsSelectedChannelsTitles = new ArrayList<>();
    /**
     * Holds every topic or subchannel already placed in the tag layout. onEventMainThread checks
     * it so that a subchannel shared by two topics is shown once.
     */
    private ArrayList<ChannelOnboard> mVisibleChannels = new ArrayList<>();
    /**
     * Maps a topic id to its subchannels and is filled by LoadSubchannels as each request returns.
     * A topic tapped before its entry exists shows no subchannels.
     */
    private HashMap<String, ArrayList<Channel>> mChannelsSubchannels = new HashMap<>();
    /**
     * Flat list of every loaded subchannel id, appended without a duplicate check. It is read only
     * to count how many selected IDs are subchannels.
     */
    private ArrayList<String> mChannelsSubchannelsIds = new ArrayList<>();
    /**
     * Set by channelsSkip so that the next successful TouristUserCreationEvent goes straight to
     * done instead of loading suggestions.
     */
    private boolean mChannelsSkipPressed;
    /**
     * Kept so that onDestroyView can cancel the topic load before the views it fills are unbound.
     */
    private LoadChannels mChannelsLoadChannelsTask;

    // Suggestions
    private ArrayList<Series> mSuggestionsSeries = new ArrayList<>();
    /**
     * Pool of up to 100 series from LoadMoreSeriesTask. suggestionsMore copies from it without
     * removing anything, so the contains check there is what prevents repeats.
     */
    private ArrayList<Series> mSuggestionsMoreSeries = new ArrayList<>();
    /**
     * Created in LoadSeriesTask.onPostExecute and null until then; callers that can run earlier
     * test it before notifying.
     */
    private OnboardingSeriesAdapter mSuggestionsAdapter;
    TextView mSuggestionsMoreButton;

    /**
     * Tracks how many LoadMoreEpisodes tasks started by suggestionsSyncSuggestedSeries and
     * suggestionsMore are still running. onPreExecute adds one and onPostExecute removes one; a
     * cancelled task is not subtracted. The count is written to the log on each change.
     */
    LoadMoreEpisodes.LoadMoreTaskCallback mSuggestionsLoadCallback = new LoadMoreEpisodes.LoadMoreTaskCallback() {
        @Override
        public void onPreExecute() {
            mSuggestionsSeriesLoadCounter++;
            Alog.v(TAG, "suggestionsSyncSuggestedSeries onPreExecute: mSuggestionsSeriesLoadCounter: " + mSuggestionsSeriesLoadCounter);
        }

        @Override
        public void onPostExecute(int newEpisodesCount) {
            mSuggestionsSeriesLoadCounter--;
            Alog.v(TAG, "suggestionsSyncSuggestedSeries onPostExecute: mSuggestionsSeriesLoadCounter: " + mSuggestionsSeriesLoadCounter);
        }

        @Override
        public void onCancelled() {
        }
    };
    int mSuggestionsSeriesLoadCounter = 0;

    // Episodes
    private ArrayList<Episode> mEpisodes = new ArrayList<>();

    // categories
    private int mCategoriesCount;
    /**
     * Completion gate for the categories started in suggestionsContinueOrDone. mCategoriesCount
     * holds how many UpdateChannelTasks are outstanding, and each onFinished lowers it by one.
     * With two categories, the first call leaves 1 and does nothing; the second reaches 0, hides
     * the progress view and calls subscribeSuggestions. If the view has already been unbound,
     * subscribeSuggestions is not reached.
     */
    UpdateChannelTask.UpdateChannelListener mCreateCategoryListener = new UpdateChannelTask.UpdateChannelListener() {

        @Override
        public void onSuccess(Channel newCategory) {
        }

        @Override
        public void onError(int error) {
        }

        @Override
        public void onFinished() {
            mCategoriesCount--;
            Alog.v(TAG, "suggestionsContinueOrDone onFinished: remaining categories to create: " + mCategoriesCount);
            if (mCategoriesCount <= 0 && mSuggestionsProgress != null) {
                mSuggestionsProgress.setVisibility(View.INVISIBLE);
                subscribeSuggestions();
            }
        }
    };

    // Experimental settings
    private CountDownTimer mExperimentalSettingsCountDownTimer;

    // Settings
    private CountDownTimer mSettingsCountDownTimer;

    /**
     * Topic language, "en" unless onViewCreated finds the device language supported. It keys
     * OnboardingChannelsGenerated.CHANNELS and goes into createTourist and the featured URLs, so
     * it must be settled before initChannels runs.
     */
    private String mSelectedLangCode = "en";
    private boolean mIsStarredForScreenshotDecorating;

    public OnboardingFragment() {
        // Applies the dialog theme here because setStyle has to run before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.Theme_PlayerFM_TranslucentStatusFalse);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not cancelable, so back presses and outside taps do not simply dismiss the dialog. Back
        // is handled by the key listener set in onCreateDialog.
        setCancelable(false);

        Bundle args = getArguments();
        if (args != null) {
            mIsStarredForScreenshotDecorating = args.getBoolean(ARG_PRESELECT_ALL_TOPICS, false);
        }
        FA.onboardingDisplayed(getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before the dialog's content is set, which has not happened yet
        // at this point.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // 'back' button finishes the hosting activity
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Reacts only to the key-up of an uncancelled back press, so one press finishes
                // the host activity once. Returning true stops the dialog's own handling of the
                // key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP &&
                        !event.isCanceled()) {
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds all three pages. Binding must come before the setup below, which uses
        // the bound fields.
        View v = inflater.inflate(R.layout.fragment_onboarding, container, false);
        ButterKnife.bind(this, v);

        // Html.fromHtml turns the string's anchors into link spans, and LinkMovementMethod makes
        // them respond to taps. The link color is themed later in LoadChannels.
        mChannelsTermsPrivacy.setText(Html.fromHtml(getResources().getString(R.string.onboard_terms_privacy)));
        mChannelsTermsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        // Only the topics page starts visible; LoadSeriesTask and episodesShowPage switch pages
        // later.
        mSuggestionsView.setVisibility(View.GONE);
        mEpisodesView.setVisibility(View.GONE);

        // Replaces the literal "[token-icon]" in the description with an arrow ImageSpan.
        // SPANNABLE keeps the span in the TextView.
        mEpisodesPlayLaterDesc.setText(StringUtils.setSpanBetweenTokens(getString(R.string.onboarding_fragment_episodes_desc), "[token-icon]", new ImageSpan(getContext(), R.drawable.ic_arrow_forward_white_18dp)), TextView.BufferType.SPANNABLE);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is paired with onPause, so events such as TouristUserCreationEvent reach
        // this fragment only while it is resumed.
        EventBus.getDefault().register(this);

        // Orientation stays locked while the fragment is resumed and is released in onPause.
        DeviceAndNetworkUtils.lockOrientation(getActivity());

        Alog.v(TAG, "onResume: ");
    }

    @OnClick(R.id.channels_login) void login() {
        Intent loginIntent = LoginActivity.newInstance(getActivity(), true);
        startActivity(loginIntent);
    }

    /**
     * Hidden entry to ExperimentalSettingsActivity. The long press starts a 5 s timer that ticks
     * each second, and each tick cancels it if the link is no longer pressed. Below 4 s remaining,
     * a toast shows the whole seconds left (for example, 2950 ms shows 2) and is cancelled after 1
     * s so toasts do not pile up. If the link is still held at onFinish, the flag is stored and
     * the activity opened. Returning true consumes the long click.
     */
    @OnLongClick(R.id.experimental_settings_link) boolean experimentalSettings() {
        mExperimentalSettingsCountDownTimer =
                new CountDownTimer(5000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        Alog.v("", "countdown " + millisUntilFinished + " pressed: " + isExperimentalSettingsPressed());
                        if (!isExperimentalSettingsPressed()) {
                            this.cancel();
                        }
                        Toast toast = null;
                        if (millisUntilFinished < 4000) {
                            toast = Toast.makeText(getActivity(), millisUntilFinished / 1000 + "", Toast.LENGTH_SHORT);
                        }
                        if (toast != null) {
                            toast.show();
                            final Toast finalToast = toast;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finalToast.cancel();
                                }
                            }, 1000);
                        }
                    }

                    public void onFinish() {
                        Alog.v("", "countdown onFinish");
                        if (isExperimentalSettingsPressed()) {
                            // Persists PREF_DISPLAY_EXPERIMENTAL_SETTINGS as true before opening
                            // the screen.
                            SharedPreferences sharedPreferences = App.getSharedPreferences(getActivity());
                            sharedPreferences
                                    .edit().putBoolean("PREF_DISPLAY_EXPERIMENTAL_SETTINGS", true)
                                    .apply();
                            Intent intent = new Intent(getActivity(), ExperimentalSettingsActivity.class);
                            startActivity(intent);
                        }
                    }
                }.start();
        return true;
    }

    /**
     * Same hold-for-five-seconds gesture as experimentalSettings, but it opens
     * SettingsMainActivity and writes no preference.
     */
    @OnLongClick(R.id.settings_link) boolean settings() {
        mSettingsCountDownTimer =
                new CountDownTimer(5000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        Alog.v("", "countdown " + millisUntilFinished + " pressed: " + isSettingsPressed());
                        if (!isSettingsPressed()) {
                            this.cancel();
                        }
                        Toast toast = null;
                        if (millisUntilFinished < 4000) {
                            toast = Toast.makeText(getActivity(), millisUntilFinished / 1000 + "", Toast.LENGTH_SHORT);
                        }
                        if (toast != null) {
                            toast.show();
                            final Toast finalToast = toast;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finalToast.cancel();
                                }
                            }, 1000);
                        }
                    }

                    public void onFinish() {
                        Alog.v("", "countdown onFinish");
                        if (isSettingsPressed()) {
                            Intent intent = new Intent(getActivity(), SettingsMainActivity.class);
                            startActivity(intent);
                        }
                    }
                }.start();
        return true;
    }

    /**
     * isPressed stays true while the finger remains on the view, which lets the timers tell a held
     * press from a released one.
     */
    private boolean isExperimentalSettingsPressed() {
        return mExperimentalSettingsLink.isPressed();
    }

    private boolean isSettingsPressed() {
        return mSettingsLink.isPressed();
    }

    /**
     * Continues with the chosen topics when online. Progress shows and both buttons are disabled
     * until TouristUserCreationEvent re-enables them. First it counts selected IDs that are known
     * subchannels: a selection of 7, 123 and 456, with 123 among the loaded subchannel ids,
     * reports 1. createTourist completes asynchronously, and its outcome arrives as
     * TouristUserCreationEvent.
     */
    @OnClick(R.id.channels_continue) void channelsContinue() {
        if (DeviceAndNetworkUtils.isOnline(getActivity())) {
            mChannelsProgress.setVisibility(View.VISIBLE);
            mChannelsLogin.setEnabled(false);
            mChannelsContinue.setEnabled(false);

            int subscribedSubchannelsCount = 0;
            for (String id : mChannelsSelectedChannelsIDs) {
                if (mChannelsSubchannelsIds.contains(id)) {
                    subscribedSubchannelsCount++;
                }
            }
            FA.touristSelectedSubchannelsCount(getContext(), subscribedSubchannelsCount);

            ServiceHelper.getInstance(getActivity()).createTourist(mChannelsSelectedChannels, mSelectedLangCode);
        } else {
            Toast.makeText(getActivity(), R.string.alert_no_network_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Skipping still creates a tourist user, with no topics and the device language. It falls back
     * to "en" when the onboarding catalogue lacks that language. The flag makes the creation event
     * end onboarding directly.
     */
    @OnClick(R.id.channels_skip) void channelsSkip() {
        FA.onboardingSkip(getContext(), "onboarding_topics");
        if (DeviceAndNetworkUtils.isOnline(getContext())) {
            String langCode = LocaleHelper.getLanguage();
            if (!OnboardingChannelsGenerated.LANGUAGES.contains(langCode)) {
                langCode = "en";
            }
            mChannelsSkipPressed = true;
            mChannelsProgress.setVisibility(View.VISIBLE);
            mChannelsLogin.setEnabled(false);
            mChannelsContinue.setEnabled(false);
            ServiceHelper.getInstance(getContext()).createTourist(new ArrayList<ChannelOnboard>(), langCode);
        } else {
            Toast.makeText(getContext(), R.string.alert_no_network_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For each series still subscribed in the adapter, every tag is tested against every selected
     * topic. A match records the topic once in selectedTags and adds one to its
     * subscriptionsCount. Topics are then sorted by that count, and up to 3 of those with at least
     * 3 matching series become categories. For example, counts of News 5, Comedy 3 and Tech 2 give
     * the categories News and Comedy. Subscribing happens after the categories finish, or straight
     * away when none qualify.
     */
    @OnClick(R.id.suggestions_continue_or_done) void suggestionsContinueOrDone() {

        ArrayList<ChannelOnboard> tags = mChannelsSelectedChannels;
        ArrayList<ChannelOnboard> selectedTags = new ArrayList<>();

        Alog.v(TAG, "suggestionsContinueOrDone: find matches");

        // Count how many subscribed series match each selected topic
        for (Series series: mSuggestionsAdapter.getSeries()) {
            if (series.isSubscribed) {
                for (Tag tag: series.tags) {
                    for (ChannelOnboard t : tags) {
                        // "Daily News" is treated as "News"
                        if ("Daily News".equalsIgnoreCase(t.title)) {
                            // The rename is made on the selected ChannelOnboard itself, so
                            // matching and any category created for it use "News".
                            t.title = "News";
                        }
                        if (tag.matchesFeaturedChannel(t)) {
                            Alog.v(TAG, "suggestionsContinueOrDone: subscribe matches: " + " series: " + series.title + " category: " + t.title + " tag: " + tag.title);
                            if (!selectedTags.contains(t)) {
                                selectedTags.add(t);
                            }
                            t.subscriptionsCount++;
                        }
                    }
                }
            }
        }

        Collections.sort(selectedTags, new Comparator<ChannelOnboard>() {
            @Override
            public int compare(ChannelOnboard lhs, ChannelOnboard rhs) {
                // Sorts in descending order, largest count first, so the size cap below keeps the
                // highest-count topics.
                return ((Integer) rhs.subscriptionsCount).compareTo(lhs.subscriptionsCount);
            }
        });

        ArrayList<ChannelOnboard> categoriesToCreate = new ArrayList<>();
        for (ChannelOnboard t: selectedTags) {
            // The loop visits every topic but adds only while fewer than 3 have been chosen.
            if (t.subscriptionsCount >= 3 && categoriesToCreate.size() < 3) {
                categoriesToCreate.add(t);
            }
        }

        // Create categories for tags that have user subscribed at least 3 series
        Alog.v(TAG, "suggestionsContinueOrDone: create categories");

        // Must be set before any task starts, because mCreateCategoryListener decrements it as
        // each one finishes.
        mCategoriesCount = categoriesToCreate.size();

        if (mCategoriesCount > 0) {
            mSuggestionsProgress.setVisibility(View.VISIBLE);

            for (ChannelOnboard t: categoriesToCreate) {
                // Starts one UpdateChannelTask per category, all reporting to
                // mCreateCategoryListener, which calls subscribeSuggestions once the count reaches
                // zero.
                new UpdateChannelTask(getContext(), null, true, null, t.title, t.shortTitle, null, false, mCreateCategoryListener, "subscription")
                        .execute();
            }
        } else {
            subscribeSuggestions();
        }
    }

    /**
     * Leaves without subscribing to any suggested series.
     */
    @OnClick(R.id.suggestions_skip) void suggestionsSkip() {
        FA.onboardingSkip(getContext(), "onboarding_series_suggestions");
        done();
    }

    @OnClick(R.id.suggestions_remove_all) void suggestionsRemoveAll() {
        mSuggestionsAdapter.removeAll();
    }

    @OnClick(R.id.suggestions_add_all) void suggestionsAddAll() {
        mSuggestionsAdapter.addAll();

    }

    @OnClick(R.id.episodes_skip) void episodesSkip() {
        FA.onboardingSkip(getContext(), "onboarding_play_later_episodes");
        done();
    }

    /**
     * Stores left swipe action 1 before leaving, alongside the swipe settings written by
     * episodesShowPage.
     */
    @OnClick(R.id.episodes_done) void episodesDone() {
        Settings.getInstance(getContext()).setSwipeActionLeft(1);
        Settings.getInstance(getContext()).save();
        done();
    }

    /**
     * Opens MainActivity and finishes the hosting activity. overridePendingTransition is called
     * right after finish so the slide animations apply to that exit.
     */
    private void done() {
        Intent intentMain = new Intent(getContext(), MainActivity.class);
        startActivity(intentMain);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.onboarding_finished_slide_in_right, R.anim.onboarding_finished_slide_out_left);
    }

    @Override
    public void onPause() {
        // Cancels both hold timers so that a press interrupted by pausing cannot open a settings
        // screen later.
        EventBus.getDefault().unregister(this);

        DeviceAndNetworkUtils.unlockOrientation(getActivity());

        if (mExperimentalSettingsCountDownTimer != null) {
            mExperimentalSettingsCountDownTimer.cancel();
        }
        if (mSettingsCountDownTimer != null) {
            mSettingsCountDownTimer.cancel();
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancels the topic loader before unbinding, since its result fills the tag views.
        if (mChannelsLoadChannelsTask != null) mChannelsLoadChannelsTask.cancel(true);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the device language for topics only when LanguagesHelper supports it and the
        // onboarding catalogue has topics for it; otherwise mSelectedLangCode stays "en". This
        // runs before initChannels because LoadChannels reads the code.
        if (canShowLanguage()) {
            String language = LocaleHelper.getLanguage();
            if (OnboardingChannelsGenerated.LANGUAGES.contains(language)) {
                changeLanguage(language);
            }
        }

        initChannels();
    }

    private boolean canShowLanguage() {
        return LanguagesHelper.isCurrentLanguageSupported();
    }

    private void changeLanguage(String langCode) {
        mSelectedLangCode = langCode;
    }

    // -------------------------------------------------------------------------------------------

    // Channels

    private void initChannels() {
        mChannelsLoadChannelsTask = new LoadChannels(getActivity());
        mChannelsLoadChannelsTask.execute();
    }

    /**
     * Builds the topic list off the main thread. Then, on the main thread, it shows the topics as
     * tags and starts a subchannel request for each one.
     */
    class LoadChannels extends ParallelAsyncTask<Void, Void, ArrayList<ChannelOnboard>> {
        Context mContext;

        public LoadChannels(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        protected ArrayList<ChannelOnboard> doInBackground(Void...params) {

            ArrayList<ChannelOnboard> allChannels = new ArrayList<>();

            // Takes the catalogue topics for mSelectedLangCode and drops those that
            // OnboardingExclusions marks unavailable for that language. Each topic starts
            // unselected.
            for (Channel catalogueChannel: OnboardingChannelsGenerated.CHANNELS.get(mSelectedLangCode)) {
                if (OnboardingExclusions.isTopicAvailable(mSelectedLangCode, catalogueChannel.slug)) {
                    allChannels.add(
                            new ChannelOnboard(
                                    catalogueChannel.id,
                                    catalogueChannel.title(),
                                    catalogueChannel.shortTitleExact(),
                                    catalogueChannel.slug,
                                    false));
                }
            }
            // The order is random on each load, and then a few topics are pinned. indexOf compares
            // against ChannelOnboard objects built from an id alone, and a topic already at index
            // 0 is not moved. Example: a shuffled A, 18, 19, B becomes 18, A, 19, B and then 18,
            // 19, A, B.
            Collections.shuffle(allChannels);

            // if these channels are displayed, move them to the first two positions
            if (allChannels.indexOf(new ChannelOnboard("18")) > 0) {
                Collections.swap(allChannels, allChannels.indexOf(new ChannelOnboard("18")), 0);
            }
            if (allChannels.indexOf(new ChannelOnboard("19")) > 0) {
                Collections.swap(allChannels, allChannels.indexOf(new ChannelOnboard("19")), 1);
            }
            // move to the last three positions
            int size = allChannels.size();
            // The same swaps place 827, 820 and 818 at the last three indexes, in that order.
            if (allChannels.indexOf(new ChannelOnboard("827")) > 0) {
                Collections.swap(allChannels, allChannels.indexOf(new ChannelOnboard("827")), size - 3);
            }
            if (allChannels.indexOf(new ChannelOnboard("820")) > 0) {
                Collections.swap(allChannels, allChannels.indexOf(new ChannelOnboard("820")), size - 2);
            }
            if (allChannels.indexOf(new ChannelOnboard("818")) > 0) {
                Collections.swap(allChannels, allChannels.indexOf(new ChannelOnboard("818")), size - 1);
            }

            return allChannels;
        }

        @Override
        protected void onPostExecute(ArrayList<ChannelOnboard> channels) {
            super.onPostExecute(channels);
            // Results are ignored once cancelled, which matches the cancel call in onDestroyView.
            if (!isCancelled()) {
                mChannelsTags.setVisibility(View.VISIBLE);
                mChannelsTagsScrollContainer.setVisibility(View.VISIBLE);
                int colorText = ColorUtils.getThemedColor(getActivity(), R.attr.themedPrimaryColor);
                mChannelsTermsPrivacy.setLinkTextColor(colorText);

                // Every topic is recorded as visible so that subchannel expansion skips it. The
                // three selection lists are passed to addChannelsTags along with the tag layout.
                mVisibleChannels.addAll(channels);
                ArrayList<String> selectedChannels = new ArrayList<>();
                OnboardingUiUtils.addChannelsTags(getContext(), mChannelsTags, channels, selectedChannels, mChannelsSelectedChannels, mChannelsSelectedChannelsIDs, mChannelsSelectedChannelsTitles, false, null);

                // try to load subchannels here
                for (ChannelOnboard channel : channels) {
                    // Prefetches subchannels for every topic in parallel so a tap can expand right
                    // away. The flag picks the direct lookup or the ancestor-based one.
                    new LoadSubchannels(getContext(), channel.id, mSelectedLangCode, CHANNELS_IDS_WITH_SUBCHANNELS.contains(channel.id)).execute();
                }
            }
        }
    }

    /**
     * Handles a topic tap. If that topic's subchannels have loaded, up to 6 that are not already
     * visible are appended to the tags, marked visible and tied to the parent id. Example: 10
     * subchannels of which 2 are visible add the first 6 of the remaining 8. With nothing loaded
     * for the id, the tap adds nothing.
     */
    public void onEventMainThread(Events.OnboardingTopicSelected event) {

        // show up to 6 not yet visible subchannels of the selected topic
        if (mChannelsSubchannels.get(event.channelId) != null) {
            ArrayList<Channel> selectedSubchannels = mChannelsSubchannels.get(event.channelId);
            ArrayList<ChannelOnboard> subchannels = new ArrayList<>();
            int count = 0;
            for (Channel selectedSubchannel : selectedSubchannels) {
                ChannelOnboard channel = new ChannelOnboard(
                        selectedSubchannel.id,
                        selectedSubchannel.title(),
                        selectedSubchannel.shortTitleExact());

                if (!mVisibleChannels.contains(channel)) {
                    subchannels.add(channel);
                    mVisibleChannels.add(channel);
                    count++;
                }
                // Checked after each candidate, so the loop stops as soon as the sixth new
                // subchannel is added.
                if (count >= 6) break;
            }

            ArrayList<String> selectedTags = new ArrayList<>();
            OnboardingUiUtils.addChannelsTags(getContext(), mChannelsTags, subchannels, selectedTags, mChannelsSelectedChannels, mChannelsSelectedChannelsIDs, mChannelsSelectedChannelsTitles, true, event.channelId);
        }
    }

    /**
     * Receives the outcome of createTourist. Progress is cleared and the buttons re-enabled first,
     * so a failure shows a toast and leaves continue and skip usable. On success after skip,
     * onboarding ends. Otherwise progress returns while the app matches, the suggested series, the
     * more-series pool and, for the play-later group, popular episodes all load in parallel.
     */
    public void onEventMainThread(Events.TouristUserCreationEvent event) {
        mChannelsProgress.setVisibility(View.INVISIBLE);
        mChannelsLogin.setEnabled(true);
        mChannelsContinue.setEnabled(true);
        if (event.created) {
            if (mChannelsSkipPressed) {
                done();
                return;
            }

            // Show progress while suggestions are loading
            mChannelsProgress.setVisibility(View.VISIBLE);
            mChannelsLogin.setEnabled(false);
            mChannelsContinue.setEnabled(false);
            suggestionsLoadSeriesMatches();
            suggestionsLoadSeries();
            suggestionsLoadMoreSeries();

            if (ABTesting.retentionOnboardingWithPlayLater(getContext())) {
                episodesLoadEpisodes();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.onboarding_tourist_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads one topic's subchannels. A topic flagged with subchannels reads them from its own
     * featured JSON. Any other topic first reads its ancestors from that URL, then the subchannels
     * of the last ancestor. Any failed or empty step yields null.
     */
    class LoadSubchannels extends ParallelAsyncTask<Void, Void, ArrayList<Channel>> {
        private static final String TAG = "LoadSubchannels";

        private Context mContext;
        private String mChannelId;
        private String mLanguageCode;
        private boolean mHasSubchannels;

        public LoadSubchannels(Context context,  String channelId, String languageCode, boolean hasSubchannels) {
            mContext = context.getApplicationContext();
            mChannelId = channelId;
            mLanguageCode = languageCode;
            mHasSubchannels = hasSubchannels;
        }

        @Override
        protected ArrayList<Channel> doInBackground(Void...params) {

            Alog.v(TAG, "doInBackground: load subchannels for id: " + mChannelId);

            if (mHasSubchannels) {
                PlayerFmApiImpl api = new PlayerFmApiImpl(mContext);
                String url = "https://player.fm/" + mLanguageCode + "/featured/" + mChannelId + ".json";

                Channel featured = api.getCatalogueSubchannels(url);
                if (featured != null) {
                    return featured.subChannels;
                }
            } else {
                PlayerFmApiImpl api = new PlayerFmApiImpl(mContext);
                String url = "https://player.fm/" + mLanguageCode + "/featured/" + mChannelId + ".json";

                Channel featured = api.getCatalogueAncestors(url);
                if (featured != null && featured.ancestors != null && !featured.ancestors.isEmpty()) {
                    // The subchannels fetched are those of the last entry in ancestors.
                    Channel channel = featured.ancestors.get(featured.ancestors.size() - 1);

                    api = new PlayerFmApiImpl(mContext);
                    url = "https://player.fm/" + mLanguageCode + "/featured/" + channel.id + ".json";

                    featured = api.getCatalogueSubchannels(url);
                    if (featured != null) {
                        return featured.subChannels;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Channel> subChannels) {
            super.onPostExecute(subChannels);

            // Null or empty results are only logged. Such a topic gets no map entry, so a tap on
            // it expands nothing.
            if (subChannels != null && subChannels.size() > 0) {
                Alog.v(TAG, "onPostExecute: subchannels for id: " + mChannelId + " count: " + subChannels.size());
                mChannelsSubchannels.put(mChannelId, subChannels);

                for (Channel subChannel : subChannels) {
                    mChannelsSubchannelsIds.add(subChannel.id);
                }
            } else {
                Alog.v(TAG, "onPostExecute: no subchannels for id: " + mChannelId);
            }
        }
    }

    // -------------------------------------------------------------------------------------------

    // app matches

    private void suggestionsLoadSeriesMatches() {
        // ExistingApps returns series paired with app package names. Each pair is fetched by the
        // series lookup URL, with the package name as the second parameter.
        List<ExistingApps.ExistingApp> apps = ExistingApps.getMatchesSeriesWithExistingApps(getContext());
        for (ExistingApps.ExistingApp app : apps) {
            LoadSeriesMatch matchTask = new LoadSeriesMatch();
            matchTask.execute(app.series.lookup, app.packageName);
        }
    }

    /**
     * Fetches a matched series, marks it subscribed and reports the package to analytics. On the
     * main thread, the series is added to mSuggestionsSeries unless already present. If it arrives
     * before LoadSeriesTask finishes, that task's merge places it after the first three loaded
     * series.
     */
    class LoadSeriesMatch extends ParallelAsyncTask<String, Void, Series> {
        @Override
        protected Series doInBackground(String...params) {

            Context context = getActivity().getApplicationContext();
            String url = params[0];

            PlayerFmApiImpl api = new PlayerFmApiImpl(context);
            Series series = api.getSeriesByUrl(url);
            if (series != null) {
                series.isSubscribed = true;
                FA.seriesMatchesApp(context, params[1], series.lookup);
            }
            return series;
        }

        @Override
        protected void onPostExecute(Series series) {
            super.onPostExecute(series);
            if (series != null && !mSuggestionsSeries.contains(series)) {
                mSuggestionsSeries.add(series);

                if (mSuggestionsAdapter != null) {
                    mSuggestionsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------

    // Suggestions

    private void suggestionsLoadSeries() {
        LoadSeriesTask loadSeriesTask = new LoadSeriesTask();
        loadSeriesTask.execute();
    }

    class LoadSeriesTask extends ParallelAsyncTask<Void, Void, ArrayList<Series>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button reads as continue when the episodes page will follow, and as done when
            // subscribing ends onboarding.
            if (mSuggestionsContinueOrDone != null) {
                if (ABTesting.retentionOnboardingWithPlayLater(getContext())) {
                    mSuggestionsContinueOrDone.setText(getResources().getString(R.string.login_existing_account_warning_action_continue));
                } else {
                    mSuggestionsContinueOrDone.setText(getResources().getString(R.string.onboarding_done));
                }
            }
        }

        @Override
        protected ArrayList<Series> doInBackground(Void...params) {

            Context context = getActivity().getApplicationContext();

            ArrayList<Series> allSeries = new ArrayList<>();

            PlayerFmApiImpl api = new PlayerFmApiImpl(context);

            // Fetches up to 20 series for the selected topics; IDs 7 and 19 produce
            // .../guru/channels-7,19.json?series_detail=full&series_limit=20. The language here
            // comes from the device locale, not from mSelectedLangCode.
            int limit = 20;
            String languageCode = LocaleHelper.getLanguage();
            String channelIds = StringUtils.arrayToSeparetedString(mChannelsSelectedChannelsIDs, ",");
            // series per selected tags
            String url = "https://player.fm/" + languageCode + "/guru/channels-" + channelIds + ".json?series_detail=full&series_limit=" + limit;

            Channel channel = api.getCatalogueSeries(url, null, 0);
            if (channel != null && channel.series != null) {
                // A short result is topped up from the 100-series pool only if LoadMoreSeriesTask
                // has already filled it. Otherwise suggestionsMore returns at once, and
                // LoadMoreSeriesTask tops the list up to 20 later.
                if (channel.series.size() < limit) {
                    suggestionsMore(limit - channel.series.size(), channel.series);
                }
                // All loaded series, including the top-up, start subscribed, so the user deselects
                // rather than selects.
                for (Series series : channel.series) {
                    series.isSubscribed = true;
                }
                allSeries.addAll(channel.series);
            }
            return allSeries;
        }

        @Override
        protected void onPostExecute(ArrayList<Series> allSeries) {
            super.onPostExecute(allSeries);

            // getContext() is null once the fragment is detached, and the result is then dropped.
            if (getContext() == null) {
                return;
            }

            Alog.v(TAG, "onPostExecute: suggestions loaded");

            // With no suggestions there is nothing to review, so onboarding ends directly.
            if (allSeries == null || allSeries.isEmpty()) {
                done();
            } else {
                // Prefetches episodes for each loaded series.
                suggestionsSyncSuggestedSeries(allSeries);

                // suggestions are loaded, remove channels from view
                Animation animationExit = AnimationUtils.loadAnimation(getContext(), R.anim.onboarding_slide_out_left);
                Animation animationEnter = AnimationUtils.loadAnimation(getContext(), R.anim.onboarding_slide_in_right);
                animationExit.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mChannelsView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The suggestions page is made visible before the animations start so its slide-in
                // shows. The topics page is hidden only when its slide-out ends.
                mSuggestionsView.setVisibility(View.VISIBLE);
                mChannelsView.startAnimation(animationExit);
                mSuggestionsView.startAnimation(animationEnter);

                // Merges with series already added by LoadSeriesMatch or a top-up. The loaded
                // series are removed, the first three are reinserted at the top and the rest
                // appended. Example: existing M and loaded A, B, C, D give A, B, C, M, D.
                mSuggestionsSeries.removeAll(allSeries);
                if (allSeries.size() > 3) {
                    // Put the first 3 loaded series at the top of the list
                    mSuggestionsSeries.addAll(0, allSeries.subList(0, 3));
                    mSuggestionsSeries.addAll(allSeries.subList(3, allSeries.size()));
                } else {
                    mSuggestionsSeries.addAll(allSeries);
                }

                // The adapter receives mSuggestionsSeries and the selected topics. Later additions
                // to that list are followed by notifyDataSetChanged.
                mSuggestionsAdapter = new OnboardingSeriesAdapter(getContext(), mSuggestionsSeries, "Onboarding", "Onboarding", new OnboardingSeriesAdapter.SubscribeListener() {
                    @Override
                    public void onSubscribeStatusChanged(String seriesLookup, boolean isSubscribed) {
                    }
                }, mChannelsSelectedChannels);
                mSuggestionsSeriesList.setAdapter(mSuggestionsAdapter);

                // add more button to list footer
                mSuggestionsMoreButton = new TextView(getContext());
                mSuggestionsMoreButton.setText(R.string.catalogue_carousel_show_more);
                mSuggestionsMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        suggestionsMore(20, mSuggestionsSeries);
                        FA.onboardingSuggestionsMore(getContext());
                    }
                });
                mSuggestionsMoreButton.setGravity(Gravity.CENTER);
                mSuggestionsMoreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                mSuggestionsMoreButton.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(getContext(), 80)));
                mSuggestionsSeriesList.addFooterView(mSuggestionsMoreButton);
                suggestionsUpdateMoreButton();
            }

        }
    }

    private void suggestionsLoadMoreSeries() {
        LoadMoreSeriesTask loadMoreSeriesTask = new LoadMoreSeriesTask();
        loadMoreSeriesTask.execute();
    }

    class LoadMoreSeriesTask extends ParallelAsyncTask<Void, Void, ArrayList<Series>> {

        /**
         * Fetches the larger pool of up to 100 series for the same topics. On failure it returns
         * an empty list rather than null, so callers can test isEmpty.
         */
        @Override
        protected ArrayList<Series> doInBackground(Void...params) {

            Context context = getActivity().getApplicationContext();

            PlayerFmApiImpl api = new PlayerFmApiImpl(context);

            String languageCode = LocaleHelper.getLanguage();
            String channelIds = StringUtils.arrayToSeparetedString(mChannelsSelectedChannelsIDs, ",");
            // series per selected tags
            String url = "https://player.fm/" + languageCode + "/guru/channels-" + channelIds + ".json?series_detail=full&series_limit=100";

            Channel channel = api.getCatalogueSeries(url, null, 0);
            if (channel != null && channel.series != null) {
                return channel.series;
            } else {
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Series> series) {
            super.onPostExecute(series);

            if (getContext() == null) {
                return;
            }

            // Replacing the pool may reveal the footer button.
            mSuggestionsMoreSeries = series;
            suggestionsUpdateMoreButton();

            // add additional series
            if (mSuggestionsSeries != null && mSuggestionsSeries.size() < 20) {
                suggestionsMore(20 - mSuggestionsSeries.size(), mSuggestionsSeries);
                // all should be subscribed
                for (Series s : mSuggestionsSeries) {
                    s.isSubscribed = true;
                }
                if (mSuggestionsAdapter != null) {
                    mSuggestionsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Starts one LoadMoreEpisodes per series, each counted by mSuggestionsLoadCallback.
     */
    private void suggestionsSyncSuggestedSeries(ArrayList<Series> list) {

        Alog.v(TAG, "suggestionsSyncSuggestedSeries: size: " + list.size());
        for (Series series : list) {
            LoadMoreEpisodes loadMoreEpisodes = new LoadMoreEpisodes(getActivity(), mSuggestionsLoadCallback, series.id, series.lookup, 0);
            loadMoreEpisodes.execute();
        }
    }

    /**
     * Copies up to limit series that addedSeries lacks from the pool, in pool order, and starts an
     * episode load for each. Example: limit 3 with the first pool entry already present adds pool
     * entries 2 to 4. It does nothing when the pool is empty or the target is null. Otherwise it
     * then refreshes the adapter and footer if they exist.
     */
    private void suggestionsMore(int limit, ArrayList<Series> addedSeries) {
        if (mSuggestionsMoreSeries == null || mSuggestionsMoreSeries.isEmpty() || addedSeries == null) {
            return;
        }

        int count = 0;
        for (Series s : mSuggestionsMoreSeries) {
            if (count < limit && !addedSeries.contains(s)) {
                addedSeries.add(s);
                Alog.v(TAG, "suggestionsMore: add series: " + count + " " + s.title);
                LoadMoreEpisodes loadMoreEpisodes = new LoadMoreEpisodes(getActivity(), mSuggestionsLoadCallback, s.id, s.lookup, 0);
                loadMoreEpisodes.execute();
                count++;
            }
        }

        if (mSuggestionsAdapter != null) {
            mSuggestionsAdapter.notifyDataSetChanged();
        }

        suggestionsUpdateMoreButton();
    }

    private void suggestionsUpdateMoreButton() {
        if (mSuggestionsMoreButton == null) {
            return;
        }
        // Sets zero height as well as GONE so the footer takes no space in the list.
        if (mSuggestionsMoreSeries.isEmpty()) {
            mSuggestionsMoreButton.setVisibility(View.GONE);
            mSuggestionsMoreButton.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        } else {
            mSuggestionsMoreButton.setVisibility(View.VISIBLE);
            mSuggestionsMoreButton.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(getContext(), 80)));
        }
    }

    /**
     * Subscribes every series still marked subscribed in the adapter, so it needs
     * mSuggestionsAdapter, which is created when suggestions load. After reporting the count and
     * posting AutomaticSubscriptionsHideClearOption, it shows the episodes page for the play-later
     * group or ends onboarding.
     */
    private void subscribeSuggestions() {
        Alog.v(TAG, "subscribeSuggestions: ");

        ArrayList<Series> series = mSuggestionsAdapter.getSeries();

        boolean addToPlayLater = ABTesting.retentionOnboardingWithPlayLater(getContext());

        // Subscribe all selected series
        int subscribedCount = 0;
        for (Series s: series) {
            if (s.isSubscribed) {
                subscribedCount++;
                Alog.v(TAG, "OnboardingSubscriben suggestionsContinueOrDone: subscribe series: " + s.title);
                SeriesUtils.subscribeOnboarding(getContext(), s, "onboarding", false);
            }
        }

        Alog.v(TAG, "suggestionsContinueOrDone: subscribed count: " + subscribedCount);
        FA.onboardingSuggestionsSubscriptionsCount(getContext(), subscribedCount);
        PrefUtils.setDismissKeepSubscriptions(getContext());
        EventBus.getDefault().post(new Events.AutomaticSubscriptionsHideClearOption());

        if (addToPlayLater) {
            episodesShowPage();
        } else {
            done();
        }
    }

    // -------------------------------------------------------------------------------------------

    // Episodes

    private void episodesShowPage() {
        // Switches pages without animation and enables episode swiping with right action 2. The
        // settings are saved before the episodes load.
        mSuggestionsView.setVisibility(View.GONE);
        mEpisodesView.setVisibility(View.VISIBLE);

        Settings.getInstance(getContext()).setSwipeEpisodeEnabled(true);
        Settings.getInstance(getContext()).setSwipeActionRight(2);
        Settings.getInstance(getContext()).save();

        // mSuggestionsSeries is passed in, and only its subscribed entries are used.
        episodesLoadEpisodesWithScore(mSuggestionsSeries);
    }

    private void episodesLoadEpisodes() {
        LoadEpisodesTask loadEpisodesTask = new LoadEpisodesTask();
        loadEpisodesTask.execute();
    }

    /**
     * Fetches up to 20 popular episodes for the topics, scores them and sorts them by descending
     * score. The result is kept in mEpisodes as filler for the scored list.
     */
    class LoadEpisodesTask extends ParallelAsyncTask<Void, Void, ArrayList<Episode>> {
        @Override
        protected ArrayList<Episode> doInBackground(Void...params) {

            Context context = getActivity().getApplicationContext();

            ArrayList<Episode> episodes = new ArrayList<>();
            PlayerFmApiImpl api = new PlayerFmApiImpl(context);
            String category = StringUtils.arrayToSeparetedString(mChannelsSelectedChannelsIDs, ",");
            // Built with mSelectedLangCode; replaceFirst then swaps a "/en/" segment for the
            // device language when supported. For example, en with device language de gives
            // /de/featured/topics.json. With any other mSelectedLangCode the replacement finds
            // nothing.
            String url = "https://player.fm/" + mSelectedLangCode + "/featured/topics.json?episode_detail=full&episode_limit=20&redirect=false";
            String languageCode = "en";

            if (LanguagesHelper.isCurrentLanguageSupported()) {
                String deviceLanguageCode = LocaleHelper.getLanguage();
                url = url.replaceFirst("/" + languageCode + "/", "/" + deviceLanguageCode + "/");
            }

            Channel catalogueEpisodes = api.getCatalogueEpisodes(url, "popular", 0);
            if (catalogueEpisodes != null && catalogueEpisodes.episodes != null) {
                episodes.addAll(catalogueEpisodes.episodes);
            }

            for (Episode episode : episodes) {
                episode.calculate(context);
                EpisodesScore.assignEpisodeScore(episode);
            }

            Collections.sort(episodes, new Comparator<Episode>() {
                @Override
                public int compare(Episode lhs, Episode rhs) {
                    return ((Integer) rhs.score).compareTo(lhs.score);
                }
            });

            return episodes;
        }

        @Override
        protected void onPostExecute(ArrayList<Episode> episodes) {
            super.onPostExecute(episodes);

            // Appends to mEpisodes and refreshes the episodes adapter if one is already attached.
            mEpisodes.addAll(episodes);

            if (mEpisodesList != null && mEpisodesList.getAdapter() != null) {
                mEpisodesList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the episodes page. The latest episodes of the subscribed suggested series are
     * queried, scored, sorted by descending score and cut to 7. On the main thread the list is
     * filled up to 7 from mEpisodes and becomes both mEpisodes and the adapter's data. For
     * example, 4 scored episodes plus 20 popular ones add the first 3 popular.
     */
    private void episodesLoadEpisodesWithScore(ArrayList<Series> series) {
        ArrayList<String> seriesIds = new ArrayList<>();
        for (Series serie: series) {
            if (serie.isSubscribed) {
                seriesIds.add(serie.id);
            }
        }
        Alog.v(TAG, "doInBackground: getLatestEpisodesFromSeries execute before ");
        ParallelAsyncTask<ArrayList<String>, Void, ArrayList<Episode>> loadEpisodesWithScoreTask = new ParallelAsyncTask<ArrayList<String>, Void, ArrayList<Episode>>() {
            @Override
            protected ArrayList<Episode> doInBackground(ArrayList<String>...params) {
                Alog.v(TAG, "doInBackground: getLatestEpisodesFromSeries start ");
                Context context = getActivity().getApplicationContext();
                ArrayList<String> ids = params[0];

                long startTime = System.currentTimeMillis();
                ArrayList<Episode> episodes = QueryHelper.getLatestEpisodesFromSeries(context, ids);
                long queryTime = System.currentTimeMillis() - startTime;
                Alog.v(TAG, "doInBackground: getLatestEpisodesFromSeries query total: " + queryTime);
                long assignTime = System.currentTimeMillis();
                for (Episode episode : episodes) {
                    EpisodesScore.assignEpisodeScore(episode);
                }
                assignTime = System.currentTimeMillis() - assignTime;
                Alog.v(TAG, "doInBackground: getLatestEpisodesFromSeries: assignEpisodeScore time: " + assignTime);

                long sortTime = System.currentTimeMillis();
                Collections.sort(episodes, new Comparator<Episode>() {
                    @Override
                    public int compare(Episode lhs, Episode rhs) {
                        return ((Integer) rhs.score).compareTo(lhs.score);
                    }
                });
                sortTime = System.currentTimeMillis() - sortTime;
                Alog.v(TAG, "doInBackground: getLatestEpisodesFromSeries: sort time: " + sortTime);
                for (Episode episode: episodes) {
                    Alog.v(TAG, "doInBackground: getLatestEpisodesFromSeries: score: " + episode.score + " title: " + episode.title);
                }
                // Copies the first 7 into a new list rather than returning a subList view.
                if (episodes.size() > 7) {
                    return new ArrayList<>(episodes.subList(0, 7));
                }
                return episodes;
            }

            @Override
            protected void onPostExecute(ArrayList<Episode> episodes) {
                super.onPostExecute(episodes);

                int maxCount = 7;
                int count = episodes.size();
                if (count < maxCount) {
                    // If LoadEpisodesTask has not finished yet, mEpisodes may be short or empty,
                    // and fewer than 7 episodes are shown.
                    episodes.addAll(mEpisodes.subList(0, Math.min(maxCount - count, mEpisodes.size())));
                }

                mEpisodes = episodes;


                // Set up recycler view for episodes

                EpisodesRecyclerAdapter episodesAdapter = new EpisodesRecyclerAdapter();
                // Configures the adapter for onboarding: no play-later toast, dividers shown, no
                // header, and no opening of episode details.
                episodesAdapter.setHidePlayLaterToast(true);
                episodesAdapter.setRecyclerView(mEpisodesList);
                episodesAdapter.setShowEpisodesDivider(true);
                episodesAdapter.setViewName("Onboarding");
                episodesAdapter.setHeaderView(null);
                episodesAdapter.setOnboardingStyle(true);
                episodesAdapter.setDisableOpeningEpisodeDetail(true);
                mEpisodesList.setLayoutManager(new LinearLayoutManager(getContext()));
                mEpisodesList.setHasFixedSize(true);
                mEpisodesList.setAdapter(episodesAdapter);
                episodesAdapter.setEpisodes(mEpisodes);
                episodesAdapter.notifyDataSetChanged();
            }
        };
        // Java cannot create a generic array directly, so Array.newInstance builds the
        // ArrayList<String>[] that execute's varargs need.
        ArrayList<String>[] params = (ArrayList<String>[])Array.newInstance(ArrayList.class, 1);
        params[0] = seriesIds;
        loadEpisodesWithScoreTask.execute(params);
        Alog.v(TAG, "doInBackground: getLatestEpisodesFromSeries execute after ");
        // Logs the shared executor's queue length and active count just after submitting. The cast
        // assumes THREAD_POOL_EXECUTOR is a ThreadPoolExecutor.
        ThreadPoolExecutor threadPoolExecutor = ((ThreadPoolExecutor)ParallelAsyncTask.THREAD_POOL_EXECUTOR);
        int queued = threadPoolExecutor.getQueue().size();
        int active = threadPoolExecutor.getActiveCount();
        Alog.v(TAG, "doInBackground: getLatestEpisodesFromSeries execute after queued: " + queued + " active: " + active);
    }
}
