/*
 * Builds a static table of the fifteen onboarding channels with Swedish titles, filled once when
 * the class loads. Each Channel receives four strings in this order: an id, a hyphenated key, the
 * title and a file-type suffix.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

/**
 * Swedish list. The ids are the same fifteen in the same order as the other files, so a given
 * index names the same channel in every language.
 */
public class Onboarding_sv {
    /**
     * Entries are matched across languages by index, so an edit must not move one; index 10 is id
     * 662 with the key fitness here and in every other list.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Dagliga nyheter","jpg"),
        new Channel("18","tech","Teknik","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","Historia","jpg"),
        new Channel("7","science","Vetenskap","jpg"),
        new Channel("932125","arts","Konst","jpg"),
        new Channel("25","current-affairs","Aktuellt","jpg"),
        new Channel("8","true-stories","Sanna historier","jpg"),
        new Channel("4066679","comedy","Komedi","jpg"),
        new Channel("236528","pop-culture","Populärkultur","jpg"),
        new Channel("662","fitness","Träning","jpg"),
        new Channel("1131","religion","Religion","jpg"),
        new Channel("827","rock","Rock","jpg"),
        new Channel("820","electronic","Elektroniskt","jpg"),
        new Channel("818","classical","Klassiskt","jpg")
    };
}
