/*
 * Holds the onboarding channel array for the "ar" key as one static constant, which
 * OnboardingChannelsGenerated registers at class load.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

public class Onboarding_ar {
    /**
     * Fifteen entries. The first, second and fourth strings line up entry by entry with the other
     * language arrays, and the third string is the per-language text.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","أخبار يومية","jpg"),
        new Channel("18","tech","تكنولوجيا","png"),
        new Channel("20","android","أندرويد","jpg"),
        new Channel("11","history","تاريخ","jpg"),
        new Channel("7","science","علوم","jpg"),
        new Channel("932125","arts","فنون","jpg"),
        new Channel("25","current-affairs","شؤون جارية","jpg"),
        new Channel("8","true-stories","قصص حقيقية","jpg"),
        new Channel("4066679","comedy","كوميديا","jpg"),
        new Channel("236528","pop-culture","ثقافة شعبية","jpg"),
        new Channel("662","fitness","لياقة بدنية","jpg"),
        new Channel("1131","religion","دين","jpg"),
        new Channel("827","rock","روك","jpg"),
        new Channel("820","electronic","إلكتروني","jpg"),
        new Channel("818","classical","موسيقى كلاسيكية","jpg")
    };
}
