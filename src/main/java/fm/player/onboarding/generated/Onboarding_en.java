/*
 * Holds the onboarding channel array for the "en" key as a single static constant, which
 * OnboardingChannelsGenerated looks up by that code.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

public class Onboarding_en {
    /**
     * Fifteen entries in the same order as each other language array. Here the third string is
     * plain English, and the fourth is "jpg" for every entry except "18".
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Daily News","jpg"),
        new Channel("18","tech","Tech","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","History","jpg"),
        new Channel("7","science","Science","jpg"),
        new Channel("932125","arts","Arts","jpg"),
        new Channel("25","current-affairs","Current Affairs","jpg"),
        new Channel("8","true-stories","True Stories","jpg"),
        new Channel("4066679","comedy","Comedy","jpg"),
        new Channel("236528","pop-culture","Pop Culture","jpg"),
        new Channel("662","fitness","Fitness","jpg"),
        new Channel("1131","religion","Religion","jpg"),
        new Channel("827","rock","Rock","jpg"),
        new Channel("820","electronic","Electronic","jpg"),
        new Channel("818","classical","Classical","jpg")
    };
}
