/*
 * Holds the onboarding channel array for the "fa" key as one static constant, which
 * OnboardingChannelsGenerated maps from that code.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

public class Onboarding_fa {
    /**
     * Fifteen entries. Ids, second strings and fourth strings repeat those of the other language
     * arrays in the same order, and only the third string is written in this language.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","اخبار روزانه","jpg"),
        new Channel("18","tech","فناوری","png"),
        new Channel("20","android","اندروید","jpg"),
        new Channel("11","history","تاریخ","jpg"),
        new Channel("7","science","علم","jpg"),
        new Channel("932125","arts","هنر","jpg"),
        new Channel("25","current-affairs","امور جاری","jpg"),
        new Channel("8","true-stories","داستان های واقعی","jpg"),
        new Channel("4066679","comedy","کمدی","jpg"),
        new Channel("236528","pop-culture","فرهنگ پاپ","jpg"),
        new Channel("662","fitness","تناسب اندام","jpg"),
        new Channel("1131","religion","دین","jpg"),
        new Channel("827","rock","راک","jpg"),
        new Channel("820","electronic","الکترونیکی","jpg"),
        new Channel("818","classical","کلاسیک","jpg")
    };
}
