/*
 * Binds the activity's layout views to its fields and sends input events to its handler methods;
 * unbind clears those fields again. bind has to run after the content view is set, because every
 * lookup uses findRequiredView, which fails when the id is not in the layout. unbind nulls only
 * the seven fields and leaves the listeners attached to their views.
 */
package fm.player.ui.settings.downloads;

import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class PowerDownloadingWifiListActivity$$ViewBinder<T extends PowerDownloadingWifiListActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.existing_container, "field 'mExistingContainer'");
    target.mExistingContainer = (View) finder.castView(view, R.id.existing_container, "field 'mExistingContainer'");
    view = (View) finder.findRequiredView(source, R.id.add_container, "field 'mAddContainer'");
    target.mAddContainer = (View) finder.castView(view, R.id.add_container, "field 'mAddContainer'");
    // One view supplies a field and two listeners, so the description passed in names all three
    // for the error message if the id is missing.
    view = (View) finder.findRequiredView(source, R.id.list_item_autocomplete_wifi, "field 'mWifiNameInput', method 'newWifiNameSubmitted', and method 'showAutoComplete'");
    target.mWifiNameInput = (AppCompatAutoCompleteTextView) finder.castView(view, R.id.list_item_autocomplete_wifi, "field 'mWifiNameInput'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(
          TextView p0,
          int p1,
          KeyEvent p2
        ) {
          // Only the action id (p1) is passed on, and the handler's boolean tells the text view
          // whether the editor action was consumed.
          return target.newWifiNameSubmitted(
            p1
          );
        }
      });
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override
        public boolean onTouch(
          View p0,
          MotionEvent p1
        ) {
          // The handler's return value decides whether the touch is consumed; the activity returns
          // false, so the text view still handles the touch itself.
          return target.showAutoComplete(
          );
        }
      });
    view = (View) finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = (ListView) finder.castView(view, R.id.list, "field 'mList'");
    view = (View) finder.findRequiredView(source, R.id.suggestions, "field 'mSuggestions'");
    target.mSuggestions = (ListView) finder.castView(view, R.id.suggestions, "field 'mSuggestions'");
    view = (View) finder.findRequiredView(source, R.id.instruction_message, "field 'mInstructionMessage'");
    target.mInstructionMessage = (TextView) finder.castView(view, R.id.instruction_message, "field 'mInstructionMessage'");
    view = (View) finder.findRequiredView(source, R.id.instruction_message_action_button, "field 'mInstructionActionButton'");
    target.mInstructionActionButton = (TextView) finder.castView(view, R.id.instruction_message_action_button, "field 'mInstructionActionButton'");
    // The add button gets a click listener but no field, so unbind has nothing to clear for it.
    view = (View) finder.findRequiredView(source, R.id.add_wifi, "method 'addWifi'");
    // DebouncingOnClickListener drops clicks that repeat in quick succession, so one tap adds the
    // typed name once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.addWifi(
          );
        }
      });
  }

  @Override
  public void unbind(final T target) {
    target.mExistingContainer = null;
    target.mAddContainer = null;
    target.mWifiNameInput = null;
    target.mList = null;
    target.mSuggestions = null;
    target.mInstructionMessage = null;
    target.mInstructionActionButton = null;
  }
}
