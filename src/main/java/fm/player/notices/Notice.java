/*
 * Plain data holder for one message to the user, shown either as a system notification or inside a
 * layout depending on isNotification, with optional actions, image and validity dates.
 */
package fm.player.notices;

import java.util.Date;

public class Notice {

    public int id;

    public boolean isNotification;

    public String title;
    public String content;
    public String positiveAction;
    public String positiveActionUrl;
    public String neutralAction;
    public String neutralActionUrl;
    public String negativeAction;
    public String negativeActionUrl;

    public String imageUrl;

    public Date validFrom;
    public Date validTo;


    public Notice() {

    }

    /**
     * Action, image and date fields stay null here.
     */
    public Notice(int id, boolean isNotification, String title, String content) {
        this.id = id;
        this.isNotification = isNotification;
        this.title = title;
        this.content = content;
    }



}
