/*
 * Shows the player's extra controls in a dimmed dialog on the right edge of the screen. The view
 * is driven by a PlayerPresenter, which is created in onCreate and receives the pause and resume
 * calls. onCreateDialog tints the cards, binds the view, links it to the presenter and positions
 * the window. The factory flags can limit the view to the sleep timer or to audio effects. onStart
 * then sizes the window and strips the padding and background that the dialog adds around the
 * content.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.ui.player.MiniPlayerExtraView;
import fm.player.ui.player.PlayerPresenter;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;

public class MiniPlayerExtraControlsDialogFragment extends DialogFragment {

    private static String ARG_SLEEP_TIMER = "ARG_SLEEP_TIMER";
    private static String ARG_AUDIO_EFFECTS = "ARG_AUDIO_EFFECTS";

    /**
     * Its pending callbacks are removed in onPause.
     */
    Handler mHandler = new Handler();
    PlayerPresenter mPresenter;

    @Bind(R.id.extra_frame)
    MiniPlayerExtraView mMiniPlayerExtraView;
    boolean mIsSleepTimer;
    boolean mIsAudioEffects;
    View contentView;

    public static MiniPlayerExtraControlsDialogFragment newInstance() {
        return new MiniPlayerExtraControlsDialogFragment();
    }

    public static MiniPlayerExtraControlsDialogFragment newInstanceSleepTimer() {
        MiniPlayerExtraControlsDialogFragment f = new MiniPlayerExtraControlsDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_SLEEP_TIMER, true);
        f.setArguments(args);

        return f;
    }

    public static MiniPlayerExtraControlsDialogFragment newInstanceAudioEffects() {
        MiniPlayerExtraControlsDialogFragment f = new MiniPlayerExtraControlsDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_AUDIO_EFFECTS, true);
        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onCreateDialog, which hands it to the view.
        mPresenter = new PlayerPresenter(this);
        mPresenter.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments (plain newInstance) both flags stay false and the full controls
            // show.
            mIsSleepTimer = args.getBoolean(ARG_SLEEP_TIMER, false);
            mIsAudioEffects = args.getBoolean(ARG_AUDIO_EFFECTS, false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(getActivity());
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.view_mini_player_extra_controls, null);

        final int dialogsThemeColor = UiUtils.attributeToColor(getContext(), R.attr.themedDialogsColor);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Below Jelly Bean only setBackgroundDrawable exists; both branches recolour each
            // card's own background with the theme dialog colour.
            contentView.findViewById(R.id.card1).setBackgroundDrawable(ImageUtils.getColoredDrawable(contentView.findViewById(R.id.card1).getBackground(), dialogsThemeColor));
            contentView.findViewById(R.id.card2).setBackgroundDrawable(ImageUtils.getColoredDrawable(contentView.findViewById(R.id.card2).getBackground(), dialogsThemeColor));

        } else {
            contentView.findViewById(R.id.card1).setBackground(ImageUtils.getColoredDrawable(contentView.findViewById(R.id.card1).getBackground(), dialogsThemeColor));
            contentView.findViewById(R.id.card2).setBackground(ImageUtils.getColoredDrawable(contentView.findViewById(R.id.card2).getBackground(), dialogsThemeColor));
        }

        mBuilder.customView(contentView, false);
        // Binding must come before the lines below, which use mMiniPlayerExtraView.
        ButterKnife.bind(this, contentView);
        mMiniPlayerExtraView.setPresenter(mPresenter);
        mMiniPlayerExtraView.setController(mPresenter);
        mMiniPlayerExtraView.setDismissCallback(new MiniPlayerExtraView.IDismissCallback() {
            @Override
            public void dismissDialog() {
                MiniPlayerExtraControlsDialogFragment.this.dismiss();
            }
        });

        mPresenter.addView(mMiniPlayerExtraView);
        mPresenter.onViewCreated();

        // If both flags were set, showAudioEffectsOnly runs second, after showSleepTimerOnly.
        if (mIsSleepTimer) {
            mMiniPlayerExtraView.showSleepTimerOnly();
        }

        if (mIsAudioEffects) {
            mMiniPlayerExtraView.showAudioEffectsOnly();
        }

        MaterialDialog dialog = mBuilder.build();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.3f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // Single-purpose modes anchor to the top right, and the full controls to the bottom right;
        // either way the window is offset 64 dp vertically from that edge.
        if (mIsAudioEffects || mIsSleepTimer) {
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }

        lp.x = 0;
        lp.y = UiUtils.dpToPx(getActivity(), 64);

        dialog.getWindow().setAttributes(lp);
        return dialog;

    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onStart() {
        // The current attributes are copied before super.onStart and applied after it, so the
        // gravity, offset and dim set in onCreateDialog are kept while width and height change.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        // Tablets get a fixed 400 dp width; phones use the full width.
        params.width = getResources().getBoolean(R.bool.is_tablet) ? UiUtils.dpToPx(getActivity(), 400) : WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        super.onStart();
        getDialog().getWindow().setAttributes(params);

        // Runs after the dialog is shown, when the content is attached to its parents.
        fixPadding();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Remove unnecessary padding from material dialog content view
     */
    private void fixPadding() {
        if (contentView != null) {
            ViewParent parant = contentView.getParent();
            // Walks up every ViewGroup ancestor to the root, clearing padding, background and any
            // margins on each, so the cards sit directly on the dimmed window.
            while (parant != null && (parant instanceof ViewGroup)) {
                if (parant != null && parant instanceof ViewGroup) {
                    ((ViewGroup) (parant)).setPadding(0, 0, 0, 0);
                    ((ViewGroup) (parant)).setBackgroundColor(0); // transparent
                    if (((ViewGroup) (parant)).getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) ((ViewGroup) (parant)).getLayoutParams()).setMargins(0, 0, 0, 0);
                    }
                }
                parant = parant.getParent();
            }
        }
    }

}
