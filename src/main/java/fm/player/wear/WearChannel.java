/*
 * Holds one channel's title, URI string and prime flag, and packs them for the "/channels" path
 * under keys spelled exactly like the field names.
 */
package fm.player.wear;

import com.google.android.gms.wearable.h;
import com.google.android.gms.wearable.m;

public class WearChannel {

    public String channelTitle;
    public String channelUriString;

    public boolean primeChannel;

    public m generateDataMap() {

        m request = m.a("/channels");
        h data = request.a;
        data.a("channelTitle", channelTitle);
        data.a("channelUriString", channelUriString);
        data.a.put("primeChannel", primeChannel);

        return request;
    }
}
