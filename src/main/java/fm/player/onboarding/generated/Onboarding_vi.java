/*
 * Builds a static table of the fifteen onboarding channels with Vietnamese titles, filled once
 * when the class loads. Each Channel receives four strings in this order: an id, a hyphenated key,
 * the title and a file-type suffix.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

/**
 * Vietnamese list. The ids are the same fifteen in the same order as the other files, so a given
 * index names the same channel in every language.
 */
public class Onboarding_vi {
    /**
     * Entries are matched across languages by index, so an edit must not move one; index 13 is id
     * 820 with the key electronic here and in every other list.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Tin tức hằng ngày","jpg"),
        new Channel("18","tech","Công nghệ","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","Lịch sử","jpg"),
        new Channel("7","science","Khoa học","jpg"),
        new Channel("932125","arts","Nghệ thuật","jpg"),
        new Channel("25","current-affairs","Thời sự","jpg"),
        new Channel("8","true-stories","Chuyện có thật","jpg"),
        new Channel("4066679","comedy","Hài kịch","jpg"),
        new Channel("236528","pop-culture","Văn hóa đại chúng","jpg"),
        new Channel("662","fitness","Thể hình","jpg"),
        new Channel("1131","religion","Tôn giáo","jpg"),
        new Channel("827","rock","Rock","jpg"),
        new Channel("820","electronic","Nhạc điện tử","jpg"),
        new Channel("818","classical","Nhạc cổ điển","jpg")
    };
}
