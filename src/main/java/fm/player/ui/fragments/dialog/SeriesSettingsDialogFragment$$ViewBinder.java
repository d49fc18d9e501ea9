/*
 * Copies views from the inflated dialog layout into the fragment's fields. It also attaches the
 * click and checked-change listeners that forward to the fragment's handler methods. bind must run
 * on the inflated view before any bound field or handler is used. unbind later clears the same
 * fields so the fragment stops referring to those views.
 */
package fm.player.ui.fragments.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * Generic over T so subclasses of the fragment can reuse it. Every field and handler it reaches
 * through target must stay non-private on the fragment, because this class only has package access
 * to it.
 */
public class SeriesSettingsDialogFragment$$ViewBinder<T extends SeriesSettingsDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from source, and the quoted text names the
    // field in that error. A renamed id or a removed view therefore fails at bind time rather than
    // at first use.
    view = finder.findRequiredView(source, R.id.series_settings, "field 'mSettingsView'");
    // castView converts the view to the field's declared type. A layout element of another type
    // fails here, with the same description in the message.
    target.mSettingsView = finder.castView(view, R.id.series_settings, "field 'mSettingsView'");
    view = finder.findRequiredView(source, R.id.always_show_when_subscribe, "field 'mAlwaysShowCheckbox' and method 'showSeriesDialogSettingsChange'");
    target.mAlwaysShowCheckbox = finder.castView(view, R.id.always_show_when_subscribe, "field 'mAlwaysShowCheckbox'");
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          target.showSeriesDialogSettingsChange(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.settings_container, "field 'mSettingsContainer'");
    // Container fields are plain View, so no cast is needed.
    target.mSettingsContainer = view;
    view = finder.findRequiredView(source, R.id.subscribed_status, "field 'mSubscribedStatus' and method 'toggleSubscribe'");
    target.mSubscribedStatus = finder.castView(view, R.id.subscribed_status, "field 'mSubscribedStatus'");
    // DebouncingOnClickListener drops clicks that follow another debounced click too closely. A
    // quick double tap therefore runs toggleSubscribe only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.toggleSubscribe();
        }
      });
    view = finder.findRequiredView(source, R.id.subscribed_status_categories, "field 'mSubscribedStatusCategories' and method 'toggleCategories'");
    target.mSubscribedStatusCategories = finder.castView(view, R.id.subscribed_status_categories, "field 'mSubscribedStatusCategories'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.toggleCategories();
        }
      });
    view = finder.findRequiredView(source, R.id.subscribed_status_description, "field 'mSubscribedStatusDescription' and method 'expandCategories'");
    target.mSubscribedStatusDescription = finder.castView(view, R.id.subscribed_status_description, "field 'mSubscribedStatusDescription'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.expandCategories();
        }
      });
    view = finder.findRequiredView(source, R.id.categories_container, "field 'mCategoriesContainer'");
    target.mCategoriesContainer = view;
    view = finder.findRequiredView(source, R.id.categories, "field 'mCategories'");
    target.mCategories = finder.castView(view, R.id.categories, "field 'mCategories'");
    view = finder.findRequiredView(source, R.id.new_category_name, "field 'mNewCategoryName'");
    target.mNewCategoryName = finder.castView(view, R.id.new_category_name, "field 'mNewCategoryName'");
    view = finder.findRequiredView(source, R.id.new_category_public, "field 'mNewCategoryPublic'");
    target.mNewCategoryPublic = finder.castView(view, R.id.new_category_public, "field 'mNewCategoryPublic'");
    view = finder.findRequiredView(source, R.id.new_category_container, "field 'mNewCategoryContainer'");
    target.mNewCategoryContainer = view;
    view = finder.findRequiredView(source, R.id.new_category_name_suggestions_flow, "field 'mNewCategoryNameSuggestionsFlow'");
    target.mNewCategoryNameSuggestionsFlow = finder.castView(view, R.id.new_category_name_suggestions_flow, "field 'mNewCategoryNameSuggestionsFlow'");
    view = finder.findRequiredView(source, R.id.action_button_positive, "field 'mActionPositive' and method 'onPositiveButton'");
    target.mActionPositive = finder.castView(view, R.id.action_button_positive, "field 'mActionPositive'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onPositiveButton();
        }
      });
    // This row has a handler but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.new_category_public_row, "method 'newCategoryPublic'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.newCategoryPublic();
        }
      });
  }

  /**
   * Only the thirteen field references are nulled here. The listeners set in bind remain attached
   * to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mSettingsView = null;
    target.mAlwaysShowCheckbox = null;
    target.mSettingsContainer = null;
    target.mSubscribedStatus = null;
    target.mSubscribedStatusCategories = null;
    target.mSubscribedStatusDescription = null;
    target.mCategoriesContainer = null;
    target.mCategories = null;
    target.mNewCategoryName = null;
    target.mNewCategoryPublic = null;
    target.mNewCategoryContainer = null;
    target.mNewCategoryNameSuggestionsFlow = null;
    target.mActionPositive = null;
  }
}
