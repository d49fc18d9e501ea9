/*
 * Builds a static table of the fifteen onboarding channels with Russian titles, filled once when
 * the class loads. Each Channel receives four strings in this order: an id, a hyphenated key, the
 * title and a file-type suffix.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

/**
 * Russian list. The ids are the same fifteen in the same order as the other files, so a given
 * index names the same channel in every language.
 */
public class Onboarding_ru {
    /**
     * Entries are matched across languages by index, so an edit must not move one; index 5 is id
     * 932125 with the key arts here and in every other list.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Ежедневные новости","jpg"),
        new Channel("18","tech","Технологии","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","История","jpg"),
        new Channel("7","science","Наука","jpg"),
        new Channel("932125","arts","Искусство","jpg"),
        new Channel("25","current-affairs","Текущие события","jpg"),
        new Channel("8","true-stories","Реальные истории","jpg"),
        new Channel("4066679","comedy","Комедия","jpg"),
        new Channel("236528","pop-culture","Поп-культура","jpg"),
        new Channel("662","fitness","Фитнес","jpg"),
        new Channel("1131","religion","Религия","jpg"),
        new Channel("827","rock","Рок","jpg"),
        new Channel("820","electronic","Электроника","jpg"),
        new Channel("818","classical","Классика","jpg")
    };
}
