/*
 * Looks up the app_icon and app_name views inside source and stores them in a ShareViaAppItem's
 * fields. Both are fetched as required views, so a layout lacking either fails to bind; unbind
 * nulls both fields.
 */
package fm.player.ui.customviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import fm.player.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ShareViaAppItem$$ViewBinder<T extends fm.player.ui.customviews.ShareViaAppItem> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_icon, "field 'mAppIcon'");
    target.mAppIcon = finder.castView(view, R.id.app_icon, "field 'mAppIcon'");
    view = finder.findRequiredView(source, R.id.app_name, "field 'mAppName'");
    target.mAppName = finder.castView(view, R.id.app_name, "field 'mAppName'");
  }

  @Override
  public void unbind(T target) {
    target.mAppIcon = null;
    target.mAppName = null;
  }
}
