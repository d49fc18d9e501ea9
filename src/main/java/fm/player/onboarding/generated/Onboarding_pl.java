/*
 * Builds a static table of the fifteen onboarding channels with Polish titles, filled once when
 * the class loads. Each Channel receives four strings in this order: an id, a hyphenated key, the
 * title and a file-type suffix.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

/**
 * Polish list. The ids are the same fifteen in the same order as the other files, so a given
 * index names the same channel in every language.
 */
public class Onboarding_pl {
    /**
     * Entries are matched across languages by index, so an edit must not move one; the last, index
     * 14, is id 818 with the key classical in every list.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Codzienne wiadomości","jpg"),
        new Channel("18","tech","Technologia","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","Historia","jpg"),
        new Channel("7","science","Nauka","jpg"),
        new Channel("932125","arts","Sztuka","jpg"),
        new Channel("25","current-affairs","Bieżące wydarzenia","jpg"),
        new Channel("8","true-stories","Prawdziwe historie","jpg"),
        new Channel("4066679","comedy","Komedia","jpg"),
        new Channel("236528","pop-culture","Popkultura","jpg"),
        new Channel("662","fitness","Fitness","jpg"),
        new Channel("1131","religion","Religia","jpg"),
        new Channel("827","rock","Rock","jpg"),
        new Channel("820","electronic","Elektronika","jpg"),
        new Channel("818","classical","Muzyka klasyczna","jpg")
    };
}
