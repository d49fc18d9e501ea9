/*
 * Edits one of two saved lists of Wi-Fi network names, whitelist or blacklist, chosen by an intent
 * extra. onCreate binds the views and builds the list adapter, and the loadSettings override fills
 * mWifiList from Settings. Every add or delete changes mWifiList, saves it back and refills the
 * adapter. An add panel swaps in for the list and offers nearby networks as suggestions when
 * permission, location and Wi-Fi allow; otherwise it shows a message with an action to fix the
 * cause. onPause turns the list state into the stored mode value.
 */
package fm.player.ui.settings.downloads;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTouch;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.permissions.PermissionUtil;
import fm.player.ui.settings.SettingsBaseActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.themes.views.ViewDividerTint;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PowerDownloadingWifiListActivity extends SettingsBaseActivity {

    private static final String TAG = PowerDownloadingWifiListActivity.class.getSimpleName();

    /**
     * Intent extra key: true opens the whitelist, false the blacklist.
     */
    private static final String ARG_WHITELIST = "ARG_WHITELIST";

    @Bind(R.id.existing_container) View mExistingContainer;
    @Bind(R.id.add_container) View mAddContainer;
    @Bind(R.id.list_item_autocomplete_wifi) AppCompatAutoCompleteTextView mWifiNameInput;
    @Bind(R.id.list) ListView mList;
    @Bind(R.id.suggestions) ListView mSuggestions;
    @Bind(R.id.instruction_message) TextView mInstructionMessage;
    @Bind(R.id.instruction_message_action_button) TextView mInstructionActionButton;

    /**
     * The one list that backs the adapter and is written to Settings; it stays null until
     * loadSettings runs, and addUniqueWifiToList assumes it is non-null.
     */
    private ArrayList<String> mWifiList;
    private boolean mIsWhitelist;
    private WifiAdapter mWifiAdapter;
    private SuggestionsAdapter mSuggestionsAdapter;

    public static Intent createIntentBlacklist(Context context) {
        Intent intent = new Intent(context, PowerDownloadingWifiListActivity.class);
        intent.putExtra(ARG_WHITELIST, false);
        return intent;
    }

    public static Intent createIntentWhitelist(Context context) {
        Intent intent = new Intent(context, PowerDownloadingWifiListActivity.class);
        intent.putExtra(ARG_WHITELIST, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default is true, so an intent without the extra opens the whitelist.
        mIsWhitelist = getIntent().getBooleanExtra(ARG_WHITELIST, true);

        setContentView(R.layout.activity_settings_power_downloading_wifi_list);
        // Binding must come before afterViews, which reads mList, mAddContainer and
        // mWifiNameInput.
        ButterKnife.bind(this);

        afterViews();
    }

    private void afterViews() {
        if (mIsWhitelist) {
            mActionBar.setTitle(R.string.power_downloading_wifi_whitelist_title);
        } else {
            mActionBar.setTitle(R.string.power_downloading_wifi_blacklist_title);
        }

        // Starts on the list view; closing the panel this way also hides the keyboard.
        showAddContainer(false);

        // The header row opens the add panel and is not part of WifiAdapter, so adapter positions
        // in getView do not count it.
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_power_downloading_add_network, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNetwork();
            }
        });

        mList.addHeaderView(headerView);
        mWifiAdapter = new WifiAdapter(this);
        mList.setAdapter(mWifiAdapter);

        // Typed text narrows the suggestions; the adapter is null until suggestions are first set
        // up, so text typed before then filters nothing.
        mWifiNameInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (mSuggestionsAdapter != null) {
                    // ArrayAdapter's default filter keeps items whose text, or one of its
                    // space-separated words, starts with the typed text, ignoring case; for
                    // example, "ho" keeps "Home" and "Office Home".
                    mSuggestionsAdapter.getFilter().filter(s);
                }
            }
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
    }

    void addNetwork() {
        showAddContainer(true);
    }

    @OnClick(R.id.add_wifi)
    void addWifi() {
        String wifiName = mWifiNameInput.getText().toString();

        if (!wifiName.isEmpty()) {
            addUniqueWifiToList(wifiName);
            updateAdapter();
            mWifiNameInput.setText("");
        }

        showAddContainer(false);
    }

    @OnEditorAction(R.id.list_item_autocomplete_wifi)
    boolean newWifiNameSubmitted(int id) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            addWifi();
            return true;
        }

        return false;
    }

    @OnTouch(R.id.list_item_autocomplete_wifi)
    boolean showAutoComplete() {
        return false;
    }

    @Override
    protected void loadSettings() {
        Settings settings = Settings.getInstance(this);
        if (mIsWhitelist) {
            mWifiList = settings.getPowerDownloadingWifiWhitelist();
        } else {
            mWifiList = settings.getPowerDownloadingWifiBlacklist();
        }

        if (mWifiList == null) {
            mWifiList = new ArrayList<>();
        }

        updateAdapter();

        if (mWifiList.size() <= 0) {
            showAddContainer(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the add panel is open, Back closes the panel and stays on this screen instead of
        // leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAddContainer.getVisibility() == View.VISIBLE) {
                showAddContainer(false);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void addUniqueWifiToList(String wifiName) {
        // The match is exact and case-sensitive, so "Home" and "home" are kept as two entries.
        // Settings is written only when something is actually added.
        if (!mWifiList.contains(wifiName)) {
            mWifiList.add(wifiName);
            saveWifiList();
        }
    }

    private void saveWifiList() {
        final Settings settings = Settings.getInstance(this);
        
        if (mIsWhitelist) {
            // Passes the same mWifiList reference that the screen keeps editing; settings.save()
            // then persists it.
            settings.setPowerDownloadingWifiWhitelist(mWifiList);
        } else {
            settings.setPowerDownloadingWifiBlacklist(mWifiList);
        }
        settings.save();
    }

    private void showAddContainer(boolean show) {
        // The two containers are exclusive: exactly one of them is visible.
        mAddContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        mExistingContainer.setVisibility(show ? View.GONE : View.VISIBLE);

        // Focus is cleared on a later pass of the main looper, after the visibility change has
        // been handled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mWifiNameInput.clearFocus();
            }
        });

        // Opening the panel re-checks suggestions and instructions; closing it hides the keyboard.
        if (show) {
            showInstructionsOrWifiList();
        } else {
            DeviceAndNetworkUtils.hideKeyboard(this);
        }
    }

    private void showInstructionsOrWifiList() {
        // Checks run in order: location permission, then location enabled, then Wi-Fi on. The
        // first that fails picks the message, and only when all pass are suggestions loaded.
        if (PermissionUtil.hasGetCoarseLocationPermission(this)) {
            if (DeviceAndNetworkUtils.deviceLocationCoarseEnabled(this)) {
                if (DeviceAndNetworkUtils.isWifiEnabled(this)) {
                    // List of wifi networks
                    mInstructionMessage.setVisibility(View.GONE);
                    mInstructionActionButton.setVisibility(View.GONE);

                    setupSuggestionsAdapter(DeviceAndNetworkUtils.getAvailableWifiNetworks(PowerDownloadingWifiListActivity.this));
                } else {
                    // Wifi is disabled
                    mInstructionMessage.setVisibility(View.VISIBLE);
                    mInstructionMessage.setText(R.string.wifi_suggestion_missing_turn_on_wifi);
                    mInstructionMessage.setClickable(false);

                    mInstructionActionButton.setVisibility(View.VISIBLE);
                    mInstructionActionButton.setText(R.string.wifi_suggestion_missing_turn_on_wifi_action);
                    mInstructionActionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PowerDownloadingWifiListActivity.this.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                        }
                    });
                }
            } else {
                // Location is disabled
                mInstructionMessage.setVisibility(View.VISIBLE);
                mInstructionMessage.setText(R.string.wifi_suggestion_missing_turn_on_location);
                mInstructionMessage.setClickable(false);

                mInstructionActionButton.setVisibility(View.VISIBLE);
                mInstructionActionButton.setText(R.string.wifi_suggestion_missing_turn_on_location_action);
                mInstructionActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PowerDownloadingWifiListActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
            }
        } else if (PrefUtils.isPowerDownloadingLocationPermissionNeverAskAgain(this)) {
            // User chose not to be asked for the permission again.
            mInstructionMessage.setClickable(false);
            mInstructionMessage.setVisibility(View.VISIBLE);
            mInstructionMessage.setText(R.string.wifi_suggestion_missing_location_permission);
            mInstructionMessage.setOnEditorActionListener(null);

            mInstructionActionButton.setVisibility(View.VISIBLE);
            mInstructionActionButton.setText(R.string.wifi_suggestion_missing_location_permission_action);
            mInstructionActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", PowerDownloadingWifiListActivity.this.getPackageName(), null);
                    intent.setData(uri);
                    PowerDownloadingWifiListActivity.this.startActivity(intent);
                }
            });
        } else {
            // Permission is not granted yet and has not been refused for good: the message itself
            // opens the permission dialog, and the action button is hidden.
            mInstructionMessage.setClickable(true);
            mInstructionMessage.setVisibility(View.VISIBLE);
            mInstructionMessage.setText(R.string.power_downloading_nearby_wifi);
            mInstructionMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the input also refilters the suggestions with empty text through
                    // the text watcher.
                    mWifiNameInput.setText(null);
                    GetCoarseLocationPermissionDialogFragment.newInstance().show(getSupportFragmentManager(), "GetCoarseLocationPermissionDialogFragment");
                }
            });

            mInstructionActionButton.setVisibility(View.GONE);
        }
    }

    private void setupSuggestionsAdapter(ArrayList<String> list) {
        // The incoming list is sorted in place, ignoring case. With a null list, an existing
        // suggestions adapter is swapped for an empty one so old networks disappear; if none
        // existed, nothing changes.
        if (list != null) {
            mInstructionMessage.setVisibility(View.GONE);
            mInstructionActionButton.setVisibility(View.GONE);

            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String object1, String object2) {
                    return object1.compareToIgnoreCase(object2);
                }
            });


            mSuggestionsAdapter = new SuggestionsAdapter(this, list);
            mSuggestions.setAdapter(mSuggestionsAdapter);
            mSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen name goes into the input first, because addWifi reads it from
                    // there; it is then added and the panel closes.
                    mWifiNameInput.setText(parent.getItemAtPosition(position).toString());
                    addWifi();
                }
            });
        } else if (mSuggestionsAdapter != null) {
            mSuggestionsAdapter = new SuggestionsAdapter(this, new ArrayList<String>());
            mSuggestions.setAdapter(mSuggestionsAdapter);
        }
    }

    private void updateAdapter() {
        // mWifiList itself is sorted, not a copy, so adapter positions stay equal to indices in
        // mWifiList; the delete button relies on this.
        Collections.sort(mWifiList, new Comparator<String>() {
            @Override
            public int compare(String object1, String object2) {
                return object1.compareToIgnoreCase(object2);
            }
        });

        mWifiAdapter.clear();
        mWifiAdapter.addAll(mWifiList);
        mWifiAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Settings settings = Settings.getInstance(this);

        // Stored mode values: 1 means whitelist on, 2 means blacklist on, 0 means off.
        int previousSetting = settings.getPowerDownloadingWifi();
        int newSetting = 0;
        boolean wasEnabled = false;

        // 1 = whitelist enabled, 2 = blacklist enabled, 0 = off
        if (mIsWhitelist) {
            wasEnabled = previousSetting == 1;
        } else {
            wasEnabled = previousSetting == 2;
        }

        // A non-empty list always sets this screen's mode, even when the other mode was active.
        // For example, stored 2 and a whitelist with one entry gives 1. An empty list sets 0 only
        // if this screen's mode was the active one; otherwise the stored value is left as it is.
        if (mWifiList == null || mWifiList.size() <= 0) {
            // List is empty
            if (wasEnabled) {
                // Empty list means this feature should be disabled.
                settings.setPowerDownloadingWifi(0);
                settings.save();
                return;
            }
        } else {
            if (mIsWhitelist) {
                newSetting = 1;
            } else {
                newSetting = 2;
            }

            settings.setPowerDownloadingWifi(newSetting);
            settings.save();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper's result tells whether it handled the request code; only unhandled results go
        // to the base class.
        boolean completed = PermissionUtil.onPowerDownloadingWifiListActivityRequestPermissionsResult(this, requestCode, grantResults);

        if (!completed) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Re-evaluates the panel when network state changes, for example after Wi-Fi is turned on
     * through the action button.
     */
    public void onEvent(Events.NetworkStateChangedEvent event) {
        showInstructionsOrWifiList();
    }

    public void onEvent(Events.LocationNetworkSettingsChanged event) {
        // Only a change to enabled triggers a refresh; turning location off is not reflected until
        // the next check.
        if (event.isEnabled()) {
            showInstructionsOrWifiList();
        }
    }

    public void onGetCoarseLocationPermissionGranted() {
        showInstructionsOrWifiList();
    }

    public void onGetCoarseLocationPermissionDenied() {
        // A denial with no rationale to show means the user chose not to be asked again. Recording
        // it makes the next check show the app-settings branch instead of the dialog prompt.
        if (!PermissionUtil.shouldShowLocationRequestPermissionRationale(this)) {
            PrefUtils.setPowerDownloadingLocationPermissionNeverAskAgain(this, true);
        }

        showInstructionsOrWifiList();
    }

    /**
     * ArrayAdapter's resource-only constructor expects the item layout to be a single TextView.
     */
    private class SuggestionsAdapter extends ArrayAdapter<String> {

        public SuggestionsAdapter(Context context, List<String> list) {
            super(context, R.layout.powerdownloading_wifi_suggestion_item, list);
        }
    }

    private class WifiAdapter extends ArrayAdapter<String> {

        public WifiAdapter(Context context) {
            // Starts empty; updateAdapter fills it, and each name is written into the wifi_name
            // TextView.
            super(context, R.layout.setting_power_downloading_wifi_item, R.id.wifi_name);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            ViewDividerTint divider = (ViewDividerTint) view.findViewById(R.id.divider);
            // Hides the divider under the last row only.
            if (position == getCount() - 1) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            TextView wifiNameText = (TextView) view.findViewById(R.id.wifi_name);
            final String wifiName = getItem(position);
            wifiNameText.setText(wifiName);
            // A long press copies the name to the clipboard and shows a toast; returning false
            // leaves the long click unconsumed.
            wifiNameText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.copied_to_clipboard), wifiName);
                    clipboard.setPrimaryClip(clip);
                    UiUtils.showToast(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT);
                    return false;
                }
            });

            ImageView deleteButton = (ImageView) view.findViewById(R.id.delete_wifi);

            if (Settings.getInstance(getContext()).display().getTheme() == 7) {
                view.setBackgroundColor(ActiveTheme.getBackgroundColor(getContext()));
            }

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is an index into mWifiList because updateAdapter sorts the list and
                    // fills the adapter in that order. For example, with ["a","B","c"], deleting
                    // row 1 removes "B", then the list is saved and redrawn.
                    mWifiList.remove(position);
                    saveWifiList();
                    updateAdapter();
                }
            });
            deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press shows the button's description as a toast and consumes the
                    // event.
                    UiUtils.showToast(getContext(), R.string.power_downloading_wifi_list_item_delete_button_content_description, Toast.LENGTH_SHORT);
                    return true;
                }
            });

            return view;
        }
    }
}
