/*
 * Builds a static table of the fifteen onboarding channels with Romanian titles, filled once when
 * the class loads. Each Channel receives four strings in this order: an id, a hyphenated key, the
 * title and a file-type suffix.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

/**
 * Romanian list. The ids are the same fifteen in the same order as the other files, so a given
 * index names the same channel in every language.
 */
public class Onboarding_ro {
    /**
     * Entries are matched across languages by index, so an edit must not move one; index 8 is id
     * 4066679 with the key comedy here and in every other list.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Știri zilnice","jpg"),
        new Channel("18","tech","Tehnologie","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","Istorie","jpg"),
        new Channel("7","science","Știință","jpg"),
        new Channel("932125","arts","Arte","jpg"),
        new Channel("25","current-affairs","Actualitate","jpg"),
        new Channel("8","true-stories","Povești adevărate","jpg"),
        new Channel("4066679","comedy","Comedie","jpg"),
        new Channel("236528","pop-culture","Cultură pop","jpg"),
        new Channel("662","fitness","Fitness","jpg"),
        new Channel("1131","religion","Religie","jpg"),
        new Channel("827","rock","Rock","jpg"),
        new Channel("820","electronic","Electronică","jpg"),
        new Channel("818","classical","Clasică","jpg")
    };
}
