/*
 * A small working replacement for material-dialogs' MaterialDialog (no registry serves the
 * library): a framework android.app.Dialog with a title, text, an input field, a custom view, an
 * optional indeterminate progress bar and up to three buttons, built by MaterialDialog.Builder.
 * Members that the app calls only under the short names of the library's shrunk build keep them
 * (c is the input callback).
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends android.app.Dialog implements View.OnClickListener {

    private final Builder mBuilder;
    private final LinearLayout mRoot;
    private final TextView mTitle;
    private final TextView mContent;
    private final EditText mInput;
    private final Button mPositive;
    private final Button mNegative;
    private final Button mNeutral;

    protected MaterialDialog(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.mContext;
        int pad = dp(context, 24);

        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setPadding(0, pad, 0, dp(context, 8));

        mTitle = new TextView(context);
        mTitle.setTextSize(20);
        mTitle.setPadding(pad, 0, pad, dp(context, 12));
        mTitle.setText(builder.mTitle);
        // A colour left at 0 keeps the framework default; the library's builder instead takes its
        // default colours from the theme.
        if (builder.mTitleColor != 0) {
            mTitle.setTextColor(builder.mTitleColor);
        }
        mTitle.setVisibility(builder.mTitle == null ? View.GONE : View.VISIBLE);
        mRoot.addView(mTitle);

        if (builder.mProgress) {
            ProgressBar progress = new ProgressBar(context);
            progress.setIndeterminate(true);
            mRoot.addView(progress);
        }

        mContent = new TextView(context);
        mContent.setTextSize(16);
        mContent.setPadding(pad, 0, pad, dp(context, 12));
        mContent.setText(builder.mContent);
        mContent.setVisibility(builder.mContent == null ? View.GONE : View.VISIBLE);
        mRoot.addView(mContent);

        if (builder.mInputCallback != null) {
            mInput = new EditText(context);
            if (builder.mInputType != -1) {
                mInput.setInputType(builder.mInputType);
            }
            mInput.setText(builder.mInputPrefill);
            if (builder.mWidgetColor != 0) {
                mInput.setBackgroundTintList(ColorStateList.valueOf(builder.mWidgetColor));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(pad, 0, pad, 0);
            mRoot.addView(mInput, lp);
        } else {
            mInput = null;
        }

        if (builder.mCustomView != null) {
            View custom = builder.mCustomView;
            if (custom.getParent() instanceof ViewGroup) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            if (builder.mWrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(custom);
                custom = scroll;
            }
            mRoot.addView(custom, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(context, 8), 0, dp(context, 8), 0);
        mNeutral = button(bar, DialogAction.NEUTRAL, builder.mNeutralText, builder.mNeutralColor);
        View space = new View(context);
        bar.addView(space, new LinearLayout.LayoutParams(0, 0, 1f));
        mNegative = button(bar, DialogAction.NEGATIVE, builder.mNegativeText, builder.mNegativeColor);
        mPositive = button(bar, DialogAction.POSITIVE, builder.mPositiveText, builder.mPositiveColor);
        mRoot.addView(bar);

        FrameLayout frame = new FrameLayout(context);
        frame.addView(mRoot);
        setContentView(frame);

        setCancelable(builder.mCancelable);
        if (builder.mOnCancelListener != null) {
            setOnCancelListener(builder.mOnCancelListener);
        }
        if (builder.mOnDismissListener != null) {
            setOnDismissListener(builder.mOnDismissListener);
        }
    }

    private Button button(LinearLayout bar, DialogAction which, CharSequence text, int color) {
        Button button = new Button(getContext());
        button.setTag(which);
        button.setText(text);
        if (color != 0) {
            button.setTextColor(color);
        }
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(this);
        bar.addView(button);
        return button;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onClick(View view) {
        DialogAction which = (DialogAction) view.getTag();
        Builder builder = mBuilder;
        // The library's dialog also calls ButtonCallback.onAny on every click, before the
        // per-button method; this ButtonCallback has no onAny.
        if (builder.mCallback != null) {
            switch (which) {
                case POSITIVE:
                    builder.mCallback.onPositive(this);
                    break;
                case NEGATIVE:
                    builder.mCallback.onNegative(this);
                    break;
                default:
                    builder.mCallback.onNeutral(this);
                    break;
            }
        }
        SingleButtonCallback single = which == DialogAction.POSITIVE ? builder.mOnPositive
                : which == DialogAction.NEGATIVE ? builder.mOnNegative : builder.mOnNeutral;
        if (single != null) {
            single.onClick(this, which);
        }
        if (which == DialogAction.POSITIVE && builder.mInputCallback != null) {
            builder.mInputCallback.onInput(this, mInput.getText());
        }
        if (builder.mAutoDismiss) {
            dismiss();
        }
    }

    /** The button for an action. */
    public Button getActionButton(DialogAction which) {
        return which == DialogAction.POSITIVE ? mPositive : which == DialogAction.NEGATIVE ? mNegative : mNeutral;
    }

    /** The dialog's own view. */
    public View f() {
        return mRoot;
    }

    /** The input field of an input dialog, else null. */
    public EditText g() {
        return mInput;
    }

    /** The title view. */
    public TextView h() {
        return mTitle;
    }

    /** The text view. */
    public TextView i() {
        return mContent;
    }

    /** Sets the text. */
    public void a(CharSequence content) {
        mContent.setText(content);
        mContent.setVisibility(content == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    /** The builder. */
    public static class Builder {
        protected final Context mContext;
        CharSequence mTitle;
        int mTitleColor;
        CharSequence mContent;
        CharSequence mPositiveText;
        CharSequence mNegativeText;
        CharSequence mNeutralText;
        int mPositiveColor;
        int mNegativeColor;
        int mNeutralColor;
        int mWidgetColor;
        View mCustomView;
        boolean mWrapInScrollView;
        boolean mCancelable = true;
        boolean mAutoDismiss = true;
        boolean mProgress;
        int mInputType = -1;
        CharSequence mInputPrefill;
        c mInputCallback;
        ButtonCallback mCallback;
        SingleButtonCallback mOnPositive;
        SingleButtonCallback mOnNegative;
        SingleButtonCallback mOnNeutral;
        DialogInterface.OnCancelListener mOnCancelListener;
        DialogInterface.OnDismissListener mOnDismissListener;

        public Builder(Context context) {
            mContext = context;
        }

        // Title and text.
        public Builder title(int titleRes) {
            return title(mContext.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(mContext.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            mContent = content;
            return this;
        }

        /** Title colour. */
        public Builder b(int color) {
            mTitleColor = color;
            return this;
        }

        // Buttons.
        public Builder positiveText(int res) {
            return positiveText(mContext.getText(res));
        }

        public Builder positiveText(CharSequence text) {
            mPositiveText = text;
            return this;
        }

        public Builder negativeText(int res) {
            return negativeText(mContext.getText(res));
        }

        public Builder negativeText(CharSequence text) {
            mNegativeText = text;
            return this;
        }

        /** Neutral button text. */
        public Builder f(int neutralRes) {
            mNeutralText = mContext.getText(neutralRes);
            return this;
        }

        public Builder positiveColor(int color) {
            mPositiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            mNegativeColor = color;
            return this;
        }

        public Builder widgetColor(int color) {
            mWidgetColor = color;
            return this;
        }

        /** Neutral button colour. */
        public Builder i(int color) {
            mNeutralColor = color;
            return this;
        }

        // Callbacks.
        public Builder callback(ButtonCallback callback) {
            mCallback = callback;
            return this;
        }

        public Builder onPositive(SingleButtonCallback onPositive) {
            mOnPositive = onPositive;
            return this;
        }

        public Builder b(SingleButtonCallback onNegative) {
            mOnNegative = onNegative;
            return this;
        }

        public Builder c(SingleButtonCallback onNeutral) {
            mOnNeutral = onNeutral;
            return this;
        }

        public Builder a(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public Builder a(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        // Custom view, input and progress.
        public Builder customView(View view, boolean wrapInScrollView) {
            // Accepts a custom view alongside text, where the library's builder throws
            // IllegalStateException when content is already set.
            mCustomView = view;
            mWrapInScrollView = wrapInScrollView;
            return this;
        }

        /** Input type of the input field. */
        public Builder k(int inputType) {
            mInputType = inputType;
            return this;
        }

        /** An input field, pre-filled; its text goes to the callback on the positive button. */
        public Builder a(CharSequence prefill, c callback) {
            mInputPrefill = prefill;
            mInputCallback = callback;
            return this;
        }

        /** An indeterminate progress bar. */
        public Builder f() {
            mProgress = true;
            return this;
        }

        // Behaviour.
        public Builder cancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /** Buttons no longer dismiss the dialog by themselves: the callbacks do. */
        public Builder h() {
            mAutoDismiss = false;
            return this;
        }

        // Options of the library's look and input handling that the callers set and that this
        // replacement has no use for: they change nothing here.
        public Builder b() {
            return this;
        }

        public Builder c() {
            return this;
        }

        public Builder d() {
            return this;
        }

        public Builder e() {
            return this;
        }

        public Builder g() {
            return this;
        }

        public Builder i() {
            return this;
        }

        // Building.
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /** Button callback: each button's method runs on its click. */
    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    /** Input callback, short name. */
    public interface c {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    /** Single button callback. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }
}
