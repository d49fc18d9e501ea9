/*
 * A plain stand-in for Google Play services wearable (DataEventBuffer, short name e).
 */
package com.google.android.gms.wearable;

public final class e {
}
