/*
 * Time entry made of an EditText whose text is transparent and whose cursor is hidden, plus a
 * TextView that shows the typed digits formatted as HH:MM:SS. The views are bound in
 * onFinishInflate, so every method that touches them needs inflation to have finished. Each text
 * change rewrites the formatted value, moves the cursor to the end and passes the event to the
 * optional listener. getSeconds reads the formatted value back as seconds.
 */
package fm.player.ui.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fm.player.R;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.DeviceAndNetworkUtils;

public class InputTimeView extends RelativeLayout {

    @Bind(R.id.input)
    EditText mInput;

    @Bind(R.id.value)
    TextView mValue;

    private IOnTextChanged mOnTextChanged;

    public interface IOnTextChanged {
        public void onTextChanged(CharSequence s, int start, int before, int count);
    }


    public InputTimeView(Context context) {
        super(context);
    }

    public InputTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InputTimeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this, this);
        init();
    }

    private void init() {

        mInput.setTextColor(Color.TRANSPARENT);
        mInput.setCursorVisible(false);
        // Clicks and edits both push the cursor to the end, so digits are always added or removed
        // at the right end.
        mInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelection();
            }
        });
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mValue.setText("");
                } else {
                    String value = s.toString();
                    // Pads on the left to six digits and uses the first six, so "930" becomes
                    // "000930" and shows as 00:09:30; digits beyond six are not shown.
                    while (value.length() < 6) {
                        value = "0" + value;
                    }
                    String result = value.substring(0, 2) + ":" + value.substring(2, 4) + ":" + value.substring(4, 6);
                    mValue.setText(result);
                }
                updateSelection();
                if (mOnTextChanged != null) {
                    mOnTextChanged.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateSelection() {
        mInput.setSelection(mInput.getText().length());
    }

    public void clear() {
        mInput.setText("");
    }

    public Integer getSeconds() {
        // Parses the formatted text rather than the raw digits, so the result follows the HH:MM:SS
        // split.
        return DateTimeUtils.hmsToSeconds(mValue.getText().toString());
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(mInput.getText());
    }

    @SuppressWarnings("deprecation")
    public void setEditTextColorFilter(int color) {
        Drawable drawable = mInput.getBackground();
        // mutate gives this view its own drawable state, so the tint does not reach other views
        // that share the same background resource.
        drawable.mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        // setBackground exists only from API 16, so older versions use the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mInput.setBackground(drawable);
        } else {
            mInput.setBackgroundDrawable(drawable);
        }
    }


    public void setErrorText(String text) {
        mInput.setError(text);
    }

    public void setOnTextChangedListener(IOnTextChanged onTextChanged) {
        mOnTextChanged = onTextChanged;
    }

    public void setTextSeconds(Integer totalSeconds) {
        String text = DateTimeUtils.secondsToHms(totalSeconds);
        mValue.setText(text);
        // Putting the digits into the input fires the watcher, which rebuilds the same formatted
        // value and notifies the listener.
        mInput.setText(text.replaceAll(":", ""));
        updateSelection();
    }

    public void showKeyboard() {
        mInput.requestFocus();
        DeviceAndNetworkUtils.showKeyboard(getContext(), mInput);
    }
}
