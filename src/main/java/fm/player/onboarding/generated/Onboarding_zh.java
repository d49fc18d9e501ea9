/*
 * Builds a static table of the fifteen onboarding channels with Chinese titles, filled once when
 * the class loads. Each Channel receives four strings in this order: an id, a hyphenated key, the
 * title and a file-type suffix.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

/**
 * Chinese list. The ids are the same fifteen in the same order as the other files, so a given
 * index names the same channel in every language.
 */
public class Onboarding_zh {
    /**
     * Readers pair entries across languages by index, so an edit must keep its slot; index 3 is id
     * 11, the history entry, in every list.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","每日新闻","jpg"),
        new Channel("18","tech","科技","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","历史","jpg"),
        new Channel("7","science","科学","jpg"),
        new Channel("932125","arts","艺术","jpg"),
        new Channel("25","current-affairs","时事","jpg"),
        new Channel("8","true-stories","真实故事","jpg"),
        new Channel("4066679","comedy","喜剧","jpg"),
        new Channel("236528","pop-culture","流行文化","jpg"),
        new Channel("662","fitness","健身","jpg"),
        new Channel("1131","religion","宗教","jpg"),
        new Channel("827","rock","摇滚","jpg"),
        new Channel("820","electronic","电子音乐","jpg"),
        new Channel("818","classical","古典音乐","jpg")
    };
}
