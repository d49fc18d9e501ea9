/*
 * A small working replacement for the colour picker dialog (the library is not served by a
 * registry): a framework DialogFragment that shows the preset colours as swatches and, when
 * custom colours are allowed, a field for a #RRGGBB value; the select button hands the chosen
 * colour to the listener b_3. The builder a_2 keeps the callers' settings under the short names
 * that they use.
 */
package com.jrummyapps.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;

public class ColorPickerDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_PRESETS = "presets";
    private static final String ARG_COLOR = "color";
    private static final String ARG_ALLOW_CUSTOM = "allowCustom";
    private static final String ARG_SELECT_TEXT = "selectText";
    private static final String ARG_DIALOG_ID = "id";

    /** The listener. */
    public c b_3;

    private int mColor;

    /** A new builder. */
    public static a_2 a() {
        return new a_2();
    }

    /** The builder: a title, c presets, d colour, g presets allowed, h custom allowed, i alpha
     * slider, k select button, l presets button, m custom button, p colour shades. */
    public static final class a_2 {
        public int a;
        public int b;
        public int[] c;
        public int d = Color.BLACK;
        public boolean g = true;
        public boolean h = true;
        public boolean i;
        public int k;
        public int l;
        public int m;
        public boolean p = true;

        /**
         * Only the id, title, presets (when g is set), colour, custom flag and select text reach
         * the dialog; i, l, m and p are never read here, whereas the library shows an alpha
         * slider, its two button labels and colour shades from them.
         */
        public ColorPickerDialog a() {
            ColorPickerDialog dialog = new ColorPickerDialog();
            Bundle args = new Bundle();
            args.putInt(ARG_DIALOG_ID, b);
            args.putInt(ARG_TITLE, a);
            args.putIntArray(ARG_PRESETS, g ? c : null);
            args.putInt(ARG_COLOR, d);
            args.putBoolean(ARG_ALLOW_CUSTOM, h);
            args.putInt(ARG_SELECT_TEXT, k);
            dialog.setArguments(args);
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        mColor = savedInstanceState != null ? savedInstanceState.getInt(ARG_COLOR) : args.getInt(ARG_COLOR);

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, 0);

        final EditText hex = new EditText(getActivity());
        // Only the RGB part is shown, and parsing a six-digit value gives an opaque colour, so
        // alpha is lost here, where the library keeps it when its alpha slider is on.
        hex.setText(String.format("#%06X", 0xFFFFFF & mColor));
        hex.setVisibility(args.getBoolean(ARG_ALLOW_CUSTOM) ? View.VISIBLE : View.GONE);
        hex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    mColor = Color.parseColor(s.toString());
                } catch (IllegalArgumentException e) {
                    // keeps the last valid colour while the value is being typed
                }
            }
        });

        int[] presets = args.getIntArray(ARG_PRESETS);
        if (presets != null) {
            GridLayout grid = new GridLayout(getActivity());
            grid.setColumnCount(5);
            int size = Math.round(48 * getResources().getDisplayMetrics().density);
            for (final int preset : presets) {
                View swatch = new View(getActivity());
                swatch.setBackgroundColor(preset);
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mColor = preset;
                        hex.setText(String.format("#%06X", 0xFFFFFF & preset));
                    }
                });
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = size;
                lp.height = size;
                lp.setMargins(pad / 4, pad / 4, pad / 4, pad / 4);
                grid.addView(swatch, lp);
            }
            content.addView(grid);
        }
        content.addView(hex, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(content);
        if (args.getInt(ARG_TITLE) != 0) {
            builder.setTitle(args.getInt(ARG_TITLE));
        }
        int selectText = args.getInt(ARG_SELECT_TEXT);
        builder.setPositiveButton(selectText != 0 ? selectText : android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (b_3 != null) {
                            b_3.onColorSelected(args.getInt(ARG_DIALOG_ID), mColor);
                        }
                    }
                });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_COLOR, mColor);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (b_3 != null) {
            b_3.onDialogDismissed(getArguments().getInt(ARG_DIALOG_ID));
        }
    }
}
