/*
 * Base for handlers that turn one parsed response object into content provider operations: a
 * subclass's parse fills mBatch, then applyBatch sends the whole list to the content resolver in
 * one call.
 */
package fm.player.data.io.handlers;

import android.content.ContentProviderOperation;
import android.content.Context;

import fm.player.utils.Alog;

import java.util.ArrayList;

public abstract class AbstractJSONHandler<T> {

    private static final String TAG = AbstractJSONHandler.class.getSimpleName();

    protected Context mContext;
    protected ArrayList<ContentProviderOperation> mBatch = null;

    protected AbstractJSONHandler(Context context) {
        mContext = context;
    }

    public abstract void parse(T object);

    public boolean applyBatch() {

        /*
         * apply batch into database
         */

        if (mBatch == null || mBatch.size() == 0)
            return true;

        try {
            long timeParseStart = System.currentTimeMillis();
            // A null or empty batch counts as success without touching the provider; any exception
            // here is logged and reported as false.
            mContext.getContentResolver().applyBatch("fm.player", mBatch);
            long timeParseApplyBatch = System.currentTimeMillis();
            Alog.v(TAG, "Time parsed apply batch: " + (timeParseApplyBatch - timeParseStart));
        }
        catch (Exception e) {
            Alog.e(TAG, "Error: " + e.getMessage());
            return false;
        }

        return true;
    }
}
