package de.greenrobot.event.util;

import de.greenrobot.event.c;

public final class EventBusProvider {
    c eventBus;

    /**
     * Returns the bus stored in eventBus, or c.a() when none has been stored.
     */
    final c getEventBus() {
        return (eventBus != null) ? eventBus : c.a();
    }
}
