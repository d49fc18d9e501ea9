/*
 * Links the app to the wearable side: register builds client c with this object as its callbacks
 * and calls e(), onConnected passes this to n.c.a, and onMessageReceived dispatches by path
 * prefix. List and channel paths call WearEpisodeListProvider on the delivering thread, while play
 * paths are posted to mHandler and started through PlaybackHelper. register must run before
 * messages arrive, since mWearProvider is set there.
 */
package fm.player.wear;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.c;
import com.google.android.gms.wearable.i;
import com.google.android.gms.wearable.j;
import com.google.android.gms.wearable.n;

import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.playback.PlaybackHelper;
import fm.player.utils.Alog;

import java.math.BigInteger;

public class WearManager implements c.b, c.c_2, i.a_2 {

    public static final String TAG = "WearManager";
    private c mGoogleApiClient;
    private Context mContext;
    private WearEpisodeListProvider mWearProvider;

    /**
     * Created at field initialisation, so it is bound to the Looper of the thread that constructs
     * WearManager, and play requests run on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onConnected(Bundle bundle) {
        Alog.v(TAG, "Google Api client onConnected");
        n.c.a(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Alog.v(TAG, "Google api client connect failed " + connectionResult.toString() + " error code " + connectionResult.c_3);
    }


    @Override
    public void onConnectionSuspended(int i) {
        Alog.v(TAG, "Google api client onConnectionSuspended");
    }


    @Override
    public void onMessageReceived(final j messageEvent) {
        Alog.v(TAG, "onMessageReceived Application side Message Received from Watch for path " + messageEvent.a());
        Alog.addLogMessage(TAG, "Application side Message Received from Watch for path " + messageEvent.a());
        if (messageEvent.a().startsWith("/getepisodelist")) {
            Alog.v(TAG, "Getting load list received ");
            Alog.addLogMessage(TAG, "Getting load list received ");

            Uri channelUri = Uri.parse(messageEvent.a().replace("/getepisodelist/", ""));
            mWearProvider.loadChannel(channelUri);
        } else if (messageEvent.a().startsWith("/getchannels")) {
            Alog.v(TAG, "Get channels list received ");
            mWearProvider.loadChannels();
        } else if (messageEvent.a().startsWith("/playepisode")) {


            final String channelUriString = messageEvent.a().replace("/playepisode", "").replaceFirst("^/", "");
            mHandler.post(new Runnable() {
                @Override
                public void run() {




                    // The Runnable runs later on the handler's thread, so the identity is cleared
                    // here rather than around post.
                    long identity = Binder.clearCallingIdentity();

                    Alog.v(TAG, " Play episode message received");

                    // The payload is read as a big-endian two's-complement number and its low 64
                    // bits are kept, e.g. bytes 0x01 0x00 give 256.
                    try {

                        // The message payload holds the episode id
                        final long order = new BigInteger(messageEvent.b()).longValue();
                        Alog.v(TAG, " Play message order for id " + order);
                        Alog.addLogMessage(TAG, "Play message order for id " + order);
                        Uri channelUri = null;
                        if (channelUriString != null) {
                            // The all-channels URI is mapped to the user's prime channel URI, as
                            // in loadChannel's subscriptions branch; any other string is parsed as
                            // is.
                            if (Uri.parse(channelUriString).equals(ApiContract.Channels.getChannelsUri())) {
                                channelUri = ApiContract.Channels.getChannelUri(Settings.getInstance(mContext).getUserPrimeChannelId());
                            } else {
                                channelUri = Uri.parse(channelUriString);
                            }
                        }

                        PlaybackHelper.getInstance(mContext).play(String.valueOf(order), (channelUri != null) ? channelUri.toString() : null, "Wearable view");
                    } finally {
                        Binder.restoreCallingIdentity(identity);
                    }


                }

            });
        }

    }


    /**
     * Sets mContext before building the client and creates the provider after e() with that same
     * client, so both share one c instance.
     */
    public void register(Context context) {
        mContext = context;
        mGoogleApiClient = new c.a_2(mContext).a((c.b) this).a((c.c_2) this).a(n.l).b();
        mGoogleApiClient.e();
        mWearProvider = new WearEpisodeListProvider(context, mGoogleApiClient);
        Alog.addLogMessage(TAG, "register");
    }

    public void unregister() {

        // It removes the listener only when connected, but always disconnects and clears the
        // references, so register is needed again afterwards.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.i()) {
                n.c.b(mGoogleApiClient, this);
            }
            mGoogleApiClient.g();
        }
        mWearProvider = null;
        mGoogleApiClient = null;
        Alog.addLogMessage(TAG, "unregister");
    }

}
