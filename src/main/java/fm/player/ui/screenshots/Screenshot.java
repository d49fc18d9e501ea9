package fm.player.ui.screenshots;

import android.app.Activity;

/**
 * A screenshot step, run against the activity currently shown.
 */
interface Screenshot {

    /**
     * @param activity Active Activity
     */
    void execute(Activity activity);
}
