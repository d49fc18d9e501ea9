/*
 * Connects a MiniPlayerExtraView to its inflated layout. bind looks up each required child by
 * resource id, casts it to the field's type and stores it on the target. It then attaches click
 * and long-click listeners that forward to the target's handler methods, and unbind clears the
 * view fields again. bind must run before any of the target's code reads those fields. The binder
 * sits in the same package, so the target's fields and handlers must not be private. Lookups run
 * in a fixed order, so the first id missing from the layout is the one reported in the error.
 */
package fm.player.ui.player;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * Typed by T so it can bind MiniPlayerExtraView or a subclass. It keeps no state of its own, so
 * one instance can bind any number of targets.
 */
public class MiniPlayerExtraView$$ViewBinder<T extends fm.player.ui.player.MiniPlayerExtraView> implements ButterKnife.ViewBinder<T> {

  /**
   * The finder searches source for each id. MiniPlayerExtraView binds itself, so source is the
   * view's own hierarchy. The one local view is reassigned for every lookup, so each view's
   * listeners are attached right after its lookup and before the next reassignment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The last argument is the description used in the error when the id is absent or the cast
    // fails. It names the field and every method bound to that id.
    view = finder.findRequiredView(source, R.id.card1,
        "field 'mCard1'");
    target.mCard1 = finder.castView(view, R.id.card1, "field 'mCard1'");
    view = finder.findRequiredView(source, R.id.casting_label,
        "field 'mCastingLabel'");
    target.mCastingLabel = finder.castView(view, R.id.casting_label, "field 'mCastingLabel'");
    view = finder.findRequiredView(source, R.id.casting_divider,
        "field 'mCastingDivider'");
    target.mCastingDivider = finder.castView(view, R.id.casting_divider, "field 'mCastingDivider'");
    view = finder.findRequiredView(source, R.id.episode_title,
        "field 'mEpisodeTitle'");
    target.mEpisodeTitle = finder.castView(view, R.id.episode_title, "field 'mEpisodeTitle'");
    view = finder.findRequiredView(source, R.id.time,
        "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
    // A single view can carry a field, a click method and a long-click method. The description
    // names all three, so a missing bookmark view reports every binding that depends on it.
    view = finder.findRequiredView(source, R.id.bookmark,
        "field 'mBookmark', method 'bookmark', and method 'bookmarkInfo'");
    target.mBookmark = finder.castView(view, R.id.bookmark, "field 'mBookmark'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on a later
    // main-thread pass. A fast double tap therefore calls bookmark only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.bookmark();
      }
    });
    // The long-click result is passed straight back to Android. The target's info methods return
    // true, which marks the press as consumed so no click follows it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.bookmarkInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.share,
        "field 'mShare', method 'share', and method 'shareLongClick'");
    target.mShare = finder.castView(view, R.id.share, "field 'mShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.share();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.shareLongClick();
      }
    });
    // The info button and title_container further down both call openEpisode, so the same action
    // can be reached from two views.
    view = finder.findRequiredView(source, R.id.info,
        "field 'mInfo', method 'openEpisode', and method 'infoInfo'");
    target.mInfo = finder.castView(view, R.id.info, "field 'mInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openEpisode();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.infoInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.settings,
        "field 'mSettings', method 'settings', and method 'settingsInfo'");
    target.mSettings = finder.castView(view, R.id.settings, "field 'mSettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.settings();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.settingsInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.sleep,
        "field 'mSleepTimer', method 'sleep', and method 'sleepInfo'");
    target.mSleepTimer = finder.castView(view, R.id.sleep, "field 'mSleepTimer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sleep();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.sleepInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.sleep_time,
        "field 'mSleepTime'");
    target.mSleepTime = finder.castView(view, R.id.sleep_time, "field 'mSleepTime'");
    // Plain View fields such as the sliding-tabs container are assigned without castView, because
    // no narrower type is needed.
    view = finder.findRequiredView(source, R.id.sliding_tabs_container,
        "field 'mSlidingTabsContainer'");
    target.mSlidingTabsContainer = view;
    view = finder.findRequiredView(source, R.id.sliding_tabs,
        "field 'mSlidingTabLayout'");
    target.mSlidingTabLayout = finder.castView(view, R.id.sliding_tabs, "field 'mSlidingTabLayout'");
    view = finder.findRequiredView(source, R.id.audio_effects_container,
        "field 'mAudioEffectsContainer'");
    target.mAudioEffectsContainer = view;
    view = finder.findRequiredView(source, R.id.audio_effects,
        "field 'mAudioEffectsView'");
    target.mAudioEffectsView = finder.castView(view, R.id.audio_effects, "field 'mAudioEffectsView'");
    view = finder.findRequiredView(source, R.id.play_later_container,
        "field 'mPlayLaterContainer'");
    target.mPlayLaterContainer = view;
    view = finder.findRequiredView(source, R.id.play_later,
        "field 'mPlayLater', method 'playLater', and method 'playLaterInfo'");
    target.mPlayLater = finder.castView(view, R.id.play_later, "field 'mPlayLater'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.playLater();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.playLaterInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.play_later_remove,
        "field 'mPlayLaterRemove', method 'playLaterRemove', and method 'playLaterRemoveInfo'");
    target.mPlayLaterRemove = finder.castView(view, R.id.play_later_remove, "field 'mPlayLaterRemove'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.playLaterRemove();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.playLaterRemoveInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.mark_played,
        "field 'mMarkPlayed', method 'markPlayed', and method 'markPlayedInfo'");
    target.mMarkPlayed = finder.castView(view, R.id.mark_played, "field 'mMarkPlayed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.markPlayed();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.markPlayedInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.mark_unplayed,
        "field 'mMarkUnPlayed', method 'markUnPlayed', and method 'markUnPlayedInfo'");
    target.mMarkUnPlayed = finder.castView(view, R.id.mark_unplayed, "field 'mMarkUnPlayed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.markUnPlayed();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.markUnPlayedInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.next,
        "field 'mNext', method 'next', and method 'nextInfo'");
    target.mNext = finder.castView(view, R.id.next, "field 'mNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.next();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.nextInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.previous,
        "field 'mPrevious', method 'previous', and method 'previousInfo'");
    target.mPrevious = finder.castView(view, R.id.previous, "field 'mPrevious'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.previous();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.previousInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.audio_effects_not_available,
        "field 'mAudioEffectsNotAvailable'");
    target.mAudioEffectsNotAvailable = finder.castView(view, R.id.audio_effects_not_available, "field 'mAudioEffectsNotAvailable'");
    view = finder.findRequiredView(source, R.id.sleep_title,
        "field 'mSleepTitle'");
    target.mSleepTitle = finder.castView(view, R.id.sleep_title, "field 'mSleepTitle'");
    view = finder.findRequiredView(source, R.id.sleep_buttons_container,
        "field 'mSleepButtonsContainer'");
    target.mSleepButtonsContainer = finder.castView(view, R.id.sleep_buttons_container, "field 'mSleepButtonsContainer'");
    // sleep_extend_by has a debounced click handler but, unlike the toolbar buttons above, no
    // long-click info handler.
    view = finder.findRequiredView(source, R.id.sleep_extend_by,
        "field 'mSleepExtendBy' and method 'sleepExtendByClicked'");
    target.mSleepExtendBy = finder.castView(view, R.id.sleep_extend_by, "field 'mSleepExtendBy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sleepExtendByClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.sleep_extend_by_text,
        "field 'mSleepExtendByText'");
    target.mSleepExtendByText = finder.castView(view, R.id.sleep_extend_by_text, "field 'mSleepExtendByText'");
    view = finder.findRequiredView(source, R.id.sleep_container,
        "field 'mSleepContainer'");
    target.mSleepContainer = view;
    view = finder.findRequiredView(source, R.id.controls_container,
        "field 'mControlsContainer'");
    target.mControlsContainer = view;
    // From here on, views are looked up only to attach listeners. No field keeps them, so unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.title_container,
        "method 'openEpisode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openEpisode();
      }
    });
    // The four sleep_plus buttons each call their own target method, and each of those passes a
    // fixed amount (5, 15, 30 or 60) to the presenter's sleepTimerAdd.
    view = finder.findRequiredView(source, R.id.sleep_plus_5,
        "method 'sleep5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sleep5();
      }
    });
    view = finder.findRequiredView(source, R.id.sleep_plus_15,
        "method 'sleep15'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sleep15();
      }
    });
    view = finder.findRequiredView(source, R.id.sleep_plus_30,
        "method 'sleep30'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sleep30();
      }
    });
    view = finder.findRequiredView(source, R.id.sleep_plus_60,
        "method 'sleep60'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sleep60();
      }
    });
    view = finder.findRequiredView(source, R.id.sleep_current_episode,
        "method 'sleepCurrentEpisode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sleepCurrentEpisode();
      }
    });
    view = finder.findRequiredView(source, R.id.sleep_cancel,
        "method 'sleepCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sleepCancel();
      }
    });
  }

  /**
   * Clears only the field references that bind assigned. Listeners stay attached to the views, and
   * mTabGlobal and mTabSeries are not touched, because they are built by the view itself rather
   * than bound here.
   */
  @Override public void unbind(T target) {
    target.mCard1 = null;
    target.mCastingLabel = null;
    target.mCastingDivider = null;
    target.mEpisodeTitle = null;
    target.mTime = null;
    target.mBookmark = null;
    target.mShare = null;
    target.mInfo = null;
    target.mSettings = null;
    target.mSleepTimer = null;
    target.mSleepTime = null;
    target.mSlidingTabsContainer = null;
    target.mSlidingTabLayout = null;
    target.mAudioEffectsContainer = null;
    target.mAudioEffectsView = null;
    target.mPlayLaterContainer = null;
    target.mPlayLater = null;
    target.mPlayLaterRemove = null;
    target.mMarkPlayed = null;
    target.mMarkUnPlayed = null;
    target.mNext = null;
    target.mPrevious = null;
    target.mAudioEffectsNotAvailable = null;
    target.mSleepTitle = null;
    target.mSleepButtonsContainer = null;
    target.mSleepExtendBy = null;
    target.mSleepExtendByText = null;
    target.mSleepContainer = null;
    target.mControlsContainer = null;
  }
}
