/*
 * Holds the onboarding channel array for the "fr" key as one static constant, which
 * OnboardingChannelsGenerated registers under that language code.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

public class Onboarding_fr {
    /**
     * Fifteen entries in the shared order. Only the third string is French text; the id, second
     * and fourth strings match the same position in every other language array shown.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Actualités Quotidiennes","jpg"),
        new Channel("18","tech","Technologie","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","Histoire","jpg"),
        new Channel("7","science","Sciences","jpg"),
        new Channel("932125","arts","Arts","jpg"),
        new Channel("25","current-affairs","Affaires courantes","jpg"),
        new Channel("8","true-stories","Histoires Vraies","jpg"),
        new Channel("4066679","comedy","Comédie","jpg"),
        new Channel("236528","pop-culture","Culture Populaire","jpg"),
        new Channel("662","fitness","Fitness","jpg"),
        new Channel("1131","religion","Religion","jpg"),
        new Channel("827","rock","Rock","jpg"),
        new Channel("820","electronic","Électronique","jpg"),
        new Channel("818","classical","Classique","jpg")
    };
}
