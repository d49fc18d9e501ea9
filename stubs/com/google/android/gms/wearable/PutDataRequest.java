/*
 * A plain stand-in for Google Play services wearable (PutDataRequest): a data item to put, under a path.
 */
package com.google.android.gms.wearable;

import java.util.Map;

public final class PutDataRequest {

    public final String path;
    public final Map<String, Object> data;

    PutDataRequest(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }
}
