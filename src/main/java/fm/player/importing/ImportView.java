/*
 * The display side of OPML import: the presenter calls these to show a loading state, the search
 * button, the files it found, or that storage is unavailable.
 */
package fm.player.importing;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the OPML files that ImportPresenter finds, or the button that starts the search.
 */
public interface ImportView {
    void showLoadingFiles();
    void showLoadFilesButton();
    void filesLoaded(ArrayList<File> files);
    void onStorageNotMounted();
}
