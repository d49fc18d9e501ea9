/*
 * Builds a static table of the fifteen onboarding channels with Ukrainian titles, filled once when
 * the class loads. Each Channel receives four strings in this order: an id, a hyphenated key, the
 * title and a file-type suffix.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

/**
 * Ukrainian list. The ids are the same fifteen in the same order as the other files, so a given
 * index names the same channel in every language.
 */
public class Onboarding_uk {
    /**
     * Entries are matched across languages by index, so an edit must not move one; index 9 is id
     * 236528 with the key pop-culture here and in every other list.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Щоденні новини","jpg"),
        new Channel("18","tech","Технології","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","Історія","jpg"),
        new Channel("7","science","Наука","jpg"),
        new Channel("932125","arts","Мистецтво","jpg"),
        new Channel("25","current-affairs","Поточні події","jpg"),
        new Channel("8","true-stories","Реальні історії","jpg"),
        new Channel("4066679","comedy","Комедія","jpg"),
        new Channel("236528","pop-culture","Поп-культура","jpg"),
        new Channel("662","fitness","Фітнес","jpg"),
        new Channel("1131","religion","Релігія","jpg"),
        new Channel("827","rock","Рок","jpg"),
        new Channel("820","electronic","Електроніка","jpg"),
        new Channel("818","classical","Класика","jpg")
    };
}
