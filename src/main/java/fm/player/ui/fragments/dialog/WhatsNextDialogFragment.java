/*
 * Shows the next episode chosen by ContinuousPlayGenerator, a list of alternative episodes, and
 * two checkboxes: wait until the current episode ends, and continuous auto-next play. onCreateView
 * inflates and binds the views. onResume restores both checkboxes, then updateNext fills the main
 * item and rebuilds the alternatives. Tapping an alternative records it as a manual choice,
 * dismisses the dialog, plays it at once unless waiting is checked, and posts UpdateNextEvent.
 * Each checkbox change is saved immediately.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.playback.ContinuousPlayGenerator;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackHelper;
import fm.player.ui.customviews.ImageViewTextPlaceholder;
import com.squareup.phrase.Phrase;

public class WhatsNextDialogFragment extends DialogFragment {

    /**
     * Shared-preferences key for the wait checkbox; it reads as false until first saved.
     */
    private final static String PREF_WHATS_NEXT_WAIT_UNTIL_CURRENT_EPISODE_END = "PREF_WHATS_NEXT_DIALOG_WAIT_UNTIL_CURRENT_EPISODE_END";

    /**
     * The main next-episode row; updateNext sets only its texts and image and gives it no click
     * listener.
     */
    @Bind(R.id.dialog_whats_next_item) View mNextEpisodeItem;
    /**
     * Holds one inflated row per qualifying alternative, emptied and refilled on every updateNext.
     */
    @Bind(R.id.dialog_whats_next_options_container) LinearLayout mOptionsContainer;
    /**
     * Header for the alternatives, hidden unless at least one row is added.
     */
    @Bind(R.id.more_options_title) View mMoreOptionsTitle;
    @Bind(R.id.dialog_whats_next_wait_until_current_episode_end) CheckBox mWaitUntilCurrentEpisodeEnd;
    @Bind(R.id.dialog_whats_next_continuous_play_mode_checkbox) CheckBox mContinuousPlayModeCheckbox;

    /**
     * Fills an inflated row from the helper and returns the same view. A null helper leaves the
     * row untouched and unclickable. The playlist line uses the switch-to-playlist string, unlike
     * the main row's current-playlist string.
     */
    private View setupItemView(final EpisodeHelper episodeHelper, View itemView) {
        if (episodeHelper != null) {
            ImageViewTextPlaceholder imageViewTextPlaceholder = (ImageViewTextPlaceholder) itemView.findViewById(R.id.dialog_whats_next_item_image);
            imageViewTextPlaceholder.setPlaceholderText(episodeHelper.getSeriesTitle());
            ImageFetcher.getInstance(getActivity()).loadImage(episodeHelper.getSeriesId(), episodeHelper.getSeriesImageUrl(), episodeHelper.getSeriesImageUrlBase(), episodeHelper.getSeriesImageSuffix(), (ImageViewTextPlaceholder) itemView.findViewById(R.id.dialog_whats_next_item_image));

            ((TextView) itemView.findViewById(R.id.dialog_whats_next_item_title)).setText(episodeHelper.getEpisodeTitle());
            ((TextView) itemView.findViewById(R.id.dialog_whats_next_item_playlist)).setText(Phrase.from(getResources(), R.string.dialog_whats_next_switch_to_playlist)
                    .put("playlist_name", episodeHelper.getPlaylistName())
                    .format());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The generator records the manual choice first, whether or not playback
                    // starts below.
                    ContinuousPlayGenerator.getInstance().setManuallyChanged(episodeHelper);
                    dismiss();

                    // The wait checkbox is read at tap time; when it is checked, nothing is played
                    // now and only the recorded choice remains.
                    if(!mWaitUntilCurrentEpisodeEnd.isChecked()) {
                        PlaybackHelper.getInstance(getActivity()).play(getActivity(), episodeHelper, "Whats next view");
                    }

                    // Posted in both branches, so listeners learn that the next episode changed.
                    EventBus.getDefault().post(new Events.UpdateNextEvent());
                }
            });
        }

        return itemView;
    }

    @OnClick(R.id.dialog_whats_next_wait_until_current_episode_end_container)
    void waitUntilEndContainerClick() {
        mWaitUntilCurrentEpisodeEnd.setChecked(!mWaitUntilCurrentEpisodeEnd.isChecked());
    }

    @OnClick(R.id.dialog_whats_next_continuous_play_mode_container)
    void continuousPlayModeClick() {
        mContinuousPlayModeCheckbox.setChecked(!mContinuousPlayModeCheckbox.isChecked());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog has no title bar, and a tap outside it cancels the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_whats_next, container, false);
        // Binding must happen here, because onResume and updateNext use the bound fields.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the view fields are null, so updateNext must not run once the view is
        // destroyed.
        ButterKnife.unbind(this);
    }

    private void updateNext() {
        EpisodeHelper nextEpisode = ContinuousPlayGenerator.getInstance().getNext();

        // When the generator has no next episode, the dialog is dismissed, but the alternatives
        // below are still rebuilt on the still-bound views.
        if (nextEpisode != null) {
            String playlistName = nextEpisode.getPlaylistName();
            // An empty or null playlist name clears the text, so a label from an earlier call does
            // not linger.
            if (!TextUtils.isEmpty(playlistName)) {
                ((TextView) mNextEpisodeItem.findViewById(R.id.dialog_whats_next_item_playlist)).setText(
                        Phrase.from(getResources(), R.string.dialog_whats_next_current_playlist)
                                .put("playlist_name", playlistName)
                                .format());
            }
            else {
                ((TextView) mNextEpisodeItem.findViewById(R.id.dialog_whats_next_item_playlist)).setText(null);
            }

            ((ImageViewTextPlaceholder) mNextEpisodeItem.findViewById(R.id.dialog_whats_next_item_image)).setPlaceholderText(nextEpisode.getSeriesTitle());
            ImageFetcher.getInstance(getActivity()).loadImage(nextEpisode.getSeriesId(), nextEpisode.getSeriesImageUrl(), nextEpisode.getSeriesImageUrlBase(), nextEpisode.getSeriesImageSuffix(), (ImageViewTextPlaceholder) mNextEpisodeItem.findViewById(R.id.dialog_whats_next_item_image));

            ((TextView) mNextEpisodeItem.findViewById(R.id.dialog_whats_next_item_title)).setText(nextEpisode.getEpisodeTitle());

        } else {
            dismiss();
        }

        // Rebuild more options view
        mOptionsContainer.removeAllViews();
        mMoreOptionsTitle.setVisibility(View.GONE);
        // Entries that are null or have a null playlist name are skipped. For example, three
        // options with one missing a name give two rows and a visible header; no qualifying
        // options leave the header GONE.
        List<EpisodeHelper> options = ContinuousPlayGenerator.getInstance().getNextMoreOptions();
        for (final EpisodeHelper option: options) {
            if (option != null && option.getPlaylistName() != null) {
                mMoreOptionsTitle.setVisibility(View.VISIBLE);
                // Inflated with attachToRoot false, so the container's layout params apply while
                // addView attaches the row exactly once.
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_whats_next_item, mOptionsContainer, false);
                setupItemView(option, itemView);
                mOptionsContainer.addView(itemView);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Restore the checkbox states
        mWaitUntilCurrentEpisodeEnd.setChecked(App.getSharedPreferences(getActivity()).getBoolean(PREF_WHATS_NEXT_WAIT_UNTIL_CURRENT_EPISODE_END, false));
        // If either restored state differs from the current one, the change listeners fire and
        // write the value just read back to storage.
        mContinuousPlayModeCheckbox.setChecked(Settings.getInstance(getActivity()).isAutoNext());

        // Runs after the restore, so the wait flag is current before any row can be tapped.
        updateNext();
    }

    @OnCheckedChanged(R.id.dialog_whats_next_wait_until_current_episode_end)
    void waitUntilEndChanged(boolean checked) {
        // apply saves in the background; onResume reads the value the next time the dialog is
        // shown.
        App.getSharedPreferences(getActivity()).edit().putBoolean(PREF_WHATS_NEXT_WAIT_UNTIL_CURRENT_EPISODE_END, checked).apply();
    }

    @OnCheckedChanged(R.id.dialog_whats_next_continuous_play_mode_checkbox)
    void continuousPlayModeChanged(boolean checked) {
        Settings.getInstance(getActivity()).setAutoNext(checked);
        // setAutoNext alone is followed by save on every toggle, so the setting is written out
        // each time.
        Settings.getInstance(getActivity()).save();
    }
}
