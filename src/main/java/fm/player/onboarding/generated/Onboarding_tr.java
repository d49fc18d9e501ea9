/*
 * Builds a static table of the fifteen onboarding channels with Turkish titles, filled once when
 * the class loads. Each Channel receives four strings in this order: an id, a hyphenated key, the
 * title and a file-type suffix.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

/**
 * Turkish list. The ids are the same fifteen in the same order as the other files, so a given
 * index names the same channel in every language.
 */
public class Onboarding_tr {
    /**
     * Entries are matched across languages by index, so an edit must not move one; index 11 is id
     * 1131 with the key religion in every list.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Günlük Haberler","jpg"),
        new Channel("18","tech","Teknoloji","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","Tarih","jpg"),
        new Channel("7","science","Bilim","jpg"),
        new Channel("932125","arts","Sanat","jpg"),
        new Channel("25","current-affairs","Güncel Olaylar","jpg"),
        new Channel("8","true-stories","Gerçek Hikâyeler","jpg"),
        new Channel("4066679","comedy","Komedi","jpg"),
        new Channel("236528","pop-culture","Popüler Kültür","jpg"),
        new Channel("662","fitness","Fitness","jpg"),
        new Channel("1131","religion","Din","jpg"),
        new Channel("827","rock","Rock","jpg"),
        new Channel("820","electronic","Elektronik","jpg"),
        new Channel("818","classical","Klasik","jpg")
    };
}
