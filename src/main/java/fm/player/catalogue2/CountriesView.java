/*
 * A presenter drives two calls: one switches the loading state, the other hands over the loaded
 * channels.
 */
package fm.player.catalogue2;

import fm.player.data.io.models.Channel;

import java.util.ArrayList;

/**
 * Shows the country channels that CountriesPresenter loads.
 */
public interface CountriesView {
    void setCountries(ArrayList<Channel> countries);
    void setLoadingCountries(boolean loadingCountries);
}
