/*
 * Holds the onboarding channel array for the "el" key as a single static constant, which
 * OnboardingChannelsGenerated registers under that code.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

public class Onboarding_el {
    /**
     * Fifteen Channel entries in the shared id order. The second string keeps the same Latin value
     * as in every other language file, while the third string is written in Greek script.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Καθημερινές ειδήσεις","jpg"),
        new Channel("18","tech","Τεχνολογία","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","Ιστορία","jpg"),
        new Channel("7","science","Επιστήμες","jpg"),
        new Channel("932125","arts","Τέχνες","jpg"),
        new Channel("25","current-affairs","Επικαιρότητα","jpg"),
        new Channel("8","true-stories","Αληθινές Ιστορίες","jpg"),
        new Channel("4066679","comedy","Κωμωδία","jpg"),
        new Channel("236528","pop-culture","Ποπ κουλτούρα","jpg"),
        new Channel("662","fitness","Φυσική κατάσταση","jpg"),
        new Channel("1131","religion","Θρησκεία","jpg"),
        new Channel("827","rock","Ροκ","jpg"),
        new Channel("820","electronic","Ηλεκτρονική","jpg"),
        new Channel("818","classical","Κλασική","jpg")
    };
}
