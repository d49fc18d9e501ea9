/*
 * Holds the onboarding channel array for the "de" key as one static constant, which
 * OnboardingChannelsGenerated puts in its CHANNELS map.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

public class Onboarding_de {
    /**
     * Same fifteen ids in the same order as the other arrays. Only the third string carries this
     * language's text, and the entry with "18" is the only one ending in "png".
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Tägliche Nachrichten","jpg"),
        new Channel("18","tech","Technologie","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","Geschichte","jpg"),
        new Channel("7","science","Wissenschaft","jpg"),
        new Channel("932125","arts","Kunst","jpg"),
        new Channel("25","current-affairs","Aktuelles Geschehen","jpg"),
        new Channel("8","true-stories","Wahre Geschichten","jpg"),
        new Channel("4066679","comedy","Komödie","jpg"),
        new Channel("236528","pop-culture","Popkultur","jpg"),
        new Channel("662","fitness","Fitness","jpg"),
        new Channel("1131","religion","Religion","jpg"),
        new Channel("827","rock","Rock","jpg"),
        new Channel("820","electronic","Elektronik","jpg"),
        new Channel("818","classical","Klassik","jpg")
    };
}
