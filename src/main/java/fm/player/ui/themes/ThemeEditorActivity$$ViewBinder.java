/*
 * Binds the theme editor activity's layout views to its fields and wires click listeners on its
 * rows to the editor's handler methods. bind runs once per inflated layout: for each id it looks
 * the view up, casts it where the field is not a plain View, stores it on the target, and, for
 * clickable rows, attaches a listener that calls one handler on the target. unbind clears the same
 * fields again. The ids, field names and handler names here must match the @Bind and @OnClick
 * members declared in ThemeEditorActivity.
 */
package fm.player.ui.themes;

import android.view.View;

import butterknife.ButterKnife;

import fm.player.R;

/**
 * The type parameter lets this binder serve ThemeEditorActivity or a subclass of it, and all field
 * writes go through the package-private fields that class declares.
 */
public class ThemeEditorActivity$$ViewBinder<T extends fm.player.ui.themes.ThemeEditorActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * source is the object views are searched in, and finder decides how; ThemeEditorActivity calls
   * ButterKnife.bind(this) right after setContentView, so every id below must already exist in
   * theme_editor_activity. Each lookup is required: if an id is absent, findRequiredView fails and
   * names the quoted field or method in its message, so a layout change that drops a view fails
   * here rather than later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single local view is reused for every lookup, so each field assignment must read it
    // before the next findRequiredView replaces it.
    view = finder.findRequiredView(source, R.id.existing_themes, "field 'mExistingThemes'");
    // castView converts the found view to the declared field type, here a LinearLayout; a view of
    // the wrong class in the layout fails here, with the same description in the message.
    target.mExistingThemes = finder.castView(view, R.id.existing_themes, "field 'mExistingThemes'");
    view = finder.findRequiredView(source, R.id.preview_viewpager, "field 'mViewPagerPreview'");
    target.mViewPagerPreview = finder.castView(view, R.id.preview_viewpager, "field 'mViewPagerPreview'");
    view = finder.findRequiredView(source, R.id.preview_indicator, "field 'mPreviewIndicator'");
    target.mPreviewIndicator = finder.castView(view, R.id.preview_indicator, "field 'mPreviewIndicator'");
    // Fields typed as plain View, such as this indicator background, are assigned straight from
    // the lookup with no cast.
    view = finder.findRequiredView(source, R.id.preview_indicator_background, "field 'mPreviewIndicatorBackground'");
    target.mPreviewIndicatorBackground = view;
    view = finder.findRequiredView(source, R.id.editor_container, "field 'mEditorContainer'");
    target.mEditorContainer = finder.castView(view, R.id.editor_container, "field 'mEditorContainer'");
    // This row is both stored in a field and given a click handler, so the description names both
    // the field and the method.
    view = finder.findRequiredView(source, R.id.theme_edit_row, "field 'mThemeEditRow' and method 'editSystemTheme'");
    target.mThemeEditRow = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap on a row starts one dialog or one new theme instead of two.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // target is a final parameter captured by the anonymous listener, so the listener keeps
          // a reference to the activity for as long as the view holds the listener.
          target.editSystemTheme();
        }
      });
    view = finder.findRequiredView(source, R.id.theme_name_row, "field 'mThemeNameRow' and method 'editThemeName'");
    target.mThemeNameRow = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editThemeName();
        }
      });
    view = finder.findRequiredView(source, R.id.theme_name_value, "field 'mThemeName'");
    target.mThemeName = finder.castView(view, R.id.theme_name_value, "field 'mThemeName'");
    view = finder.findRequiredView(source, R.id.palette, "field 'mPalette'");
    target.mPalette = finder.castView(view, R.id.palette, "field 'mPalette'");
    view = finder.findRequiredView(source, R.id.primary_color_preview, "field 'mPrimaryColorPreview'");
    target.mPrimaryColorPreview = view;
    view = finder.findRequiredView(source, R.id.accent_color_preview, "field 'mAccentColorPreview'");
    target.mAccentColorPreview = view;
    view = finder.findRequiredView(source, R.id.active_episode_color_preview, "field 'mActiveEpisodeColorPreview'");
    target.mActiveEpisodeColorPreview = view;
    view = finder.findRequiredView(source, R.id.background_color_preview, "field 'mBackgroundColorPreview'");
    target.mBackgroundColorPreview = view;
    view = finder.findRequiredView(source, R.id.text_color_preview, "field 'mTextColorPreview'");
    target.mTextColorPreview = view;
    view = finder.findRequiredView(source, R.id.features, "field 'mFeatures'");
    target.mFeatures = finder.castView(view, R.id.features, "field 'mFeatures'");
    view = finder.findRequiredView(source, R.id.fullscreen_player_color_preview, "field 'mFullscreenPlayerPreview'");
    target.mFullscreenPlayerPreview = view;
    view = finder.findRequiredView(source, R.id.mini_player_color_preview, "field 'mMiniPlayerPreview'");
    target.mMiniPlayerPreview = view;
    view = finder.findRequiredView(source, R.id.details_color_preview, "field 'mDetailsColorPreview'");
    target.mDetailsColorPreview = view;
    view = finder.findRequiredView(source, R.id.details_color_desc, "field 'mDetailsColorDesc'");
    target.mDetailsColorDesc = finder.castView(view, R.id.details_color_desc, "field 'mDetailsColorDesc'");
    view = finder.findRequiredView(source, R.id.fullscreen_player_color_desc, "field 'mFullscreenPlayerDesc'");
    target.mFullscreenPlayerDesc = finder.castView(view, R.id.fullscreen_player_color_desc, "field 'mFullscreenPlayerDesc'");
    view = finder.findRequiredView(source, R.id.mini_player_color_desc, "field 'mMiniPlayerDesc'");
    target.mMiniPlayerDesc = finder.castView(view, R.id.mini_player_color_desc, "field 'mMiniPlayerDesc'");
    view = finder.findRequiredView(source, R.id.active_episode_color_desc, "field 'mActiveEpisodeDesc'");
    target.mActiveEpisodeDesc = finder.castView(view, R.id.active_episode_color_desc, "field 'mActiveEpisodeDesc'");
    view = finder.findRequiredView(source, R.id.play_button_progress_color_preview, "field 'mPlayButtonProgressPreview'");
    target.mPlayButtonProgressPreview = view;
    view = finder.findRequiredView(source, R.id.play_button_progress_color_preview_desc, "field 'mPlayButtonProgressPreviewDesc'");
    target.mPlayButtonProgressPreviewDesc = finder.castView(view, R.id.play_button_progress_color_preview_desc, "field 'mPlayButtonProgressPreviewDesc'");
    view = finder.findRequiredView(source, R.id.play_button_stroke_color_preview, "field 'mPlayButtonStrokePreview'");
    target.mPlayButtonStrokePreview = view;
    view = finder.findRequiredView(source, R.id.play_button_stroke_color_preview_desc, "field 'mPlayButtonStrokePreviewDesc'");
    target.mPlayButtonStrokePreviewDesc = finder.castView(view, R.id.play_button_stroke_color_preview_desc, "field 'mPlayButtonStrokePreviewDesc'");
    view = finder.findRequiredView(source, R.id.sidemenu_dialogs_color_preview_desc, "field 'mSidemenuDialogsPreviewDesc'");
    target.mSidemenuDialogsPreviewDesc = finder.castView(view, R.id.sidemenu_dialogs_color_preview_desc, "field 'mSidemenuDialogsPreviewDesc'");
    view = finder.findRequiredView(source, R.id.sidemenu_dialogs_color_row_preview, "field 'mSidemenuDialogsPreview'");
    target.mSidemenuDialogsPreview = view;
    // From here on the rows are looked up only to attach a click listener; none of them is stored
    // on the target, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.primary_color_row, "method 'editPrimaryColor'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editPrimaryColor();
        }
      });
    view = finder.findRequiredView(source, R.id.accent_color_row, "method 'editAccentColor'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editAccentColor();
        }
      });
    view = finder.findRequiredView(source, R.id.active_episode_color_row, "method 'editStatusButtonsColor'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editStatusButtonsColor();
        }
      });
    view = finder.findRequiredView(source, R.id.background_color_row, "method 'editBackgroundColor'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editBackgroundColor();
        }
      });
    view = finder.findRequiredView(source, R.id.text_color_row, "method 'editTextColor'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editTextColor();
        }
      });
    // Both player rows reach the same selectColorForPlayer logic in the activity through separate
    // handler methods, one per row.
    view = finder.findRequiredView(source, R.id.fullscreen_player_color_row, "method 'fullscreenPlayerColor'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.fullscreenPlayerColor();
        }
      });
    view = finder.findRequiredView(source, R.id.mini_player_color_row, "method 'miniPlayerColor'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.miniPlayerColor();
        }
      });
    view = finder.findRequiredView(source, R.id.details_color_row, "method 'detailsColor'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.detailsColor();
        }
      });
    view = finder.findRequiredView(source, R.id.play_button_progress_color_row, "method 'editPlayButtonProgressColor'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editPlayButtonProgressColor();
        }
      });
    view = finder.findRequiredView(source, R.id.play_button_stroke_color_row, "method 'editPlayButtonStrokeColor'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editPlayButtonStrokeColor();
        }
      });
    // Last binding; the order of lookups has no effect on the result because each one writes a
    // different field or listener.
    view = finder.findRequiredView(source, R.id.sidemenu_dialogs_color_row, "method 'sidemenuDialogs'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sidemenuDialogs();
        }
      });
  }

  @Override public void unbind(T target) {
    // Click listeners are left on the views themselves; only the activity's references to the
    // views are cleared.
    target.mExistingThemes = null;
    target.mViewPagerPreview = null;
    target.mPreviewIndicator = null;
    target.mPreviewIndicatorBackground = null;
    target.mEditorContainer = null;
    target.mThemeEditRow = null;
    target.mThemeNameRow = null;
    target.mThemeName = null;
    target.mPalette = null;
    target.mPrimaryColorPreview = null;
    target.mAccentColorPreview = null;
    target.mActiveEpisodeColorPreview = null;
    target.mBackgroundColorPreview = null;
    target.mTextColorPreview = null;
    target.mFeatures = null;
    target.mFullscreenPlayerPreview = null;
    target.mMiniPlayerPreview = null;
    target.mDetailsColorPreview = null;
    target.mDetailsColorDesc = null;
    target.mFullscreenPlayerDesc = null;
    target.mMiniPlayerDesc = null;
    target.mActiveEpisodeDesc = null;
    target.mPlayButtonProgressPreview = null;
    target.mPlayButtonProgressPreviewDesc = null;
    target.mPlayButtonStrokePreview = null;
    target.mPlayButtonStrokePreviewDesc = null;
    target.mSidemenuDialogsPreviewDesc = null;
    target.mSidemenuDialogsPreview = null;
  }
}
