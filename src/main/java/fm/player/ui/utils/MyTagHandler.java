/*
 * Html.fromHtml calls handleTag for each list tag it does not handle itself, in document order.
 * The two fields carry the list state from one call to the next: ul and ol tags set the numbering
 * mode, and each opening li reads it to write its prefix.
 */
package fm.player.ui.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * The list tags that Html.fromHtml leaves out of show notes: each "li" starts a new line with a
 * bullet, or with its number inside "ol".
 */
public class MyTagHandler implements Html.TagHandler {

    private boolean mOrdered;
    /**
     * Counts the items since the last ol tag. Both the opening and the closing ol reset it to 0.
     */
    private int mIndex;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            mOrdered = false;
            if (!opening) {
                output.append("\n");
            }
        } else if (tag.equalsIgnoreCase("ol")) {
            mOrdered = true;
            mIndex = 0;
            if (!opening) {
                output.append("\n");
            }
        } else if (tag.equalsIgnoreCase("li") && opening) {
            // An item must start on its own line. After "Intro" a newline is added first, giving
            // "Intro\n• ". Empty output, or output already ending in a newline, gets no extra
            // line.
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append("\n");
            }
            // Pre-increment numbers from 1: the first item in an ol gets "1. ", the second "2. ".
            output.append(mOrdered ? (++mIndex) + ". " : "\u2022 ");
        }
    }
}
