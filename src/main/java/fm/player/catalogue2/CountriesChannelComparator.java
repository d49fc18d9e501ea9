/*
 * Pairs a channel with its language and country and orders instances by language, then by country.
 */
package fm.player.catalogue2;

import fm.player.data.io.models.Channel;

public class CountriesChannelComparator implements Comparable<CountriesChannelComparator> {

    private String mLanguage;
    private String mCountry;
    private Channel mChannel;

    @Override
    public int compareTo(CountriesChannelComparator another) {
        int compareLang = mLanguage.compareTo(another.mLanguage);
        if (compareLang != 0) {
            return compareLang;
        }
        return mCountry.compareTo(another.mCountry);
    }

    public Channel getChannel() {
        return mChannel;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setChannel(Channel channel) {
        mChannel = channel;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }
}
