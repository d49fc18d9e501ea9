/*
 * A small working replacement for the tooltip library (short name b; the library is not served by
 * a registry): a builder b_2 of a text bubble next to an anchor view, shown in a framework
 * PopupWindow; a touch closes it. One tooltip is shown per context at a time.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.WeakHashMap;

public final class b {

    private static final WeakHashMap<Context, f> sShown = new WeakHashMap<>();

    private b() {
    }

    /** Where the tooltip sits against its anchor. */
    public enum e { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    /** When the tooltip closes; a touch anywhere closes it here. */
    public static final class d {
        public d a() {
            return this;
        }

        public d b() {
            return this;
        }
    }

    /** Tooltip callbacks. */
    public interface c {
        void onTooltipClose(f view, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(f view);

        void onTooltipShown(f view);

        void onTooltipHidden(f view);
    }

    /** The builder: d the anchor, j a point to show at, e_3 the side, c_3 extra spacing. */
    public static final class b_2 {
        public View d;
        public Point j;
        public e e_3 = e.BOTTOM;
        public float c_3;
        CharSequence mText;
        int mLayout;
        c mCallback;

        public b_2() {
        }

        public b_2 a(View anchor, e gravity) {
            d = anchor;
            e_3 = gravity;
            return this;
        }

        /**
         * The policy is ignored here and any touch closes the tooltip, while the library's close
         * policy decides which touches, inside or outside the bubble, close it.
         */
        public b_2 a(d closePolicy) {
            return this;
        }

        public b_2 a(CharSequence text) {
            mText = text;
            return this;
        }

        /** The layout of the bubble; its android.R.id.text1 shows the text. */
        public b_2 a(int layoutRes) {
            mLayout = layoutRes;
            return this;
        }

        public b_2 a(c callback) {
            mCallback = callback;
            return this;
        }

        // Options of the library's look (arrow, animation, overlay) that this replacement does not
        // draw; they change nothing here.
        public b_2 a() {
            return this;
        }

        public b_2 b() {
            return this;
        }

        public b_2 c() {
            return this;
        }

        /** The finished builder. */
        public b_2 d() {
            return this;
        }
    }

    /** A tooltip; a() shows it. */
    public static final class f {
        private final Context mContext;
        private final b_2 mBuilder;
        private PopupWindow mPopup;

        f(Context context, b_2 builder) {
            mContext = context;
            mBuilder = builder;
        }

        public void a() {
            View anchor = mBuilder.d;
            if (anchor == null || anchor.getWindowToken() == null) {
                if (mBuilder.mCallback != null) {
                    mBuilder.mCallback.onTooltipFailed(this);
                }
                return;
            }
            View content;
            TextView text;
            if (mBuilder.mLayout != 0) {
                content = LayoutInflater.from(mContext).inflate(mBuilder.mLayout, null);
                text = (TextView) content.findViewById(android.R.id.text1);
            } else {
                text = new TextView(mContext);
                content = text;
            }
            if (text != null) {
                text.setText(mBuilder.mText);
            }
            mPopup = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopup.setOutsideTouchable(true);
            mPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, android.view.MotionEvent event) {
                    hide(true);
                    return true;
                }
            });
            f old = sShown.put(mContext, this);
            if (old != null) {
                old.hide(false);
            }
            int spacing = Math.round(mBuilder.c_3);
            if (mBuilder.e_3 == e.TOP) {
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                mPopup.showAsDropDown(anchor, 0, -anchor.getHeight() - content.getMeasuredHeight() - spacing);
            } else if (mBuilder.j != null && mBuilder.e_3 == e.BOTTOM) {
                mPopup.showAtLocation(anchor, Gravity.TOP | Gravity.START, mBuilder.j.x,
                        mBuilder.j.y + anchor.getHeight() + spacing);
            } else {
                // LEFT, RIGHT and CENTER also land here and show the bubble below the anchor,
                // while the library places it on that side of the anchor or over its centre.
                mPopup.showAsDropDown(anchor, 0, spacing);
            }
            if (mBuilder.mCallback != null) {
                mBuilder.mCallback.onTooltipShown(this);
            }
        }

        void hide(boolean byUser) {
            if (mPopup == null) {
                return;
            }
            mPopup.dismiss();
            mPopup = null;
            if (sShown.get(mContext) == this) {
                sShown.remove(mContext);
            }
            if (mBuilder.mCallback != null) {
                if (byUser) {
                    // containsTouch is always true here, even for a touch outside the bubble,
                    // while the library reports whether the touch fell inside it.
                    mBuilder.mCallback.onTooltipClose(this, true, true);
                }
                mBuilder.mCallback.onTooltipHidden(this);
            }
        }
    }

    /** The tooltip that the builder describes. */
    public static f a(Context context, b_2 builder) {
        return new f(context, builder);
    }

    /** Removes the tooltip shown in the context; the builder carries no id, so any id does. */
    public static boolean a(Context context, int tooltipId) {
        f shown = sShown.get(context);
        if (shown == null) {
            return false;
        }
        shown.hide(false);
        return true;
    }
}
