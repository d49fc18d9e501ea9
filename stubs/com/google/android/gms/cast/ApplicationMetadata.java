/*
 * A plain stand-in for Google Play services cast (ApplicationMetadata): the receiver application
 * that a session runs.
 */
package com.google.android.gms.cast;

public final class ApplicationMetadata {
}
