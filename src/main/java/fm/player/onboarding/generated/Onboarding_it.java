/*
 * Holds the onboarding channel array for the "it" key as one static constant, which
 * OnboardingChannelsGenerated places in CHANNELS under that code.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

public class Onboarding_it {
    /**
     * Fifteen entries. Each keeps the same id, second string and fourth string as the entry in the
     * same position of the other arrays, with Italian text in the third string.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Notizie quotidiane","jpg"),
        new Channel("18","tech","Tecnologia","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","Storia","jpg"),
        new Channel("7","science","Scienza","jpg"),
        new Channel("932125","arts","Arte","jpg"),
        new Channel("25","current-affairs","Attualità","jpg"),
        new Channel("8","true-stories","Storie vere","jpg"),
        new Channel("4066679","comedy","Commedia","jpg"),
        new Channel("236528","pop-culture","Cultura pop","jpg"),
        new Channel("662","fitness","Fitness","jpg"),
        new Channel("1131","religion","Religione","jpg"),
        new Channel("827","rock","Rock","jpg"),
        new Channel("820","electronic","Elettronica","jpg"),
        new Channel("818","classical","Classica","jpg")
    };
}
