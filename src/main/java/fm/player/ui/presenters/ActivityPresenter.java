/*
 * Base presenter that holds a view of type T and the AppCompatActivity it belongs to; subclasses
 * override the empty lifecycle hooks. onCreate must run before getActivity, getContext or
 * isFinishing, and after onDestroy isFinishing meets a cleared activity.
 */
package fm.player.ui.presenters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public abstract class ActivityPresenter<T>  {

    protected T mView;

    private Context mContext;
    AppCompatActivity mActivity;

    public void onCreate(AppCompatActivity activity) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
    }

    public void setView(T view) {
        mView = view;
    }

    protected Activity getActivity() {
        return mActivity;
    }

    protected Context getContext() {
        return mContext;
    }

    public void onStart() {

    }

    public void onDestroy() {
        mView = null;
        mActivity = null;
    }

    public boolean isFinishing() {
        return mActivity.isFinishing();
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }
}
