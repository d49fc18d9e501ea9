/*
 * Builds a static table of the fifteen onboarding channels with Thai titles, filled once when the
 * class loads. Each Channel receives four strings in this order: an id, a hyphenated key, the
 * title and a file-type suffix.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

/**
 * Thai list. The ids are the same fifteen in the same order as the other files, so a given
 * index names the same channel in every language.
 */
public class Onboarding_th {
    /**
     * Entries are matched across languages by index, so an edit must not move one; index 12 is id
     * 827 with the key rock here and in every other list.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","ข่าวประจำวัน","jpg"),
        new Channel("18","tech","เทคโนโลยี","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","ประวัติศาสตร์","jpg"),
        new Channel("7","science","วิทยาศาสตร์","jpg"),
        new Channel("932125","arts","ศิลปะ","jpg"),
        new Channel("25","current-affairs","เหตุการณ์ปัจจุบัน","jpg"),
        new Channel("8","true-stories","เรื่องจริง","jpg"),
        new Channel("4066679","comedy","ตลก","jpg"),
        new Channel("236528","pop-culture","วัฒนธรรมป๊อป","jpg"),
        new Channel("662","fitness","ฟิตเนส","jpg"),
        new Channel("1131","religion","ศาสนา","jpg"),
        new Channel("827","rock","ร็อก","jpg"),
        new Channel("820","electronic","อิเล็กทรอนิกส์","jpg"),
        new Channel("818","classical","คลาสสิก","jpg")
    };
}
