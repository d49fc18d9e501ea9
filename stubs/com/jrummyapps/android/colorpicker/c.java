/*
 * A small working replacement for the colour picker's listener (short name c; the library is not
 * served by a registry).
 */
package com.jrummyapps.android.colorpicker;

public interface c {

    void onColorSelected(int dialogId, int color);

    void onDialogDismissed(int dialogId);
}
