/*
 * Shows a final intro slide whose get-started button ends the tour from inside the fragment.
 */
package fm.player.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fm.player.R;
import fm.player.analytics.FA;
import fm.player.ui.MainActivity;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

public class Step4 extends Fragment {

    public static Step4 newInstance() {
        Step4 fragment = new Step4();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.intro_2_step_4, container, false);
        Alog.logUsedMemorySize();

        // Records the event and the passed flag before opening MainActivity and finishing the host
        // activity, so Back does not return to the tour. The click relies on the fragment still
        // being attached, since getActivity() is used without a null check.
        rootView.findViewById(R.id.intro_get_started_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FA.introTourGetStarted(getContext());

                PrefUtils.setPassedAppintro(getContext());
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        });

        return rootView;
    }
}
