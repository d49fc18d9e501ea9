/*
 * A small working replacement for MaterialShowcaseView (the library is not served by a registry): a view laid over the window that dims it,
 * outlines the target with a shape and shows a text and a dismiss button; the button (or any
 * touch, if set) removes it. a_2 is its builder, with the short names that the caller reads: a
 * full width, b shape type, c the view, d the activity. The view's fields: c its handler, d_3 the
 * delay before it appears, e_3 single use, f its store.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.deanwild.materialshowcaseview.a.Shape;
import uk.co.deanwild.materialshowcaseview.b.b;

public class MaterialShowcaseView extends FrameLayout implements View.OnClickListener {

    public Handler c;
    public long d_3;
    public boolean e_3;
    public d f;

    private b mTarget;
    private Shape mShape;
    private boolean mShouldRender;
    private boolean mDismissOnTouch;
    private final TextView mContent;
    private final Button mDismiss;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setVisibility(INVISIBLE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(Color.WHITE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        mContent = new TextView(context);
        mContent.setTextColor(Color.WHITE);
        box.addView(mContent);
        mDismiss = new Button(context);
        mDismiss.setOnClickListener(this);
        mDismiss.setVisibility(GONE);
        box.addView(mDismiss);
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTarget(b target) {
        mTarget = target;
    }

    public void setShape(Shape shape) {
        mShape = shape;
    }

    public void setShouldRender(boolean shouldRender) {
        mShouldRender = shouldRender;
    }

    /** Sets the dismiss button's text. */
    public static void a(MaterialShowcaseView view, String text) {
        view.mDismiss.setText(text);
        view.mDismiss.setVisibility(text == null ? GONE : VISIBLE);
    }

    /** Sets the text. */
    public static void b(MaterialShowcaseView view, String text) {
        view.mContent.setText(text);
    }

    /** Lets a touch anywhere remove the showcase. */
    public static void b(MaterialShowcaseView view) {
        view.mDismissOnTouch = true;
    }

    /** The shape, or null. */
    public static Shape c(MaterialShowcaseView view) {
        return view.mShape;
    }

    /** The target. */
    public static b a(MaterialShowcaseView view) {
        return view.mTarget;
    }

    /** Draws the showcase again over its target. */
    public void a() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShouldRender) {
            return;
        }
        canvas.drawColor(0xB3000000);
        if (mShape != null && mTarget != null) {
            int[] offset = new int[2];
            getLocationInWindow(offset);
            android.graphics.Rect bounds = mTarget.b();
            bounds.offset(-offset[0], -offset[1]);
            mShape.draw(canvas, mPaint, bounds);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDismissOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        hide();
    }

    /**
     * Only removes the view, unlike the library, which also calls its dismiss listeners and
     * records a single-use showcase as shown.
     */
    private void hide() {
        if (c != null) {
            c.removeCallbacksAndMessages(null);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static class a_2 {
        public boolean a;
        public int b;
        public final MaterialShowcaseView c;
        public final Activity d;

        public a_2(Activity activity) {
            d = activity;
            c = new MaterialShowcaseView(activity);
        }
    }
}
