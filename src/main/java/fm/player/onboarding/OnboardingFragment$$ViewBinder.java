/*
 * Connects an OnboardingFragment to its inflated layout. bind looks up each view by resource id,
 * stores it in the fragment's matching field and attaches click and long-click handlers that
 * forward to the fragment's methods; unbind sets those fields back to null. ButterKnife.bind in
 * the fragment's onCreateView drives bind, and ButterKnife.unbind in onDestroyView drives unbind.
 * The fields are therefore set between those two lifecycle calls. The handlers hold the target
 * directly, so a tap reaches the fragment as long as the view keeps its listener.
 */
package fm.player.onboarding;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class OnboardingFragment$$ViewBinder<T extends fm.player.onboarding.OnboardingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_onboarding_star_channels, "field 'mChannelsView'");
    target.mChannelsView = view;
    view = finder.findRequiredView(source, R.id.fragment_onboarding_subscribed_series, "field 'mSuggestionsView'");
    target.mSuggestionsView = view;
    view = finder.findRequiredView(source, R.id.fragment_onboarding_episodes, "field 'mEpisodesView'");
    target.mEpisodesView = view;
    view = finder.findRequiredView(source, R.id.settings_link, "field 'mSettingsLink' and method 'settings'");
    target.mSettingsLink = view;
    // The long-click result comes straight from the fragment method. settings and
    // experimentalSettings return true, which consumes the gesture so no ordinary click follows
    // it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.settings();
      }
    });
    view = finder.findRequiredView(source, R.id.experimental_settings_link, "field 'mExperimentalSettingsLink' and method 'experimentalSettings'");
    target.mExperimentalSettingsLink = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.experimentalSettings();
      }
    });
    view = finder.findRequiredView(source, R.id.channels_terms_privacy, "field 'mChannelsTermsPrivacy'");
    // castView converts the found View to the field's declared type, here TextView, and uses the
    // description if the cast does not fit.
    target.mChannelsTermsPrivacy = finder.castView(view, R.id.channels_terms_privacy, "field 'mChannelsTermsPrivacy'");
    view = finder.findRequiredView(source, R.id.channels_continue, "field 'mChannelsContinue' and method 'channelsContinue'");
    target.mChannelsContinue = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled. A quick double tap therefore does not call channelsContinue twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.channelsContinue();
        }
      });
    view = finder.findRequiredView(source, R.id.channels_login, "field 'mChannelsLogin' and method 'login'");
    target.mChannelsLogin = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, R.id.channels_progress, "field 'mChannelsProgress'");
    target.mChannelsProgress = view;
    view = finder.findRequiredView(source, R.id.channels_title, "field 'mChannelsTitle'");
    target.mChannelsTitle = view;
    view = finder.findRequiredView(source, R.id.channels_tags_scroll_container, "field 'mChannelsTagsScrollContainer'");
    target.mChannelsTagsScrollContainer = view;
    view = finder.findRequiredView(source, R.id.channels_tags, "field 'mChannelsTags'");
    target.mChannelsTags = finder.castView(view, R.id.channels_tags, "field 'mChannelsTags'");
    view = finder.findRequiredView(source, R.id.suggestions_title, "field 'mSuggestionsTitle'");
    target.mSuggestionsTitle = view;
    view = finder.findRequiredView(source, R.id.suggestions_list_series, "field 'mSuggestionsSeriesList'");
    target.mSuggestionsSeriesList = finder.castView(view, R.id.suggestions_list_series, "field 'mSuggestionsSeriesList'");
    view = finder.findRequiredView(source, R.id.suggestions_continue_or_done, "method 'suggestionsContinueOrDone'");
    target.mSuggestionsContinueOrDone = finder.castView(view, R.id.suggestions_continue_or_done, "field 'mSuggestionsContinueOrDone'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.suggestionsContinueOrDone();
        }
      });
    view = finder.findRequiredView(source, R.id.suggestions_progress, "field 'mSuggestionsProgress'");
    target.mSuggestionsProgress = view;
    view = finder.findRequiredView(source, R.id.episodes_title, "field 'mEpisodesTitle'");
    target.mEpisodesTitle = view;
    view = finder.findRequiredView(source, R.id.episodes_list, "field 'mEpisodesList'");
    target.mEpisodesList = finder.castView(view, R.id.episodes_list, "field 'mEpisodesList'");
    view = finder.findRequiredView(source, R.id.episodes_play_later_desc, "field 'mEpisodesPlayLaterDesc'");
    target.mEpisodesPlayLaterDesc = finder.castView(view, R.id.episodes_play_later_desc, "field 'mEpisodesPlayLaterDesc'");
    // Views bound only for a click handler get no field: this skip button and the remaining skip,
    // add-all, remove-all and done buttons. unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.episodes_skip, "method 'episodesSkip'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.episodesSkip();
        }
      });
    view = finder.findRequiredView(source, R.id.suggestions_skip, "method 'suggestionsSkip'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.suggestionsSkip();
        }
      });
    view = finder.findRequiredView(source, R.id.channels_skip, "method 'channelsSkip'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.channelsSkip();
        }
      });
    view = finder.findRequiredView(source, R.id.suggestions_add_all, "method 'suggestionsAddAll'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.suggestionsAddAll();
        }
      });
    view = finder.findRequiredView(source, R.id.suggestions_remove_all, "method 'suggestionsRemoveAll'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.suggestionsRemoveAll();
        }
      });
    view = finder.findRequiredView(source, R.id.episodes_done, "method 'episodesDone'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.episodesDone();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.mChannelsView = null;
    target.mSuggestionsView = null;
    target.mEpisodesView = null;
    target.mSettingsLink = null;
    target.mExperimentalSettingsLink = null;
    target.mChannelsTermsPrivacy = null;
    target.mChannelsContinue = null;
    target.mChannelsLogin = null;
    target.mChannelsProgress = null;
    target.mChannelsTitle = null;
    target.mChannelsTagsScrollContainer = null;
    target.mChannelsTags = null;
    target.mSuggestionsTitle = null;
    target.mSuggestionsSeriesList = null;
    target.mSuggestionsContinueOrDone = null;
    target.mSuggestionsProgress = null;
    target.mEpisodesTitle = null;
    target.mEpisodesList = null;
    target.mEpisodesPlayLaterDesc = null;
  }
}
