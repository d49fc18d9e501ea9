package de.greenrobot.event.util;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

// Holds the error dialog holder and the manager fragments that register with its event bus.
public final class ErrorDialogManager {
    /**
     * Must be set before any manager fragment is created or resumed. Both fragments read
     * holder.provider there and a null holder throws NullPointerException.
     */
    public static ErrorDialogHolder<?> holder;

    public static class SupportManagerFragment extends android.support.v4.app.Fragment {
        private EventBus eventBus;
        // Set in onCreate, which already registers, so the first onResume does not register again.
        private boolean skipNextResume;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            eventBus = ErrorDialogManager.holder.provider.getEventBus();
            eventBus.register(this);
            skipNextResume = true;
        }

        @Override
        public void onPause() {
            // Passes this to unregister on the same eventBus instance that the last create or resume
            // passed to register, so every register call is matched by one unregister call.
            eventBus.unregister(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            if (skipNextResume) {
                // Only false after first resume.
                skipNextResume = false;
            } else {
                // Fetches the bus again on each later resume, so a bus set on the provider since
                // then is picked up.
                eventBus = ErrorDialogManager.holder.provider.getEventBus();
                eventBus.register(this);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class HoneycombManagerFragment extends Fragment {
        private EventBus eventBus;

        @Override
        public void onPause() {
            eventBus.unregister(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // There is no onCreate here, so eventBus is only assigned in onResume. onResume always
            // runs before onPause, so onPause never sees a null field.
            eventBus = ErrorDialogManager.holder.provider.getEventBus();
            eventBus.register(this);
        }
    }
}
