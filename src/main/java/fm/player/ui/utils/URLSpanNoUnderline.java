/*
 * Converts an HTML string into styled text whose links keep their URLSpan but are drawn without an
 * underline. Null input returns null.
 */
package fm.player.ui.utils;

import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

public class URLSpanNoUnderline {

    public static Spannable removeUnderline(String html) {
        if (html == null) {
            return null;
        }
        // The cast depends on Html.fromHtml returning a Spannable, which lets spans be added in
        // place.
        Spannable spannable = (Spannable) Html.fromHtml(html);

        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (final URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            // An extra span over each link's range clears the underline flag and leaves the
            // URLSpan, so the link stays clickable.
            spannable.setSpan(new UnderlineSpan() {
                public final void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, start, end, 0);
        }
        return spannable;
    }
}
