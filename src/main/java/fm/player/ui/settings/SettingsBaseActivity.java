/*
 * Common base for settings screens. It picks the settings theme styles, recolours the action bar
 * and status bar whenever a layout is set, and calls the subclass's loadSettings on each resume
 * and on every ReloadSettings event.
 */
package fm.player.ui.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.BaseActivity;
import fm.player.ui.themes.ActiveTheme;

public abstract class SettingsBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate; only theme value 7 replaces the window background with
        // the active theme's background colour.
        if (Settings.getInstance(this).display().getTheme() == 7) {
            getWindow().setBackgroundDrawable(new ColorDrawable(ActiveTheme.getBackgroundColor(this)));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSettings();
    }

    protected abstract void loadSettings();

    @Override
    protected int getAmoledThemeResId() {
        return R.style.Theme_PlayerFM_Settings_Dark_Amoled;
    }

    @Override
    protected int getDarkThemeResId() {
        return R.style.Theme_PlayerFM_Settings_Dark;
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Colours are applied after the layout is inflated, and again each time a layout is set.
        setActionBarColor(ActiveTheme.getPrimaryColor(this));
        setStatusBarColor(ActiveTheme.getPrimaryDarkColor(this));
    }

    public void onEvent(Events.ReloadSettings event) {
        loadSettings();
    }
}
