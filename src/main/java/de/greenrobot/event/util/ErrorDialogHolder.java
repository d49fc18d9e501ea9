/*
 * Abstract base holding the EventBusProvider that manager fragments take their bus from.
 */
package de.greenrobot.event.util;

public abstract class ErrorDialogHolder<T> {

    protected EventBusProvider provider;

}
