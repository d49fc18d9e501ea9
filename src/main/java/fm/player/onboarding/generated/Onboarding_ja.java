/*
 * A fixed array of Channel entries for Japanese onboarding. Each entry gives a numeric id, a slug,
 * a Japanese title and an image suffix.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

/**
 * Japanese list. The ids are the same fifteen in the same order as the other files, so a given
 * index names the same channel in every language.
 */
public class Onboarding_ja {
    /**
     * Only the third value in each entry is Japanese; the ids, slugs and "jpg" or "png" suffixes
     * are plain ASCII, and "Android" stays untranslated.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","デイリーニュース","jpg"),
        new Channel("18","tech","テクノロジー","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","歴史","jpg"),
        new Channel("7","science","科学","jpg"),
        new Channel("932125","arts","アート","jpg"),
        new Channel("25","current-affairs","時事問題","jpg"),
        new Channel("8","true-stories","実話","jpg"),
        new Channel("4066679","comedy","コメディ","jpg"),
        new Channel("236528","pop-culture","ポップカルチャー","jpg"),
        new Channel("662","fitness","フィットネス","jpg"),
        new Channel("1131","religion","宗教","jpg"),
        new Channel("827","rock","ロック","jpg"),
        new Channel("820","electronic","エレクトロニック","jpg"),
        new Channel("818","classical","クラシック","jpg")
    };
}
