/*
 * Shows a dialog of playlist pills for one episode or, in batch mode, for a list of episodes, and
 * lets the user toggle membership or create a new playlist. onResume starts two loaders: one reads
 * all playlist titles into mPlaylists, the other reads the ids of playlists the episode or
 * episodes are already in into mInitiallySelectedPlaylistsIds, and each result rebuilds the pills
 * through setPlaylists. Toggling a pill only records the change in pending add and remove lists,
 * and isPlaylistSelected combines those lists with the initial ids. For a single episode the
 * pending changes are written in onPause; in batch mode they are written only when the positive
 * button calls saveBatchUpdate. Creating a playlist switches the dialog into a create mode and
 * runs UpdateChannelTask; on success the new playlist is marked as selected and the list is
 * reloaded.
 */
package fm.player.channels.playlists;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wefika.flowlayout.FlowLayout;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.channels.CategoriesSuggestions;
import fm.player.channels.ChannelUiUtils;
import fm.player.channels.UpdateChannelTask;
import fm.player.data.common.ChannelCursorLoaderHelper;
import fm.player.data.common.ChannelUtils;
import fm.player.data.io.models.Channel;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.premium.Features;
import fm.player.ui.customviews.TextViewRobotoRegular;
import fm.player.ui.settings.connection.ChannelSettingsActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.KeyboardUtil;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;

public class PlaylistsDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Bundle keys for the factory arguments: the single-episode factory sets the first three, and
     * the batch factory sets only the ids list.
     */
    private static final String ARG_EPISODE_ID = "ARG_EPISODE_ID";
    private static final String ARG_EPISODE_TITLE = "ARG_EPISODE_TITLE";
    private static final String ARG_SERIES_ID = "ARG_SERIES_ID";
    private static final String ARG_EPISODES_IDS = "ARG_EPISODES_IDS";

    /**
     * Loader ids that onCreateLoader and onLoadFinished branch on; each loader is destroyed after
     * its first result, so a later initLoader with the same id starts a fresh query.
     */
    private static final int LOADER_PLAYLISTS = 1;
    private static final int LOADER_IN_PLAYLISTS = 2;

    @Bind(R.id.new_playlist_container) View mNewContainer;
    @Bind(R.id.new_playlist_name) AppCompatEditText mNewName;
    @Bind(R.id.new_playlist_public) AppCompatCheckBox mIsPublicCheckbox;

    @Bind(R.id.playlists) ViewGroup mPlaylistsContainer;

    private String mEpisodeId;
    private String mSeriesId;
    private String mEpisodeTitle;
    private ArrayList<String> mEpisodesIds;
    /**
     * True only when no single episode id was given and an ids list was; it decides the loader
     * query, the title, the button label and when changes are written.
     */
    private boolean mIsBatchEdit;

    /**
     * True while the new-playlist form replaces the pills; the positive button, the Done key and
     * the second button's callback check it to choose between creating and closing.
     */
    private boolean mIsCreateCategory;
    /**
     * Replaced on each LOADER_IN_PLAYLISTS result.
     */
    private ArrayList<String> mInitiallySelectedPlaylistsIds = new ArrayList<>();
    /**
     * Replaced on each LOADER_PLAYLISTS result, with Play Later first and Bookmarks left out.
     */
    private ArrayList<Channel> mPlaylists = new ArrayList<>();

    /**
     * Pending changes. An id is never in both lists, because addPlaylist and removePlaylist each
     * drop it from the other list first, and an id is never added twice.
     */
    private ArrayList<String> mAddPlaylistsAfterCloseIds = new ArrayList<>();
    private ArrayList<String> mRemovePlaylistsAfterCloseIds = new ArrayList<>();

    private static final String TAG = "PlaylistsDialogFragment";

    /**
     * If a pill that was selected on open is toggled off and then on again, its id ends up only in
     * the add list, so the single-episode close path still calls addToPlaylist for it.
     */
    private void addPlaylist(Channel channel) {
        mRemovePlaylistsAfterCloseIds.remove(channel.id);
        if (!mAddPlaylistsAfterCloseIds.contains(channel.id)) {
            mAddPlaylistsAfterCloseIds.add(channel.id);
        }
        updatePlaylistsUI();
    }

    /**
     * Used both to draw each pill's selected state and, in batch mode, to decide per playlist
     * whether every episode is added or removed.
     */
    private boolean isPlaylistSelected(Channel channel) {
        // Channel is selected if one of following is true:
        // 1. it was selected on open AND is not for removal
        // 2. it is for adding
        if ((mInitiallySelectedPlaylistsIds.contains(channel.id) && !mRemovePlaylistsAfterCloseIds.contains(channel.id))
            || mAddPlaylistsAfterCloseIds.contains(channel.id)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Public no-argument constructor so the system can recreate the fragment; all state comes from
     * the arguments bundle set by newInstance.
     */
    public PlaylistsDialogFragment() {
    }

    /**
     * Single-episode mode: the series id is passed on to the add and remove calls made on close.
     */
    public static PlaylistsDialogFragment newInstance(String episodeId, String episodeName, String seriesId) {
        Bundle args = new Bundle();
        args.putString(ARG_EPISODE_ID, episodeId);
        args.putString(ARG_EPISODE_TITLE, episodeName);
        args.putString(ARG_SERIES_ID, seriesId);

        PlaylistsDialogFragment fragment = new PlaylistsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Batch mode: with no episode id in the arguments, onCreate sets mIsBatchEdit when this list
     * is non-null.
     */
    public static PlaylistsDialogFragment newInstance(ArrayList<String> episodesIds) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_EPISODES_IDS, episodesIds);

        PlaylistsDialogFragment fragment = new PlaylistsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, as both factories ensure; without them the reads below would
        // throw.
        Bundle args = getArguments();

        mEpisodeId = args.getString(ARG_EPISODE_ID);
        mEpisodeTitle = args.getString(ARG_EPISODE_TITLE);
        mSeriesId = args.getString(ARG_SERIES_ID);
        mEpisodesIds = args.getStringArrayList(ARG_EPISODES_IDS);

        // For example, newInstance(ids) leaves the episode id null and the list set, which gives
        // true. If both are null, the dialog runs in single-episode mode with a null id.
        mIsBatchEdit = (mEpisodeId == null && mEpisodesIds != null) ? true: false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context;
        // With light sidemenu dialogs, the builder and the inflater use a context themed with
        // Theme_PlayerFM, so the custom view is styled from that theme.
        if (ActiveTheme.isSidemenuDialogsLight(getContext())) {
            context = new ContextThemeWrapper(getContext(), R.style.Theme_PlayerFM);
        } else {
            context = getContext();
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_playlists, null);
        builder.customView(view, false);

        // BUTTERKNIFE
        ButterKnife.bind(this, view);

        // The fields are usable only after the bind call above. The dialog opens on the pill list
        // with the new-playlist form hidden.
        mPlaylistsContainer.setVisibility(View.VISIBLE);

        // Done in the name field creates the playlist in create mode and otherwise just closes the
        // dialog; other editor actions return false and keep their default handling.
        mNewName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mIsCreateCategory) {
                        createCategory();
                    } else {
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        mNewContainer.setVisibility(View.GONE);

        if (mIsBatchEdit) {
            builder.title(R.string.playlists_bulk_edit_title);
        } else {
            builder.title(mEpisodeTitle);
        }

        // The negative label is null here; showCreateCategory sets it to Cancel and shows that
        // button only while the form is open.
        builder.positiveText(mIsBatchEdit ? R.string.save : R.string.ok)
                .negativeText(null);
        builder.h();

        // In batch mode the changes are written here before dismissing; in single-episode mode,
        // dismissing pauses the fragment and onPause writes them.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (mIsCreateCategory) {
                    createCategory();
                } else {
                    if (mIsBatchEdit) {
                        saveBatchUpdate();
                    }
                    dismiss();
                }
            }
        });

        builder.b(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // In create mode this callback goes back to the pill list without creating
                // anything; otherwise it closes the dialog.
                if (mIsCreateCategory) {
                    showCreateCategory(false);
                } else {
                    dismiss();
                }
            }
        });

        // The theme's accent color is applied to both action buttons.
        int accentColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accentColor).negativeColor(accentColor).i(accentColor);

        final MaterialDialog dialog = builder.build();

        dialog.h().setMaxLines(2);
        dialog.h().setEllipsize(TextUtils.TruncateAt.END);


        // Touches that reach the window's decor view dismiss the dialog and are consumed; the
        // click listener set below only logs.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Alog.v(TAG, "onTouch: Decor");
                    dismiss();
                    return true; // consume the event
                }
            });
            dialog.f().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Alog.v(TAG, "onClick: View click");
                }
            });
        }

        return dialog;
    }

    @Override
    public void onPause() {
        // Runs on every pause, not only on dismiss, and the pending lists are not cleared
        // afterwards.
        updatePlaylistsOnClose();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both loaders start on each resume; because onLoadFinished destroys them, a resume after
        // a pause queries again.
        getLoaderManager().initLoader(LOADER_PLAYLISTS, null, this);
        getLoaderManager().initLoader(LOADER_IN_PLAYLISTS, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_PLAYLISTS) {
            return ChannelCursorLoaderHelper.getPlaylistsTitlesCursorLoader(getContext());
        } else if (id == LOADER_IN_PLAYLISTS) {
            // Batch mode asks which playlists any of the given episodes are in; single mode asks
            // about one episode id.
            if (mIsBatchEdit) {
                return ChannelCursorLoaderHelper.getPlaylistsIdsEpisodesAreInCursorLoader(getContext(), mEpisodesIds);
            } else {
                return ChannelCursorLoaderHelper.getPlaylistsIdsEpisodeIsInCursorLoader(getContext(), mEpisodeId);
            }
        }

        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_PLAYLISTS) {
            Cursor c = data;
            ArrayList<Channel> playlists = new ArrayList<>();

            if (c != null) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        Channel channel = new Channel();
                        channel.id = c.getString(c.getColumnIndex("channel_id"));
                        channel.title = c.getString(c.getColumnIndex("channel_title"));
                        channel.shortTitle = c.getString(c.getColumnIndex("channel_short_title"));
                        channel.slug = c.getString(c.getColumnIndex("channel_slug"));

                        // Play Later gets the localised tab title and is moved to the front,
                        // Bookmarks is dropped, and all other rows keep cursor order; for example,
                        // rows A, PlayLater, B give PlayLater, A, B.
                        if (ChannelUtils.isPlayLaterChannel(channel, getContext())) {
                            channel.title = getContext().getString(R.string.main_tab_play_later);
                            channel.shortTitle = getContext().getString(R.string.main_tab_play_later);

                            playlists.add(0, channel);
                        } else if (ChannelUtils.isBookmarksChannel(channel, getContext())) {
                            // Bookmarks channel is not listed
                        } else {
                            playlists.add(channel);
                        }
                        Alog.v(TAG, "setPlaylists onLoadFinished: title: " + channel.title);

                        c.moveToNext();
                    }
                }
            }

            // Once the loader is destroyed, later data changes don't rebuild the list; initLoader
            // with this id, in onResume and after a playlist is created, queries again.
            getLoaderManager().destroyLoader(LOADER_PLAYLISTS);
            mPlaylists = playlists;
            updatePlaylistsUI();

        } else if (loader.getId() == LOADER_IN_PLAYLISTS) {
            // Cleared first so that a reload replaces the initial ids instead of adding to them;
            // the pending add and remove lists are kept, so user toggles survive a reload.
            mInitiallySelectedPlaylistsIds.clear();

            Cursor c = data;
            if (c != null) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        mInitiallySelectedPlaylistsIds.add(c.getString(c.getColumnIndex("channel_id")));
                        c.moveToNext();
                    }
                }
            }

            getLoaderManager().destroyLoader(LOADER_IN_PLAYLISTS);
            // Either loader finishing rebuilds the pills, so the one that finishes second sets the
            // final drawn state.
            updatePlaylistsUI();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Mirror of addPlaylist: moves the id from the add list to the remove list and redraws.
     */
    private void removePlaylist(Channel channel) {
        mAddPlaylistsAfterCloseIds.remove(channel.id);
        if (!mRemovePlaylistsAfterCloseIds.contains(channel.id)) {
            mRemovePlaylistsAfterCloseIds.add(channel.id);
        }
        updatePlaylistsUI();
    }

    /**
     * Single-episode mode only: each pending add and then each pending remove is sent for
     * mEpisodeId with the series id and false as the last argument. Batch edits pass true and are
     * written from saveBatchUpdate instead.
     */
    private void updatePlaylistsOnClose() {
        Alog.v(TAG, "updatePlaylistsOnClose: ");

        if (mIsBatchEdit) {
            // Done on user action
        } else {
            for (String playlistId: mAddPlaylistsAfterCloseIds) {
                EpisodeUtils.addToPlaylist(getContext(), mEpisodeId, TAG, mSeriesId, playlistId, false);
            }
            for (String playlistId: mRemovePlaylistsAfterCloseIds) {
                EpisodeUtils.removeFromPlaylist(getContext(), mEpisodeId, TAG, mSeriesId, playlistId, false);
            }
        }
    }


    /**
     * Every state change rebuilds all pills from mPlaylists instead of updating a single view.
     */
    private void updatePlaylistsUI() {
        setPlaylists(mPlaylists);
    }


    /**
     * Writes the full state, not just the changes: for each episode and each listed playlist,
     * selected ones are added and the rest removed, with a null series id. For example, 3 episodes
     * and 4 playlists give 12 calls. Playlists not in mPlaylists, such as Bookmarks, are left
     * untouched.
     */
    private void saveBatchUpdate() {
        if (mIsBatchEdit) {
            for (String episodeId: mEpisodesIds) {
                for (Channel channel: mPlaylists) {
                    if (isPlaylistSelected(channel)) {
                        EpisodeUtils.addToPlaylist(getContext(), episodeId, TAG, null, channel.id, true);
                    } else {
                        EpisodeUtils.removeFromPlaylist(getContext(), episodeId, TAG, null, channel.id, true);
                    }
                }
            }
        }
    }


    private void showCreateCategory(boolean show) {
        // Without the playlists feature, opening the form posts an upgrade prompt event and leaves
        // the dialog as it is; closing the form is never blocked.
        if (show && !Features.playlists(getContext())) {
            EventBus.getDefault().post(new Events.UpgradePrompt("Create new filesystem playlist"));
            return;
        }

        // Create mode hides the pills, shows the name form, relabels the positive button to
        // create, shows the second button as Cancel, retitles the dialog, and focuses the name
        // field with the keyboard shown.
        if (show) {
            mIsCreateCategory = true;
            mPlaylistsContainer.setVisibility(View.GONE);
            mNewContainer.setVisibility(View.VISIBLE);
            mNewName.setVisibility(View.VISIBLE);

            ((MaterialDialog) getDialog()).getActionButton(DialogAction.POSITIVE).setText(R.string.subscribe_category_category_create);
            ((MaterialDialog) getDialog()).getActionButton(DialogAction.POSITIVE).setVisibility(View.VISIBLE);

            ((MaterialDialog) getDialog()).getActionButton(DialogAction.NEGATIVE).setText(R.string.cancel);
            ((MaterialDialog) getDialog()).getActionButton(DialogAction.NEGATIVE).setVisibility(View.VISIBLE);
            getDialog().setTitle(R.string.create_playlist_button);

            mNewName.requestFocus();
            DeviceAndNetworkUtils.showKeyboard(getContext(), mNewName);

        } else {
            // Leaving create mode restores the labels and title set in onCreateDialog, hides the
            // second button again and hides the keyboard.
            mIsCreateCategory = false;
            mPlaylistsContainer.setVisibility(View.VISIBLE);
            mNewContainer.setVisibility(View.GONE);

            ((MaterialDialog) getDialog()).getActionButton(DialogAction.POSITIVE).setText(mIsBatchEdit ? R.string.save : R.string.ok);
            ((MaterialDialog) getDialog()).getActionButton(DialogAction.POSITIVE).setVisibility(View.VISIBLE);
            ((MaterialDialog) getDialog()).getActionButton(DialogAction.NEGATIVE).setVisibility(View.GONE);

            if (mIsBatchEdit) {
                getDialog().setTitle(R.string.playlists_bulk_edit_title);
            } else {
                getDialog().setTitle(mEpisodeTitle);
            }

            KeyboardUtil.hideKeyboard(getContext(), mNewContainer.getWindowToken());
        }
    }

    /**
     * Creates the playlist from the typed name, public or not according to the checkbox.
     */
    void createCategory() {
        createCategory(null, mIsPublicCheckbox.isChecked());
    }

    /**
     *  @param suggestion   suggestion if not null it takes priority over data in mNewName EditText
     * @param isPublic     whether the new playlist is public
     */
    void createCategory(CategoriesSuggestions.Suggestion suggestion, boolean isPublic) {
        String title;
        String shortTitle = null;

        // A suggestion skips validation and supplies both titles. A typed name is trimmed and must
        // have at least 2 characters, so " a " trims to "a" and is rejected with an error on the
        // field.
        if (suggestion != null) {
            title = suggestion.title;
            shortTitle = suggestion.shortTitle;
        } else {
            title = mNewName.getText().toString().trim();
            if (TextUtils.isEmpty(title) || title.length() < 2) {
                // The error text reuses a minimum-length message and fills its placeholder with 2.
                mNewName.setError(Phrase.from(getResources(), R.string.error_min_password_length).
                        put("minimum_password_length", "2").format());
                return;
            }
        }
        // Runs the channel update task with the title, the optional short title and the public
        // flag, tagged as a playlist; its results arrive on mUpdateChannelListener.
        new UpdateChannelTask(getContext(), getActivity(), true, null, title, shortTitle, null, isPublic, mUpdateChannelListener, "playlist").execute();
    }

    UpdateChannelTask.UpdateChannelListener mUpdateChannelListener = new UpdateChannelTask.UpdateChannelListener() {
        @Override
        public void onSuccess(Channel channel) {
            // The new playlist is marked for adding at once, so it shows as selected, and in
            // single-episode mode the episode is added to it on close.
            addPlaylist(channel);

            // The playlists loader was destroyed after its first result, so this starts a new
            // query that brings in the new playlist.
            getLoaderManager().initLoader(LOADER_PLAYLISTS, null, PlaylistsDialogFragment.this);

            // A suggestion can create a playlist while the form is closed, so the form is closed
            // and cleared only if it was open.
            if (mIsCreateCategory) {
                showCreateCategory(false);
                mNewName.setText(null);
            }
        }

        @Override
        public void onError(int code) {
            // A 403 from the task is shown as a title-already-taken error on the name field; any
            // other code shows a generic error.
            if (code == 403) {
                mNewName.setError(getString(R.string.subscribe_category_title_taken));
            } else {
                mNewName.setError(getString(R.string.common_error));
            }
        }

        @Override
        public void onFinished() {

        }

    };

    /**
     * Rebuilds the container from scratch: one pill per playlist, then, when a user id is set, a
     * trailing pill that opens the create form.
     */
    void setPlaylists(ArrayList<Channel> playlists) {
        mPlaylistsContainer.removeAllViews();

        final int accentColor = ActiveTheme.getAccentColor(getContext());

        Drawable addIcon = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_add_white_18dp, accentColor);
        Drawable doneIcon = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_done_white_18dp, getResources().getColor(R.color.white));

        // Spacings of 8, 6 and 4 dp in pixels; each pill is at least 48 dp wide (8 × 6).
        int pillExtraSpacing = UiUtils.dpToPx(getContext(), 8);
        int pillAllSpacing = UiUtils.dpToPx(getContext(), 6);
        int pillAllSpacingSmall = UiUtils.dpToPx(getContext(), 4);

        for (final Channel channel: playlists) {
            String shortTitle = channel.shortTitle();
            ImageUtils.getColoredDrawable(getContext(), R.drawable.pill_stroke_bold, accentColor);
            Drawable pillStrokeBorderDrawable = ImageUtils.getColoredDrawable(getContext(), R.drawable.pill_stroke, accentColor);
            Drawable pillBgDrawable = ImageUtils.getColoredDrawable(getContext(), R.drawable.pill, accentColor);

            final FrameLayout pillContainer = new FrameLayout(getContext());

            // Create two text views one for normal state one for checked state
            final TextViewRobotoRegular pill = new TextViewRobotoRegular(getContext());

            // The bold copy is INVISIBLE rather than GONE, so it still counts when the frame is
            // measured and the frame is at least as wide as the bold text.
            final TextViewRobotoRegular pillBold = new TextViewRobotoRegular(getContext());
            pillBold.setTypeface(null, Typeface.BOLD);
            pillBold.setVisibility(View.INVISIBLE);

            pillContainer.addView(pill);
            pillContainer.addView(pillBold);
            pillContainer.setMinimumWidth(pillExtraSpacing * 6);

            ChannelUiUtils.setupPill(getContext(), pill, shortTitle);
            ChannelUiUtils.setupPill(getContext(), pillBold, shortTitle);

            // The click toggles from the frame's current selected state; the rebuild that follows
            // replaces this view, so the new state appears on a fresh pill.
            pillContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean pillAdded = !pillContainer.isSelected();
                    if (pillAdded) {
                        addPlaylist(channel);
                    } else {
                        removePlaylist(channel);
                    }
                }
            });

            // Long click opens channel settings, except for Play Later and Plays channels
            if (!ChannelUtils.isPlayLaterChannel(channel, getContext()) && !ChannelUtils.isPlaysChannel(channel, getContext())) {
                pillContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        getContext().startActivity(ChannelSettingsActivity.newIntent(getContext(), channel.title, null, channel.id));
                        return true;
                    }
                });
            }

            // The selected state comes from isPlaylistSelected; both text views then get their
            // backgrounds and icons from ChannelUiUtils based on this frame.
            pillContainer.setSelected(isPlaylistSelected(channel));

            ChannelUiUtils.updatePillBackground(getContext(), pill, pillStrokeBorderDrawable, pillBgDrawable, addIcon, doneIcon, pillContainer);
            ChannelUiUtils.updatePillBackground(getContext(), pillBold, pillStrokeBorderDrawable, pillBgDrawable, addIcon, doneIcon, pillContainer);

            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are 6 dp on top, 8 dp on the right (4 + 4), 4 dp at the bottom and none on
            // the left.
            layoutParams.setMargins(0, pillAllSpacing, pillAllSpacingSmall + pillAllSpacingSmall, pillAllSpacingSmall);
            mPlaylistsContainer.addView(pillContainer, layoutParams);
        }

        if ("-1".equals(Settings.getInstance(getContext()).getUserId())) {
            // No button for creating a playlist without a user id
        } else {
            // The create pill has one text view: 14 sp centered text, 14 dp side padding (8 + 6),
            // 8 dp top and bottom, on a grey stroke border.
            final FrameLayout pillContainer = new FrameLayout(getContext());
            final TextViewRobotoRegular pill = new TextViewRobotoRegular(getContext());
            pillContainer.addView(pill);
            pillContainer.setMinimumWidth(pillExtraSpacing * 6);

            pill.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            pill.setGravity(Gravity.CENTER);
            // Relative padding where the API has it and plain padding before that, with the same
            // values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                pill.setPaddingRelative(pillExtraSpacing + pillAllSpacing, pillExtraSpacing, pillExtraSpacing + pillAllSpacing, pillExtraSpacing);
            } else {
                pill.setPadding(pillExtraSpacing + pillAllSpacing, pillExtraSpacing, pillExtraSpacing + pillAllSpacing, pillExtraSpacing);
            }
            pill.setText(R.string.new_playlist_button);
            Drawable pillStrokeBorderDrawableBold = ImageUtils.getColoredDrawable(getContext(), R.drawable.pill_stroke, getResources().getColor(R.color.grey_500));

            pillContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreateCategory(true);
                }
            });

            // setBackground exists from Jelly Bean on; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pillContainer.setBackground(pillStrokeBorderDrawableBold);
            } else {
                pillContainer.setBackgroundDrawable(pillStrokeBorderDrawableBold);
            }

            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, pillAllSpacing, pillAllSpacingSmall + pillAllSpacingSmall, pillAllSpacingSmall);
            mPlaylistsContainer.addView(pillContainer, layoutParams);
        }
    }
}
