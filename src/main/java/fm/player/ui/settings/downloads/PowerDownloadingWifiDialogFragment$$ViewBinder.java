/*
 * Attaches the views of the power-downloading Wi-Fi dialog to its fields and click handlers by
 * resource id. Each radio button and its description text share one handler, so tapping either
 * runs the same action. unbind clears all six view fields.
 */
package fm.player.ui.settings.downloads;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * Writes directly to the target's package-private fields and calls its package-private click
 * methods, so the target must stay in this package.
 */
public class PowerDownloadingWifiDialogFragment$$ViewBinder<T extends fm.player.ui.settings.downloads.PowerDownloadingWifiDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description string if the id is missing from the
    // inflated layout, rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.always, "field 'mAlways' and method 'alwaysClicked'");
    target.mAlways = finder.castView(view, R.id.always, "field 'mAlways'");
    // DebouncingOnClickListener drops further clicks that arrive in quick succession, so a double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alwaysClicked();
      }
    });
    // The description text view calls the same handler as its radio button.
    view = finder.findRequiredView(source, R.id.always_description, "field 'mAlwaysDescription' and method 'alwaysClicked'");
    target.mAlwaysDescription = finder.castView(view, R.id.always_description, "field 'mAlwaysDescription'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alwaysClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.whitelist, "field 'mWhitelist' and method 'whitelistClicked'");
    target.mWhitelist = finder.castView(view, R.id.whitelist, "field 'mWhitelist'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.whitelistClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.whitelist_description, "field 'mWhitelistDescription' and method 'whitelistClicked'");
    target.mWhitelistDescription = finder.castView(view, R.id.whitelist_description, "field 'mWhitelistDescription'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.whitelistClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.blacklist, "field 'mBlacklist' and method 'blacklistClicked'");
    target.mBlacklist = finder.castView(view, R.id.blacklist, "field 'mBlacklist'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.blacklistClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.blacklist_description, "field 'mBlacklistDescription' and method 'blacklistClicked'");
    target.mBlacklistDescription = finder.castView(view, R.id.blacklist_description, "field 'mBlacklistDescription'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.blacklistClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Drops the view references so the target no longer holds the inflated layout.
    target.mAlways = null;
    target.mAlwaysDescription = null;
    target.mWhitelist = null;
    target.mWhitelistDescription = null;
    target.mBlacklist = null;
    target.mBlacklistDescription = null;
  }
}
