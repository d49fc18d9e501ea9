/*
 * Builds a static table of the fifteen onboarding channels with Dutch titles, filled once when the
 * class loads. Each Channel receives four strings in this order: an id, a hyphenated key, the
 * title and a file-type suffix.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

/**
 * Dutch list. The ids are the same fifteen in the same order as the other files, so a given
 * index names the same channel in every language.
 */
public class Onboarding_nl {
    /**
     * Entries are matched across languages by index, so an edit must not move one; for example,
     * index 2 is id 20 with the key android here and in every other list.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Dagelijks nieuws","jpg"),
        new Channel("18","tech","Technologie","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","Geschiedenis","jpg"),
        new Channel("7","science","Wetenschap","jpg"),
        new Channel("932125","arts","Kunst","jpg"),
        new Channel("25","current-affairs","Actualiteiten","jpg"),
        new Channel("8","true-stories","Waargebeurde verhalen","jpg"),
        new Channel("4066679","comedy","Comedy","jpg"),
        new Channel("236528","pop-culture","Popcultuur","jpg"),
        new Channel("662","fitness","Fitness","jpg"),
        new Channel("1131","religion","Religie","jpg"),
        new Channel("827","rock","Rock","jpg"),
        new Channel("820","electronic","Elektronisch","jpg"),
        new Channel("818","classical","Klassiek","jpg")
    };
}
