/*
 * Lets the user keep a list of daily sync times and arms one alarm for each. Times are stored as
 * zero-padded HH:mm strings in the connection settings, loaded by loadSettings and sorted into the
 * list adapter, and shown in 12-hour form when the device uses it. pickTime opens a time picker
 * whose result goes through addToList, which saves the list and calls scheduleSyncInvocation;
 * editing a row first cancels and removes the old entry. The static updateScheduledSyncTimes
 * re-arms a matching entry one day later, and onPause turns the periodic update interval off while
 * any time exists.
 */
package fm.player.ui.settings.connection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.settings.SettingsBaseActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.themes.views.ViewDividerTint;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.ServiceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

public class SyncSchedulingActivity extends SettingsBaseActivity {
    private static final String TAG = "SyncSchedulingActivity";

    /**
     * FORMAT_24 is the storage and parse format for every entry. FORMAT_12 is only used to show or
     * read times when the device uses the 12-hour clock.
     */
    private static final String FORMAT_24 = "HH:mm";
    private static final String FORMAT_12 = "hh:mm a";

    private ArrayList<String> mTimesList;
    private TimesAdapter mTimesAdapter;
    /**
     * A value of -1 in mStartHours and mStartMinutes means no time is in progress. Otherwise they
     * hold the entry being edited or the time just picked, which scheduleSyncInvocation reads;
     * clear resets both.
     */
    private int mStartHours = -1;
    private int mStartMinutes = -1;
    /**
     * Set by updateTimeEntry so that the next onTimeSet replaces the old entry instead of adding a
     * second one beside it.
     */
    private boolean mUpdateTimeEntry;
    private int mThemedAccentColor;
    private SimpleDateFormat m24Format;
    private SimpleDateFormat m12Format;
    /**
     * Read only in init, so a change of clock format shows up only after the activity is created
     * again.
     */
    private boolean mIs24Format;

    @Bind(R.id.list) ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_sync_scheduling);
        ButterKnife.bind(this);
        // init must run after ButterKnife.bind, since it sets the adapter on the bound mList.
        init();
        afterViews();
    }

    private void afterViews() {
        mActionBar.setTitle(R.string.sync_scheduling_title);
    }

    @OnClick(R.id.add_time)
    void addTimeClicked() {
        pickTime();
    }

    private void init() {
        mThemedAccentColor = ThemeUtils.getColorFromAttrRes(R.attr.themedTintColorPrimary, this);
        mTimesAdapter = new TimesAdapter(this);
        mList.setAdapter(mTimesAdapter);

        m24Format = new SimpleDateFormat(FORMAT_24);
        m12Format = new SimpleDateFormat(FORMAT_12);
        mIs24Format = DateFormat.is24HourFormat(this);
    }

    /**
     * Opens the picker at the edited time when mStartHours and mStartMinutes are set, and
     * otherwise at the current hour and minute. The picked time is built as HH:mm, parsed with the
     * 24-hour format and reformatted for display. addToList turns it back into HH:mm when the
     * 12-hour format is active.
     */
    private void pickTime() {
        Calendar calendar = Calendar.getInstance();
        int hours = mStartHours != -1 ? mStartHours : calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = mStartMinutes != -1 ? mStartMinutes : calendar.get(Calendar.MINUTE);
        final SimpleDateFormat parseFormat = m24Format;
        final SimpleDateFormat displayFormat;
        if (mIs24Format) {
            displayFormat = m24Format;
        } else {
            displayFormat = m12Format;
        }

        final TimePickerDialog mTimePicker = new TimePickerDialog(this, R.style.TimePicker, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hours, int minutes) {
                // The choice is ignored unless the picker view is on screen, so no entry is added
                // or changed in that case.
                if (!view.isShown()) {
                    return;
                }

                String time = DateTimeUtils.twoDigitString(hours) + ":" + DateTimeUtils.twoDigitString(minutes);

                // In edit mode, moving to a time that already exists shows an error and keeps the
                // old entry and its alarm. Otherwise the old alarm is cancelled and the old string
                // is removed before the new one is added, so picking the same time again removes
                // it, re-adds it and re-arms its alarm.
                if (mUpdateTimeEntry && (mStartHours != -1 && mStartMinutes != -1)) {
                    String oldTime = DateTimeUtils.twoDigitString(mStartHours) + ":" + DateTimeUtils.twoDigitString(mStartMinutes);
                    if (!oldTime.equals(time) && mTimesList.contains(time)) {
                        UiUtils.showToast(SyncSchedulingActivity.this, R.string.sync_scheduling_time_entry_exists_error, Toast.LENGTH_SHORT);
                        clear();
                        return;
                    }
                    cancelScheduleDownloadInvocation(oldTime);
                    mTimesList.remove(oldTime);
                }

                // These must be stored before addToList runs, because it passes them on to
                // scheduleSyncInvocation.
                mStartHours = hours;
                mStartMinutes = minutes;

                Date formatedTime;
                try {
                    // Example with a 12-hour display: 14:05 parses to a Date and formats as 02:05
                    // PM, which addToList converts back to 14:05 for storage.
                    formatedTime = parseFormat.parse(time);
                    String value = displayFormat.format(formatedTime);
                    addToList(value);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, hours, minutes, mIs24Format);

        // Cancelling the dialog, like the negative button below, calls clear so that a later add
        // does not start from a stale edit state.
        mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                clear();
            }
        });

        mTimePicker.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                mTimePicker.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mThemedAccentColor);
                mTimePicker.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mThemedAccentColor);
                mTimePicker.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(mThemedAccentColor);
                // The negative button's default handler is replaced so that it both dismisses the
                // dialog and resets the edit state.
                mTimePicker.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTimePicker.dismiss();
                        clear();
                    }
                });
            }
        });

        // A custom title view replaces the dialog's default title, with 16dp padding at the sides
        // and 8dp at the top and bottom.
        TextView title = new TextView(this);
        title.setTextColor(this.getResources().getColor(R.color.body_text_1));
        title.setText(R.string.sync_scheduling_time_picker_title_sync_at);

        int mPadding = UiUtils.dpToPx(this, 8);
        title.setPadding(mPadding * 2, mPadding, mPadding * 2, mPadding);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setTypeface(null, Typeface.BOLD);
        mTimePicker.setCustomTitle(title);

        mTimePicker.show();
    }

    /**
     * Called when a row is tapped. It parses the stored HH:mm (07:30 gives 7 and 30), switches to
     * edit mode and opens the picker at that time. A string that fails to parse leaves the state
     * unchanged and opens nothing.
     */
    private void updateTimeEntry(String startTime) {
        Date date;
        try {
            date = m24Format.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        Calendar cal24 = Calendar.getInstance();
        cal24.setTime(date);
        mUpdateTimeEntry = true;
        mStartHours = cal24.get(Calendar.HOUR_OF_DAY);
        mStartMinutes = cal24.get(Calendar.MINUTE);
        pickTime();
    }

    /**
     * Expects value in the display format. A value already in the list only shows an error and
     * leaves the edit state as it is. A new value is saved to settings, armed with the hours and
     * minutes in mStartHours and mStartMinutes, redrawn in sorted order, and then the edit state
     * is reset.
     */
    void addToList(String value) {
        try {
            // Alter value format to 24 hour format if 12 hour format is selected
            if (!mIs24Format) {
                Date formatedTime = m12Format.parse(value);
                value = m24Format.format(formatedTime);
            }

            if (mTimesList.contains(value)) {
                UiUtils.showToast(this, R.string.sync_scheduling_time_entry_exists_error, Toast.LENGTH_SHORT);
            } else {
                mTimesList.add(value);
                saveTimesList();
                scheduleSyncInvocation(mStartHours, mStartMinutes, value);
                updateAdapter();
                clear();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole current list into the connection settings and persists it; called after
     * every add and delete.
     */
    private void saveTimesList() {
        Settings settings = Settings.getInstance(this);
        settings.connections().setSyncScheduleTimes(mTimesList);
        settings.save();
    }

    void clear() {
        mStartHours = -1;
        mStartMinutes = -1;
        mUpdateTimeEntry = false;
    }

    /**
     * Arms a one-shot RTC_WAKEUP alarm at hours:minutes today, or tomorrow if that moment has
     * already passed. scheduledTime identifies the PendingIntent, so the same string can cancel it
     * later. Seconds are set to zero, but milliseconds keep their current value. Example: at
     * 18:00, picking 07:30 gives today 07:30, which is before now, so the alarm goes off at 07:30
     * the next day.
     */
    private void scheduleSyncInvocation(int hours, int minutes, String scheduledTime) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Calendar cal24 = Calendar.getInstance();
            cal24.setTimeInMillis(System.currentTimeMillis());
            cal24.set(Calendar.HOUR_OF_DAY, hours);
            cal24.set(Calendar.MINUTE, minutes);
            cal24.set(Calendar.SECOND, 0);

            long scheduledTimeInMillis;
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTimeInMillis(System.currentTimeMillis());
            // If you choose time for today which has in past - add day to calendar and set as first date
            if (cal24.before(currentTime)) {
                cal24.setTimeInMillis(cal24.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
                scheduledTimeInMillis = cal24.getTimeInMillis();
            } else {
                scheduledTimeInMillis = cal24.getTimeInMillis();
            }
            Alog.v(TAG, "scheduleSyncInvocation: " + cal24.getTime());
            PendingIntent scheduledSyncInvocationPendingIntent = ServiceHelper.getInstance(this).getScheduledSyncInvocationPendingIntent(scheduledTime);
            // From KitKat on, the system may defer alarms set with set, so setExact is used there
            // to fire at the chosen minute.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTimeInMillis, scheduledSyncInvocationPendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduledTimeInMillis, scheduledSyncInvocationPendingIntent);
            }
        }
    }

    /**
     * Cancels the alarm whose PendingIntent is built from the same time string that was used when
     * it was scheduled.
     */
    private void cancelScheduleDownloadInvocation(String scheduledTime) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(ServiceHelper.getInstance(this).getScheduledSyncInvocationPendingIntent(scheduledTime));
        }
    }

    /**
     * Sorts mTimesList in place and refills the adapter from it, so adapter positions match list
     * indices; the delete button relies on this. Zero-padded HH:mm strings sort in time order, for
     * example 09:30 before 17:05.
     */
    private void updateAdapter() {
        Collections.sort(mTimesList, new Comparator<String>() {
            @Override
            public int compare(String s, String s2) {
                return s.compareToIgnoreCase(s2);
            }
        });

        mTimesAdapter.clear();
        mTimesAdapter.addAll(mTimesList);
        mTimesAdapter.notifyDataSetChanged();
    }

    /**
     * Falls back to an empty list when nothing is stored, so once this has run, the rest of the
     * activity can treat mTimesList as non-null.
     */
    @Override
    protected void loadSettings() {
        mTimesList = Settings.getInstance(this).connections().getSyncScheduleTimes();
        if (mTimesList == null) {
            mTimesList = new ArrayList<>();
        }
        updateAdapter();
    }

    // Reschedules the sync entry matching the given time for the next day
    @SuppressWarnings("deprecation")
    public static void updateScheduledSyncTimes(Context context, int hours, int minutes) {
        // Only the first stored entry whose parsed hour and minute equal the arguments is
        // re-armed, and then the method returns. Entries that fail to parse are skipped, and
        // nothing is scheduled when none match. Example: with 07:30 stored, a call with 7 and 30
        // arms 07:30 tomorrow.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            ArrayList<String> list = Settings.getInstance(context).connections().getSyncScheduleTimes();
            ServiceHelper serviceHelper = ServiceHelper.getInstance(context);
            int startHours;
            int startMinutes;
            SimpleDateFormat m24Format = new SimpleDateFormat(FORMAT_24);
            if (list != null) {
                for (String time : list) {
                    Date formatedTime;
                    try {
                        formatedTime = m24Format.parse(time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        continue;
                    }

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(formatedTime);
                    startHours = cal.get(Calendar.HOUR_OF_DAY);
                    startMinutes = cal.get(Calendar.MINUTE);
                    if (hours == startHours && minutes == startMinutes) {
                        // Schedule sync for next day same hour
                        cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis());
                        cal.set(Calendar.HOUR_OF_DAY, startHours);
                        cal.set(Calendar.MINUTE, startMinutes);
                        cal.set(Calendar.SECOND, 0);

                        // A day is always added, whatever the current time, so the result is the
                        // entry's time today plus one day.
                        long nextTime = cal.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
                        cal = Calendar.getInstance();
                        cal.setTimeInMillis(nextTime);

                        Alog.v(TAG, "updateScheduledSyncTimes: " + cal.getTime());
                        PendingIntent scheduledSyncInvocationPendingIntent = serviceHelper.getScheduledSyncInvocationPendingIntent(time);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime, scheduledSyncInvocationPendingIntent);
                        } else {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, scheduledSyncInvocationPendingIntent);
                        }

                        return;
                    }
                }
            }
        }
    }

    /**
     * Keeps the periodic update interval in line with the schedule. Any stored time sets the
     * interval to 0 and reloads settings. An empty list restores hourly updates, but only when the
     * interval is currently 0, so any other interval is left alone.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Settings settings = Settings.getInstance(this);
        boolean updateSettingsChanged = settings.getUpdateInterval() == 0;

        if (mTimesList != null && mTimesList.size() > 0) {
            Alog.addLogMessage(TAG, "Sync schedule updated: " + new Date());
            settings.setUpdateInterval(0);
            settings.save();
            EventBus.getDefault().post(new Events.ReloadSettings());
        } else if (updateSettingsChanged){
            settings.setUpdateInterval(AlarmManager.INTERVAL_HOUR);
            settings.save();
            EventBus.getDefault().post(new Events.ReloadSettings());
        }
    }

    /**
     * Shows each stored HH:mm string as a row, converted to 12-hour form when needed. A tap on a
     * row's text edits that entry, and its delete icon removes it. The parent adapter fills
     * R.id.time_entry first; getView then overwrites it with the display form.
     */
    private class TimesAdapter extends ArrayAdapter<String> {

        public TimesAdapter(Context context) {
            super(context, R.layout.setting_sync_scheduling_list_item, R.id.time_entry);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            final View div = v.findViewById(R.id.divider);
            // Only the last row hides its divider.
            if (position == getCount() - 1)
                ((ViewDividerTint) div).setVisibility(View.INVISIBLE);
            else
                ((ViewDividerTint) div).setVisibility(View.VISIBLE);
            TextView edit = (TextView) v.findViewById(R.id.time_entry);
            final String savedTime = getItem(position);
            String parsedTime = savedTime;
            if (!mIs24Format) {
                try {
                    Date formatedTime = m24Format.parse(savedTime);
                    parsedTime = m12Format.format(formatedTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            edit.setText(parsedTime);
            ImageView delete = (ImageView) v.findViewById(R.id.delete_item);

            // When the theme setting equals 7, each row gets the active theme's background color.
            if (Settings.getInstance(getContext()).display().getTheme() == 7)
                v.setBackgroundColor(ActiveTheme.getBackgroundColor(getContext()));

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateTimeEntry(savedTime);
                }
            });

            // A long press shows the control's description as a toast and consumes the event; the
            // delete icon below does the same.
            edit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    UiUtils.showToast(getContext(), R.string.sync_scheduling_list_item_edit_button_content_description, Toast.LENGTH_SHORT);
                    return true;
                }
            });

            // Removing by position works because updateAdapter keeps the adapter in the same order
            // as mTimesList. The list is saved, then the alarm for that time is cancelled and the
            // rows are redrawn.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTimesList.remove(position);
                    saveTimesList();
                    cancelScheduleDownloadInvocation(savedTime);
                    updateAdapter();
                }
            });

            delete.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    UiUtils.showToast(getContext(), R.string.sync_scheduling_list_item_delete_button_content_description, Toast.LENGTH_SHORT);
                    return true;
                }
            });

            return v;
        }
    }
}
