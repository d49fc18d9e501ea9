/*
 * One method, taking an Events.SubscribtionChangeEvent, that each implementer must provide.
 */
package fm.player.ui.interfaces;

import fm.player.eventsbus.Events;

/**
 * A screen of import results that follows subscription changes made elsewhere.
 */
public interface SeriesSearchImportAdapterInterface {
    void onEventMainThread(Events.SubscribtionChangeEvent event);
}
