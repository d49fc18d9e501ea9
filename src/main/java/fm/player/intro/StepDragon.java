/*
 * Builds one slide of the dragon intro variant. A factory stores the step number and a margin flag
 * in the arguments. onCreateView picks one of four layouts from the step and can set the image
 * container's bottom margin to -50 dp.
 */
package fm.player.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import fm.player.R;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;

public class StepDragon extends Fragment {

    /**
     * Argument keys. onCreateView reads the arguments without a null check, so instances must come
     * from the factories, which always set them.
     */
    static final String ARG_STEP = "ARG_STEP";
    static final String ARG_SMALLER_BOTTOM_MARGIN = "ARG_SMALLER_BOTTOM_MARGIN";

    /**
     * The four factories differ only in the step number they store, 1 to 4.
     */
    public static StepDragon newInstance1(boolean smallerBottomMargin) {

        StepDragon fragment = new StepDragon();
        Bundle args = new Bundle();
        args.putInt(ARG_STEP, 1);
        args.putBoolean(ARG_SMALLER_BOTTOM_MARGIN, smallerBottomMargin);
        fragment.setArguments(args);
        return fragment;
    }

    public static StepDragon newInstance2(boolean smallerBottomMargin) {

        StepDragon fragment = new StepDragon();
        Bundle args = new Bundle();
        args.putInt(ARG_STEP, 2);
        args.putBoolean(ARG_SMALLER_BOTTOM_MARGIN, smallerBottomMargin);
        fragment.setArguments(args);
        return fragment;
    }

    public static StepDragon newInstance3(boolean smallerBottomMargin) {

        StepDragon fragment = new StepDragon();
        Bundle args = new Bundle();
        args.putInt(ARG_STEP, 3);
        args.putBoolean(ARG_SMALLER_BOTTOM_MARGIN, smallerBottomMargin);
        fragment.setArguments(args);
        return fragment;
    }

    public static StepDragon newInstance4(boolean smallerBottomMargin) {
        StepDragon fragment = new StepDragon();
        Bundle args = new Bundle();
        args.putInt(ARG_STEP, 4);
        args.putBoolean(ARG_SMALLER_BOTTOM_MARGIN, smallerBottomMargin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Layout 1 is the fallback: a missing step key reads as 1, and a value outside 1 to 4
        // matches no case and keeps this initial value.
        int layout = R.layout.intro_dragon_1;

        switch (getArguments().getInt(ARG_STEP, 1)) {
            case 1:
                layout = R.layout.intro_dragon_1;
                break;
            case 2:
                layout = R.layout.intro_dragon_2;
                break;
            case 3:
                layout = R.layout.intro_dragon_3;
                break;
            case 4:
                layout = R.layout.intro_dragon_4;
                break;
        }

        View rootView = inflater.inflate(layout, container, false);

        // The flag defaults to false when absent. The casts require image_container to be a
        // FrameLayout whose parent is a RelativeLayout in the chosen layout; otherwise they throw
        // ClassCastException.
        if (getArguments().getBoolean(ARG_SMALLER_BOTTOM_MARGIN, false)) {
            FrameLayout imageContainer = (FrameLayout) rootView.findViewById(R.id.image_container);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
            params.bottomMargin = UiUtils.dpToPx(getContext(), -50);
            imageContainer.setLayoutParams(params);
        }

        Alog.logUsedMemorySize();

        return rootView;
    }

}
