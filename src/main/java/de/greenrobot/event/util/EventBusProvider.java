package de.greenrobot.event.util;

import de.greenrobot.event.EventBus;

public final class EventBusProvider {
    EventBus eventBus;

    /**
     * Returns the bus stored in eventBus, or EventBus.getDefault() when none has been stored.
     */
    final EventBus getEventBus() {
        return (eventBus != null) ? eventBus : EventBus.getDefault();
    }
}
