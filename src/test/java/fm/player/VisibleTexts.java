/*
 * Walks a view tree depth first and gathers one line for each visible text it finds: the trimmed
 * text of every TextView and the mText field of every ImageViewTextPlaceholder, read by
 * reflection. The method of starts the buffer and collect recurses into each ViewGroup's children
 * in order, so tests can compare what a screen shows as plain lines.
 */
package fm.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import fm.player.ui.customviews.ImageViewTextPlaceholder;

/**
 * The texts that a screen shows, one per line: every shown TextView under a view, and the title
 * that a series tile draws on its placeholder image.
 */
public final class VisibleTexts {

    private VisibleTexts() {
    }

    public static String of(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE hides everything under it, so returning here also skips all
        // of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Whitespace-only texts add no line; others are trimmed first, so "  Title " adds
            // "Title\n".
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ImageViewTextPlaceholder) {
            try {
                Field text = ImageViewTextPlaceholder.class.getDeclaredField("mText");
                text.setAccessible(true);
                Object value = text.get(view);
                if (value != null) {
                    out.append(value).append('\n');
                }
            } catch (ReflectiveOperationException e) {
                // A missing or unreadable field fails the caller at once instead of silently
                // dropping the placeholder's title.
                throw new IllegalStateException(e);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
