/*
 * Encodes a bitmap as PNG into an in-memory byte stream and passes the bytes to Asset.a.
 */
package fm.player.wear;

import android.graphics.Bitmap;

import com.google.android.gms.wearable.Asset;

import java.io.ByteArrayOutputStream;

public class WearUtils {

    public static Asset createAssetFromBitmap(Bitmap bitmap) {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.a(byteStream.toByteArray());
    }
}
