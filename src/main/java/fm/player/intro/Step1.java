/*
 * A fragment showing the first intro slide. It inflates one fixed layout and logs memory use, and
 * takes no arguments and keeps no state.
 */
package fm.player.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fm.player.R;
import fm.player.utils.Alog;

/**
 * First slide of the non-dragon tour.
 */
public class Step1 extends Fragment {

    public static Step1 newInstance() {
        Step1 fragment = new Step1();
        Bundle args = new Bundle();
        // An empty argument bundle is set anyway, so the fragment has arguments when the system
        // recreates it.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.intro_2_step_1, container, false);
        Alog.logUsedMemorySize();

        return rootView;
    }
}
