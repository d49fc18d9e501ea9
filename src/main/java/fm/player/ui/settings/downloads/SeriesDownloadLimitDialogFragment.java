/*
 * Shows a dialog for editing how many episodes are kept offline for one series, where a limit of
 * -1 means the global setting applies. newInstance stores the series id, the starting limit and an
 * optional style color in the arguments, and onCreateDialog reads them back to build the view. The
 * plus and minus views change the number by one per tap. A long press sets one of two flags and
 * posts mLongHoldRunnable, which steps the value every REP_DELAY ms and reposts itself while a
 * flag is set. Touch up or cancel and onPause clear both flags to stop it. Save writes the limit
 * through SeriesUtils and posts two EventBus events.
 */
package fm.player.ui.settings.downloads;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.SeriesUtils;
import fm.player.utils.NumberUtils;
import com.squareup.phrase.Phrase;

public class SeriesDownloadLimitDialogFragment extends DialogFragment  {

    /**
     * This is the repeat interval in milliseconds while a button is held; at 100 ms the value
     * changes about ten times a second.
     */
    private static final int REP_DELAY = 100;

    /**
     * The Handler is bound to the looper of the thread that creates the fragment, so the repeated
     * steps run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * These flags are read by mLongHoldRunnable; each long-press handler sets one and clears the
     * other, so at most one is true at a time.
     */
    boolean mIsAutoIncrement;
    boolean mIsAutoDecrement;
    TextView mLimitValue;

    /**
     * No styleColor key is stored here, so onCreateDialog falls back to -1 and applies no tint.
     */
    public static SeriesDownloadLimitDialogFragment newInstance(String seriesId, int limit) {
        SeriesDownloadLimitDialogFragment f = new SeriesDownloadLimitDialogFragment();

        // Supply series id and limit as arguments.
        Bundle args = new Bundle();
        args.putString("seriesId", seriesId);
        args.putInt("limit", limit);
        f.setArguments(args);

        return f;
    }

    public static SeriesDownloadLimitDialogFragment newInstance(String seriesId, int limit, int styleColor) {
        SeriesDownloadLimitDialogFragment f = new SeriesDownloadLimitDialogFragment();

        // Supply series id, limit and style color as arguments.
        Bundle args = new Bundle();
        args.putString("seriesId", seriesId);
        args.putInt("limit", limit);
        args.putInt("styleColor", styleColor);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String seriesId = getArguments().getString("seriesId");
        int limit = getArguments().getInt("limit");
        // -1 is the sentinel for no style color; only other values tint the buttons and the
        // checkbox.
        int styleColor = getArguments().getInt("styleColor", -1);

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        final View watchSeriesView = getActivity().getLayoutInflater().inflate(R.layout.dialog_per_series_download_limit, null);

        final View plus = watchSeriesView.findViewById(R.id.limit_plus_1);
        final View minus = watchSeriesView.findViewById(R.id.limit_minus_1);
        mLimitValue = (TextView) watchSeriesView.findViewById(R.id.download_limit_value);
        final AppCompatCheckBox useGlobalLimit = (AppCompatCheckBox) watchSeriesView.findViewById(R.id.use_global_limit);
        if (styleColor != -1) {
            builder.positiveColor(styleColor);
            builder.i(styleColor);
            builder.negativeColor(styleColor);

            // The framework setButtonTintList exists from Lollipop on; older devices use the
            // support-library variant on AppCompatCheckBox.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                useGlobalLimit.setButtonTintList(ColorStateList.valueOf(styleColor));
            } else {
                useGlobalLimit.setSupportButtonTintList(ColorStateList.valueOf(styleColor));
            }
        }

        // The checkbox label includes the current global per-series limit, read from Settings.
        useGlobalLimit.setText(Phrase.from(getActivity(), R.string.series_detail_download_settings_dialog_reset).put("limit", Settings.getInstance(getActivity()).getKeepOfflineSubscriptionsPerSeries()).format());


        useGlobalLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The number and the buttons are dimmed to half opacity while the global limit is
                // in use, because the number is ignored on save then.
                mLimitValue.setAlpha(isChecked == false ? 1.0f : 0.5f);
                plus.setAlpha(isChecked == false ? 1.0f : 0.5f);
                minus.setAlpha(isChecked == false ? 1.0f : 0.5f);
            }
        });

        // Increment by 1
        plus.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
               // stop using the global limit
                if (useGlobalLimit.isChecked()) {
                    useGlobalLimit.setChecked(false);
                }
               changeNumber(mLimitValue, 1);
            }
        });

        // Decrement by 1
        minus.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // stop using the global limit
                if (useGlobalLimit.isChecked()) {
                    useGlobalLimit.setChecked(false);
                }
                changeNumber(mLimitValue, -1);
            }
        });

        // Keep incrementing while held
        plus.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                mIsAutoDecrement = false;
                mIsAutoIncrement = true;
                mHandler.postDelayed(mLongHoldRunnable, REP_DELAY);
                // Returning false leaves the long press unconsumed, so the view still delivers its
                // click on release, which adds one more step and unchecks the global box.
                return false;
            }
        });

        // Keep decrementing while held
        minus.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                mIsAutoDecrement = true;
                mIsAutoIncrement = false;
                mHandler.postDelayed(mLongHoldRunnable, REP_DELAY);
                return false;
            }
        });

        View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Lifting or cancelling the touch clears both flags, and the runnable stops at its
                // next run; returning false keeps normal click and long-click handling.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    mIsAutoDecrement = false;
                    mIsAutoIncrement = false;
                }
                return false;
            }
        };

        minus.setOnTouchListener(touchListener);
        plus.setOnTouchListener(touchListener);

        // A negative limit means the series follows the global limit, so the field shows the
        // global number with the box checked; for example, -1 with a global limit of 5 shows 5,
        // checked.
        if (limit >= 0) {
            mLimitValue.setText(String.valueOf(limit));
            useGlobalLimit.setChecked(false);
        } else {
            mLimitValue.setText(String.valueOf(Settings.getInstance(getActivity()).getKeepOfflineSubscriptionsPerSeries()));
            useGlobalLimit.setChecked(true);
        }

        builder.customView(watchSeriesView, true);
        builder.title(R.string.series_detail_download_settings_dialog_title);
        builder.positiveText(R.string.save)
                .negativeText(R.string.cancel);

        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                int limit;
                // While the box is checked, -1 is saved no matter what number is displayed.
                if (useGlobalLimit.isChecked()) {
                    limit = -1;
                } else {
                    limit = NumberUtils.intValueOf(mLimitValue.getText().toString());
                }
                // save new limit value
                SeriesUtils.setDownloadLimit(getActivity(), seriesId, limit);
                // The series-specific event carries the id and the new limit; the general settings
                // event follows for listeners that do not track a single series.
                EventBus.getDefault().post(new Events.SeriesDownloadsLimitChanged(seriesId, limit));
                // notify all listeners
                EventBus.getDefault().post(new Events.DownloadSettingsChangeEvent());
            }
        });

        // These colors are set after the optional style color, so the accent color replaces the
        // button colors chosen from styleColor.
        int accentColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accentColor).negativeColor(accentColor).i(accentColor);

        return builder.build();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flags here stops the repeating runnable from stepping the value after the
        // fragment pauses.
        mIsAutoDecrement = false;
        mIsAutoIncrement = false;
    }

    Runnable mLongHoldRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Each run steps once in the active direction and reposts itself only while a flag is
            // still set, so clearing both flags ends the loop.
            if(mIsAutoIncrement){
                changeNumber(mLimitValue, 1);
            }
            else if(mIsAutoDecrement){
                changeNumber(mLimitValue, -1);
            }

            if (mIsAutoIncrement || mIsAutoDecrement) {
                mHandler.postDelayed(this, REP_DELAY);
            }
        }
    };

    /**
     * Empty text counts as 0, and the result is clamped at 0. For example, "0" with -1 gives -1,
     * which becomes 0; "" with +1 gives 1.
     */
    private static void changeNumber(TextView input, int num) {

        int value;
        if (input.getText().length() == 0) {
            value = 0 + num;
        } else {
            value = NumberUtils.intValueOf(input.getText().toString()) + num;
        }
        if (value < 0) {
            value = 0;
        }
        input.setText(String.valueOf(value));
    }
}
