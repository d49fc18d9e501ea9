/*
 * A small working replacement for material-dialogs' DialogAction under its short name (the
 * button that was clicked); see MaterialDialog.
 */
package com.afollestad.materialdialogs;

public enum b {
    POSITIVE, NEUTRAL, NEGATIVE
}
