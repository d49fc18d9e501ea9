/*
 * Builds a static table of the fifteen onboarding channels with Portuguese titles, filled once
 * when the class loads. Each Channel receives four strings in this order: an id, a hyphenated key,
 * the title and a file-type suffix.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

/**
 * Portuguese list. The ids are the same fifteen in the same order as the other files, so a given
 * index names the same channel in every language.
 */
public class Onboarding_pt {
    /**
     * Entries are matched across languages by index, so an edit must not move one; index 0 is id
     * 19 with the key daily-news here and in every other list.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Notícias diárias","jpg"),
        new Channel("18","tech","Tecnologia","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","História","jpg"),
        new Channel("7","science","Ciência","jpg"),
        new Channel("932125","arts","Artes","jpg"),
        new Channel("25","current-affairs","Atualidades","jpg"),
        new Channel("8","true-stories","Histórias reais","jpg"),
        new Channel("4066679","comedy","Comédia","jpg"),
        new Channel("236528","pop-culture","Cultura pop","jpg"),
        new Channel("662","fitness","Fitness","jpg"),
        new Channel("1131","religion","Religião","jpg"),
        new Channel("827","rock","Rock","jpg"),
        new Channel("820","electronic","Eletrônica","jpg"),
        new Channel("818","classical","Clássica","jpg")
    };
}
