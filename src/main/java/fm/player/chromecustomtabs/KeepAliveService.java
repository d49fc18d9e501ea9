package fm.player.chromecustomtabs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * A Service used as a token of 'interest' for keeping a process alive.
 */
public class KeepAliveService extends Service {
    /**
     * One shared binder for every client; being bound is what keeps the process alive.
     */
    private static final Binder sBinder = new Binder();
    @Override
    public IBinder onBind(Intent intent) {
        return sBinder;
    }
}
