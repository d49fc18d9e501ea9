package com.afollestad.materialdialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs built the way the app's dialog fragments build them (ChannelEditDialogFragment,
 * ChannelDeleteDialogFragment, LoginRequiredDialogFragment), shown and clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void inputDialogHandsItsTextToTheCallbackAndStaysOpenWithoutAutoDismiss() {
        final List<String> calls = new ArrayList<>();
        MaterialDialog.a_2 builder = new MaterialDialog.a_2(activity);
        builder.h();
        builder.i();
        builder.a("Channel title");
        builder.k(InputType.TYPE_CLASS_TEXT);
        builder.a("Old title", new MaterialDialog.c() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                calls.add("input " + input);
            }
        });
        builder.d(android.R.string.ok);
        builder.h(android.R.string.cancel);
        builder.b(new MaterialDialog.j() {
            @Override
            public void onClick(MaterialDialog dialog, b which) {
                calls.add("negative " + which);
                dialog.dismiss();
            }
        });
        builder.e(0xff00ff00).g(0xff00ff00).i(0xff00ff00);
        builder.j(0xff00ff00);
        MaterialDialog dialog = builder.j();
        dialog.show();

        assertEquals("Channel title", dialog.h().getText().toString());
        assertEquals("Old title", dialog.g().getText().toString());
        assertEquals(View.GONE, dialog.a(b.NEUTRAL).getVisibility());

        dialog.g().setText("New title");
        assertTrue(dialog.a(b.POSITIVE).performClick());
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.size());
        assertEquals("input New title", calls.get(0));
        assertTrue(dialog.isShowing());

        dialog.a(b.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("negative NEGATIVE", calls.get(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonCallbackDialogShowsItsTextCallsBackAndCloses() {
        final List<String> calls = new ArrayList<>();
        MaterialDialog dialog = new MaterialDialog.a_2(activity)
                .c(android.R.string.dialog_alert_title)
                .a(true)
                .d(android.R.string.ok)
                .h(android.R.string.cancel)
                .a(new MaterialDialog.b() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        calls.add("positive");
                    }
                })
                .k();

        assertTrue(dialog.isShowing());
        assertEquals(activity.getText(android.R.string.dialog_alert_title).toString(),
                dialog.i().getText().toString());
        assertEquals(activity.getText(android.R.string.ok).toString(),
                dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.size());
        assertFalse(dialog.isShowing());
    }
}
