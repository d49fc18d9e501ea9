/*
 * Collapses widget refresh requests into one pending task on a Handler bound to the constructing
 * thread's Looper. Each call reuses a single runnable, overwrites its context and state, and
 * removes any queued run, so only the latest request reaches WidgetProvider.updateWidget.
 */
package fm.player.widget;

import android.content.Context;
import android.os.Handler;

public class WidgetManager {

    UpdateWidgetRunnable mRunnable;
    private Handler mHandler;

    public WidgetManager() {
        mHandler = new Handler();
    }

    public void updateWidget(Context context, int state) {
        if(mRunnable == null){
            mRunnable = new UpdateWidgetRunnable();
        }
        mRunnable.setContext(context.getApplicationContext());
        mRunnable.setState(state);

        mHandler.removeCallbacks(mRunnable);
        // State 5 is delayed 800 ms, so another call within that window cancels it and replaces
        // its state.
        if(state == 5){
            mHandler.postDelayed(mRunnable, 800);
        }else{
            mHandler.post(mRunnable);
        }
    }

    private static class UpdateWidgetRunnable implements Runnable{
        private Context mContext;
        private int mState;

        public UpdateWidgetRunnable(){

        }

        public void setContext(Context context){
            mContext = context;
        }

        public void setState(int state){
            mState = state;
        }

        @Override
        public void run() {
            if(mContext != null) {
                WidgetProvider.updateWidget(mContext, mState);
            }
        }
    }
}
