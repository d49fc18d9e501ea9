/*
 * Builds a static table of the fifteen onboarding channels with Korean titles, filled once when
 * the class loads. Each Channel receives four strings in this order: an id, a hyphenated key, the
 * title and a file-type suffix.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

/**
 * Korean list. The ids are the same fifteen in the same order as the other files, so a given
 * index names the same channel in every language.
 */
public class Onboarding_ko {
    /**
     * Readers pair entries across languages by index, so an edited entry must keep its slot; index
     * 1 here is id 18, the only entry with png.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","데일리 뉴스","jpg"),
        new Channel("18","tech","기술","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","역사","jpg"),
        new Channel("7","science","과학","jpg"),
        new Channel("932125","arts","예술","jpg"),
        new Channel("25","current-affairs","시사","jpg"),
        new Channel("8","true-stories","실화","jpg"),
        new Channel("4066679","comedy","코미디","jpg"),
        new Channel("236528","pop-culture","대중문화","jpg"),
        new Channel("662","fitness","피트니스","jpg"),
        new Channel("1131","religion","종교","jpg"),
        new Channel("827","rock","록","jpg"),
        new Channel("820","electronic","일렉트로닉","jpg"),
        new Channel("818","classical","클래식","jpg")
    };
}
