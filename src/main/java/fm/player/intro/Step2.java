/*
 * Inflates the second plain intro slide. On tablets it stretches image1 to fill its bounds with
 * FIT_XY, and it logs used memory after building the view.
 */
package fm.player.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fm.player.R;
import fm.player.utils.Alog;

public class Step2 extends Fragment {

    public static Step2 newInstance() {
        Step2 fragment = new Step2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.intro_2_step_2, container, false);

        // The is_tablet boolean resource decides the branch, so the choice follows the device's
        // resource qualifiers rather than a runtime size check.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            ImageView image = (ImageView) rootView.findViewById(R.id.image1);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        rootView.findViewById(R.id.image_car_waves);
        Alog.logUsedMemorySize();

        return rootView;
    }
}
