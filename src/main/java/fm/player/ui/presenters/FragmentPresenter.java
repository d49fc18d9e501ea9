/*
 * Holds only the fragment reference. Every subclass must implement all seven lifecycle methods,
 * even as empty ones, and nothing here calls them.
 */
package fm.player.ui.presenters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base presenter tied to a fragment's lifecycle. The fragment calls each lifecycle method from
 * its own; the presenter reaches loaders, resources and activities through mFragment.
 */
public abstract class FragmentPresenter {

    protected Fragment mFragment;

    public FragmentPresenter(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Delegates to the fragment, so it is null whenever the fragment isn't attached to an
     * activity.
     */
    public FragmentActivity getActivity() {
        return mFragment.getActivity();
    }

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onViewCreated();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();
}
