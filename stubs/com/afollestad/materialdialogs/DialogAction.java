/*
 * A small working replacement for material-dialogs' DialogAction (the button that was clicked);
 * see MaterialDialog.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
