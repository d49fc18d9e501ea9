/*
 * Shows a dialog of pill-shaped toggles that lets the user put one episode, a batch of episodes,
 * or a set of file uris into file-system playlists, and create new playlists from typed text or
 * from folder-name suggestions. onCreate picks one of three modes from the arguments, and onResume
 * starts cursor loaders whose results fill mPlaylists and mInitiallySelectedPlaylistsIds; each
 * result redraws every pill through updatePlaylistsUI. Pill taps only record pending add and
 * remove ids. In single-episode mode these reach PlaylistsIntentService from onPause, while batch
 * and file modes send their intents when the positive button is pressed. Creating a playlist runs
 * UpdateChannelTask, whose listener selects the new playlist and reloads the list.
 */
package fm.player.channels.playlists;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.view.ContextThemeWrapper;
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
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.KeyboardUtil;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own loader callback for both cursor loaders and tells their results apart by
 * loader id.
 */
public class FileSystemPlaylistsDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "PlaylistsDialogFragment";

    /**
     * Queries all file-system playlists; its rows become mPlaylists.
     */
    private static final int LOADER_PLAYLISTS = 1;
    /**
     * Queries the ids of the playlists that already hold the episode or episodes. File mode never
     * starts it.
     */
    private static final int LOADER_IN_PLAYLISTS = 2;

    /**
     * Keys into the argument bundle. Each newInstance factory fills only the keys for its own
     * mode, so the others read back as null in onCreate.
     */
    private static final String ARG_EPISODE_ID = "ARG_EPISODE_ID";
    private static final String ARG_EPISODE_TITLE = "ARG_EPISODE_TITLE";
    private static final String ARG_SERIES_ID = "ARG_SERIES_ID";
    private static final String ARG_EPISODES_IDS = "ARG_EPISODES_IDS";
    private static final String ARG_FILES_URIS = "ARG_FILES_URIS";

    @Bind(R.id.playlists)
    ViewGroup mPlaylistsContainer;

    @Bind(R.id.new_playlist_name)
    AppCompatEditText mNewName;

    @Bind(R.id.new_playlist_container)
    View mNewContainer;

    private String mEpisodeId;
    private String mEpisodeTitle;
    private String mSeriesId;
    private ArrayList<String> mEpisodesIds;
    /**
     * Folder names taken from the file uris. Entries are removed for good once a loaded playlist
     * has the same title.
     */
    private ArrayList<String> mSuggestions = new ArrayList<>();

    private ArrayList<Channel> mPlaylists = new ArrayList<>();
    /**
     * Membership as stored, refilled by each LOADER_IN_PLAYLISTS result. It is the baseline that
     * the pending lists below are applied to.
     */
    private ArrayList<String> mInitiallySelectedPlaylistsIds = new ArrayList<>();

    /**
     * Pending changes. addPlaylist and removePlaylist take an id out of one list before putting it
     * into the other, so an id never sits in both.
     */
    private ArrayList<String> mRemovePlaylistsAfterCloseIds = new ArrayList<>();
    private ArrayList<String> mAddPlaylistsAfterCloseIds= new ArrayList<>();

    private boolean mIsBatchEdit;
    private boolean mIsAddNewFiles;
    private ArrayList<Uri> mFilesUris;

    /**
     * True while the name form is shown. It changes what the positive button and the keyboard's
     * done action do.
     */
    private boolean mIsCreateCategory;

    public FileSystemPlaylistsDialogFragment() { }

    /**
     * Single-episode mode. The series id is passed on with each add and remove intent sent in
     * updatePlaylistsOnClose.
     */
    public static FileSystemPlaylistsDialogFragment newInstance(String episodeId, String episodeTitle, String seriesId) {
        Bundle args = new Bundle();
        args.putString(ARG_EPISODE_ID, episodeId);
        args.putString(ARG_EPISODE_TITLE, episodeTitle);
        args.putString(ARG_SERIES_ID, seriesId);

        FileSystemPlaylistsDialogFragment fragment = new FileSystemPlaylistsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Batch mode: leaves the single episode id unset, which onCreate needs in order to choose
     * batch editing.
     */
    public static FileSystemPlaylistsDialogFragment newInstance(ArrayList<String> episodeId) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_EPISODES_IDS, episodeId);

        FileSystemPlaylistsDialogFragment fragment = new FileSystemPlaylistsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * File mode: the uris feed both the folder-name suggestions and the add intents.
     */
    public static FileSystemPlaylistsDialogFragment newInstanceFiles(ArrayList<Uri> filesUris) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_FILES_URIS, filesUris);

        FileSystemPlaylistsDialogFragment fragment = new FileSystemPlaylistsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment came from one of the factories. The no-argument constructor alone
        // leaves getArguments() null, and the next line would throw.
        Bundle args = getArguments();
        mEpisodeId = args.getString(ARG_EPISODE_ID);
        mEpisodeTitle = args.getString(ARG_EPISODE_TITLE);
        mSeriesId = args.getString(ARG_SERIES_ID);
        mEpisodesIds = args.getStringArrayList(ARG_EPISODES_IDS);
        mFilesUris = args.getParcelableArrayList(ARG_FILES_URIS);
        // Gives an empty list when no uris were passed, so the suggestion pass in setPlaylists
        // draws nothing.
        mSuggestions = parseSuggestions(getContext(), mFilesUris);

        // Batch factory: episode id null and list set, so batch. Single factory: id set, so not
        // batch. File factory: both null, so not batch, and the next line sets file mode.
        mIsBatchEdit = mEpisodeId == null && mEpisodesIds != null;
        mIsAddNewFiles = mFilesUris != null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context;
        // With light side-menu dialogs the dialog is built on a context wrapped in the app theme,
        // and the layout is inflated from that context too.
        if (ActiveTheme.isSidemenuDialogsLight(getContext())) {
            context = new ContextThemeWrapper(getContext(), R.style.Theme_PlayerFM);
        } else {
            context = getContext();
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        // Inflate the layout.
        View customView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_file_system_playlists, null);
        builder.customView(customView, false);

        // Populate the layout.
        ButterKnife.bind(this, customView);

        // The pill list starts visible and the name form starts hidden. showCreateCategory swaps
        // the two.
        mPlaylistsContainer.setVisibility(View.VISIBLE);

        // In create mode the done key submits the typed name, like the positive button. Otherwise
        // it only dismisses, without the batch or file save the positive button performs.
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

        builder.title(R.string.file_system_playlists_dialog_title);
        // Save in batch and file modes, OK in single-episode mode. showCreateCategory(false)
        // restores this same label.
        builder.positiveText(mIsBatchEdit || mIsAddNewFiles ? R.string.save : R.string.ok)
                .negativeText(null)
                .h();

        // In create mode the dialog stays open so the task's listener can return to the list.
        // Single-episode mode has no save step here, because onPause sends its pending changes
        // once the dialog is dismissed.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                if (mIsCreateCategory) {
                    createCategory(); // title will be loaded from mNewName field
                } else {
                    if (mIsBatchEdit) {
                        saveBatchUpdate();
                    } else if (mIsAddNewFiles) {
                        addNewFiles();
                    }
                    dismiss();
                }
            }
        });

        builder.b(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                if (mIsCreateCategory) { // cancel Create category
                    showCreateCategory(false);
                } else { // cancel editor
                    dismiss();
                }
            }
        });

        // The accent color is looked up on the fragment's own context, not on the themed wrapper.
        int accentColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accentColor).negativeColor(accentColor).i(accentColor);

        MaterialDialog dialog = builder.build();
        // Allow the title to span two lines.
        dialog.h().setMaxLines(2);
        dialog.h().setEllipsize(TextUtils.TruncateAt.END);


        // The window can be null. A touch that reaches the window's decor view dismisses the
        // dialog and consumes the event.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            Alog.v(TAG, "onTouch: Decor");
                            dismiss();
                            return true;
                        }
                    });

            dialog.f().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Alog.v(TAG, "onClick: View click");
                        }
                    });
        }

        return dialog;
    }

    /**
     * Builds a suggestion from each file's parent folder. For example,
     * /storage/0/Music/jazz/song.mp3 gives the segments storage, 0, Music, jazz, song.mp3; the
     * next-to-last, jazz, is 4 characters long, inside the allowed 3 to 16, and becomes Jazz.
     */
    private static ArrayList<String> parseSuggestions(Context context, ArrayList<Uri> filesUris) {
        ArrayList<String> results = new ArrayList<>();

        if (filesUris != null) {

            for (Uri uri : filesUris) {
                List<String> fileSegments = uri.getPathSegments();
                // need at least 2 segments, then the suggestion is the next to last segment
                if (fileSegments.size() > 1) {

                    String suggestion = fileSegments.get(fileSegments.size() - 2);

                    if (!TextUtils.isEmpty(suggestion)
                            && suggestion.length() > 2 && suggestion.length() < 17) {
                        // Folder names containing the key_download string, compared in lower case,
                        // are never suggested.
                        if (suggestion.toLowerCase().contains(context.getResources().getString(R.string.key_download).toLowerCase())) {
                            // skip download dir
                            continue;
                        }

                        // Only the first character is upper-cased and the rest is kept as it is,
                        // so jAZZ becomes JAZZ.
                        suggestion = suggestion.substring(0, 1).toUpperCase() + suggestion.substring(1);

                        // Duplicates are checked after capitalizing, so jazz and Jazz merge into
                        // one Jazz, while JAZZ stays a separate entry.
                        if (!results.contains(suggestion)) {
                            results.add(suggestion);
                        }
                    }

                }
            }

        }

        return results;
    }

    /**
     * Sends one intent per selected playlist, each carrying every uri. If nothing is selected,
     * nothing is sent. No membership is loaded in file mode, so only playlists tapped during this
     * dialog count as selected.
     */
    private void addNewFiles() {

        Alog.v(TAG, "addNewFiles: ");

        for (Channel playlist : mPlaylists) {
            if (isPlaylistSelected(playlist)) {

                Intent addIntent = PlaylistsIntentService.addFilesIntent(getContext(), mFilesUris, playlist.id);
                getContext().startService(addIntent);

            }
        }

    }

    /**
     * Sends an explicit add or remove for every episode and playlist pair, so 3 episodes and 4
     * playlists give 12 intents. Unselected playlists get a remove intent even when the episode
     * was never in them. These intents carry a null series id and true, while single-episode mode
     * passes mSeriesId and false.
     */
    private void saveBatchUpdate() {
        if (mIsBatchEdit) {
            for (String episodeId : mEpisodesIds) {

                for (Channel playlist : mPlaylists) {
                    Intent intent;
                    boolean isSelected = isPlaylistSelected(playlist);
                    if (isSelected) {
                        intent = PlaylistsIntentService.addIntent(getContext(), episodeId, TAG, null, playlist.id, true);
                        getContext().startService(intent);
                    } else {
                        intent = PlaylistsIntentService.removeIntent(getContext(), episodeId, TAG, null, playlist.id, true);
                        getContext().startService(intent);
                    }

                }

            }
        }
    }

    /**
     * Batch mode asks for the playlists holding any of the listed episodes, and single mode asks
     * for the one episode id. An unknown id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_PLAYLISTS) {
            return ChannelCursorLoaderHelper.getFileSystemPlaylistsTitlesCursorLoader(getContext());
        } else if (id == LOADER_IN_PLAYLISTS) {
            if (mIsBatchEdit) {
                return ChannelCursorLoaderHelper.getFileSystemPlaylistsIdsEpisodesAreInCursorLoader(getContext(), mEpisodesIds);
            } else {
                return ChannelCursorLoaderHelper.getFileSystemPlaylistsIdsEpisodeIsInCursorLoader(getContext(), mEpisodeId);
            }
        }
        return null;
    }

    /**
     * Columns are read by name. The Play Later playlist gets a localized title and is moved to the
     * front, so rows A, Play Later, B end up as Play Later, A, B.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Move the cursor into an array so that we can close it
        if (loader.getId() == LOADER_PLAYLISTS) {
            ArrayList<Channel> newPlaylists = new ArrayList<>();

            if (cursor != null && cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    Channel playlist = new Channel();
                    playlist.id = cursor.getString(cursor.getColumnIndex("channel_id"));
                    playlist.title = cursor.getString(cursor.getColumnIndex("channel_title"));
                    playlist.shortTitle = cursor.getString(cursor.getColumnIndex("channel_short_title"));
                    playlist.slug = cursor.getString(cursor.getColumnIndex("channel_slug"));

                    if (ChannelUtils.isPlayLaterChannel(playlist, getContext())) {
                        playlist.title = getContext().getString(R.string.main_tab_play_later);
                        playlist.shortTitle = getContext().getString(R.string.main_tab_play_later);

                        // Put Play Later playlist always first
                        newPlaylists.add(0, playlist);

                    } else {
                        newPlaylists.add(playlist);

                    }

                    Alog.v(TAG, "setPlaylists onLoadFinished: title: " + playlist.title);

                    cursor.moveToNext();
                }
            }

            // Destroying the loader after reading means a later initLoader call, from onResume or
            // after a playlist is created, builds a new loader and queries again instead of
            // reusing this one.
            getLoaderManager().destroyLoader(LOADER_PLAYLISTS);

            mPlaylists = newPlaylists;
            updatePlaylistsUI();

        } else if (loader.getId() == LOADER_IN_PLAYLISTS) {
            // Cleared first so that a reload replaces the membership rather than appending to it.
            mInitiallySelectedPlaylistsIds.clear();

            if (cursor != null && cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    String playlistId = cursor.getString(cursor.getColumnIndex("channel_id"));
                    mInitiallySelectedPlaylistsIds.add(playlistId);

                    cursor.moveToNext();
                }
            }

            getLoaderManager().destroyLoader(LOADER_IN_PLAYLISTS);
            // The two loaders finish independently and each one redraws everything. Either order
            // works, because setPlaylists reads the fields as they are at that moment.
            updatePlaylistsUI();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Prunes the suggestions against the current titles first, then rebuilds every pill.
     */
    private void updatePlaylistsUI() {
        filterSuggestions();
        setPlaylists(mPlaylists, mSuggestions);
    }

    /**
     * Matching is exact and case-sensitive. After the suggestion Jazz is created and the list
     * reloads with a playlist titled Jazz, the suggestion is dropped.
     */
    private void filterSuggestions() {
        for (Channel playlist : mPlaylists) {

            if (mSuggestions.contains(playlist.title)) {
                mSuggestions.remove(playlist.title);
            }

        }
    }

    /**
     * Pending single-episode changes are sent before the fragment pauses, which also happens when
     * the dialog is dismissed.
     */
    @Override
    public void onPause() {
        updatePlaylistsOnClose();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        getLoaderManager().initLoader(LOADER_PLAYLISTS, null, this);
        // Without the membership query, mInitiallySelectedPlaylistsIds stays empty and every
        // playlist starts unselected.
        if (!mIsAddNewFiles) {
            getLoaderManager().initLoader(LOADER_IN_PLAYLISTS, null, this);
        }

    }

    private void updatePlaylistsOnClose() {

        Alog.v(TAG, "updatePlaylistsOnClose: ");

        // Batch and file modes send their intents from the positive button instead.
        if (mIsBatchEdit || mIsAddNewFiles) {
            return;
        }

        // Adds go out before removes. The two lists are disjoint, so no playlist gets both.
        for (String playlistId : mAddPlaylistsAfterCloseIds) {
            Intent intent = PlaylistsIntentService.addIntent(getContext(), mEpisodeId, TAG, mSeriesId, playlistId, false);
            getContext().startService(intent);
        }

        for (String playlistId : mRemovePlaylistsAfterCloseIds) {
            Intent intent = PlaylistsIntentService.removeIntent(getContext(), mEpisodeId, TAG, mSeriesId, playlistId, false);
            getContext().startService(intent);
        }

    }

    /**
     * The id moves from pending add to pending remove, and the pills are rebuilt so the tapped one
     * shows its new state.
     */
    private void removePlaylist(Channel channel) {

        mAddPlaylistsAfterCloseIds.remove(channel.id);

        if (!mRemovePlaylistsAfterCloseIds.contains(channel.id)) {
            mRemovePlaylistsAfterCloseIds.add(channel.id);
        }

        updatePlaylistsUI();

    }

    /**
     * Suppose a playlist was initially selected. Tapping it puts its id in the remove list, and
     * tapping again moves it to the add list, so an add intent is sent on close even though the
     * episode was already there.
     */
    private void addPlaylist(Channel channel) {
        mRemovePlaylistsAfterCloseIds.remove(channel.id);

        if (!mAddPlaylistsAfterCloseIds.contains(channel.id)) {
            mAddPlaylistsAfterCloseIds.add(channel.id);
        }

        updatePlaylistsUI();

    }

    /**
     * A playlist counts as selected when it was initially selected and is not pending removal, or
     * when it is pending addition. Example: initially {A}, remove {A}, add {B} gives A unselected
     * and B selected. This decides which intents the save methods send.
     */
    private boolean isPlaylistSelected(Channel channel) {
        return (mInitiallySelectedPlaylistsIds.contains(channel.id) && !mRemovePlaylistsAfterCloseIds.contains(channel.id))
                || mAddPlaylistsAfterCloseIds.contains(channel.id);
    }

    /**
     * Same rule as isPlaylistSelected. This one sets each pill's selected state when the pills are
     * drawn.
     */
    private boolean isInPlaylist(Channel channel) {
        return (mInitiallySelectedPlaylistsIds.contains(channel.id) && !mRemovePlaylistsAfterCloseIds.contains(channel.id))
                || mAddPlaylistsAfterCloseIds.contains(channel.id);
    }

    /**
     * Clears the container and adds pills in a fixed order: playlists, then folder suggestions,
     * then the new-playlist pill. Each tap leads back here, so pills are rebuilt rather than
     * updated in place.
     */
    void setPlaylists(ArrayList<Channel> channels, ArrayList<String> suggestions) {
        mPlaylistsContainer.removeAllViews();

        final int accentColor = ActiveTheme.getAccentColor(getContext());

        Drawable addIcon = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_add_white_18dp, accentColor);
        Drawable checkIcon = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_done_white_18dp, getResources().getColor(R.color.white));

        int paddingMedium = UiUtils.dpToPx(getContext(), 8);
        int topMargin = UiUtils.dpToPx(getContext(), 6);
        int extraSpace = UiUtils.dpToPx(getContext(), 4);

        for (final Channel channel : channels) {
            String title = channel.shortTitle();

            ImageUtils.getColoredDrawable(getContext(), R.drawable.pill_stroke_bold, accentColor);
            final Drawable pillStroke = ImageUtils.getColoredDrawable(getContext(), R.drawable.pill_stroke, accentColor);
            final Drawable pill = ImageUtils.getColoredDrawable(getContext(), R.drawable.pill, accentColor);

            final FrameLayout pillContainer = new FrameLayout(getContext());
            final TextViewRobotoRegular playlistView = new TextViewRobotoRegular(getContext());
            // The invisible bold copy still takes part in layout, so the frame is as wide as the
            // bold text.
            final TextViewRobotoRegular playlistViewBold = new TextViewRobotoRegular(getContext());
            playlistViewBold.setTypeface(null, Typeface.BOLD);
            playlistViewBold.setVisibility(View.INVISIBLE);

            pillContainer.addView(playlistView);
            pillContainer.addView(playlistViewBold);
            // 8dp times 6 gives each pill a 48dp minimum width.
            pillContainer.setMinimumWidth(paddingMedium * 6);

            ChannelUiUtils.setupPill(getContext(), playlistView, title);
            ChannelUiUtils.setupPill(getContext(), playlistViewBold, title);

            pillContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Inverts the state the pill was drawn with. The handler never sets the state
                    // itself, because the add or remove call rebuilds all pills, and the new pill
                    // reads its state from isInPlaylist.
                    final boolean shouldBeInPlaylist = !pillContainer.isSelected();
                    if (shouldBeInPlaylist) {
                        addPlaylist(channel);
                    } else {
                        removePlaylist(channel);
                    }
                }
            });

            // Long press opens the playlist's settings, except for the Play Later and plays
            // playlists, which get no long-press action.
            if (!ChannelUtils.isPlayLaterChannel(channel, getContext()) && !ChannelUtils.isPlaysChannel(channel, getContext())) {
                pillContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        getContext().startActivity(ChannelSettingsActivity.newIntent(getContext(), channel.title, null, channel.id));
                        return true;
                    }
                });
            }

            pillContainer.setSelected(isInPlaylist(channel));

            ChannelUiUtils.updatePillBackground(getContext(), playlistView, pillStroke, pill,
                    addIcon, checkIcon, pillContainer);
            ChannelUiUtils.updatePillBackground(getContext(), playlistViewBold, pillStroke, pill,
                    addIcon, checkIcon, pillContainer);


            FlowLayout.LayoutParams flp = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins come to 6dp on top, 8dp on the right (4 plus 4) and 4dp below.
            flp.setMargins(0, topMargin, extraSpace + extraSpace, extraSpace);

            mPlaylistsContainer.addView(pillContainer, flp);
        }

        // Suggestion pills have a grey outline and a grey add icon. A tap creates a playlist named
        // after the suggestion directly, without the name form or its length check.
        for (final String suggestion : suggestions) {

            final FrameLayout pillContainer = new FrameLayout(getContext());
            final TextViewRobotoRegular playlistView = new TextViewRobotoRegular(getContext());

            pillContainer.addView(playlistView);
            pillContainer.setMinimumWidth(paddingMedium * 6);

            ChannelUiUtils.setupPill(getContext(), playlistView, suggestion);

            final Drawable pillStroke = ImageUtils.getColoredDrawable(getContext(), R.drawable.pill_stroke, getResources().getColor(R.color.grey_500));

            pillContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createCategory(suggestion);
                }
            });

            // setBackground needs API 16; older versions use the deprecated setter.
            if (Build.VERSION.SDK_INT >= 16) {
                //noinspection deprecation
                pillContainer.setBackground(pillStroke);
            } else {
                //noinspection deprecation
                pillContainer.setBackgroundDrawable(pillStroke);
            }

            Drawable addIconGrey = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_add_white_18dp, getResources().getColor(R.color.grey_500));

            // On API 17 and up the icon goes on the end side, which is the left in right-to-left
            // layouts.
            if (Build.VERSION.SDK_INT >= 17) {
                playlistView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, addIconGrey, null);
            } else {
                //noinspection deprecation
                playlistView.setCompoundDrawablesWithIntrinsicBounds(null, null, addIconGrey, null);
            }

            FlowLayout.LayoutParams flp = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.setMargins(0, topMargin, extraSpace + extraSpace, extraSpace);

            mPlaylistsContainer.addView(pillContainer, flp);
        }

        // Additional pill for new category
        String userId = Settings.getInstance(getContext()).getUserId();
        // The new-playlist pill is drawn only when the stored user id is not -1.
        if (!"-1".equals(userId)) {
            final FrameLayout pillContainer = new FrameLayout(getContext());
            final TextViewRobotoRegular playlistView = new TextViewRobotoRegular(getContext());

            pillContainer.addView(playlistView);
            pillContainer.setMinimumWidth(paddingMedium * 6);

            playlistView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            playlistView.setGravity(Gravity.CENTER);
            if (Build.VERSION.SDK_INT >= 17) {
                // Horizontal padding is 14dp (8 plus 6), and vertical padding is 8dp.
                playlistView.setPaddingRelative(paddingMedium + topMargin, paddingMedium, paddingMedium + topMargin, paddingMedium);
            } else {
                playlistView.setPadding(paddingMedium + topMargin, paddingMedium, paddingMedium + topMargin, paddingMedium);
            }
            playlistView.setText(R.string.new_playlist_button);

            final Drawable pillStroke = ImageUtils.getColoredDrawable(getContext(), R.drawable.pill_stroke, getResources().getColor(R.color.grey_500));

            pillContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCreateCategory(true);
                }
            });

            if (Build.VERSION.SDK_INT >= 16) {
                //noinspection deprecation
                pillContainer.setBackground(pillStroke);
            } else {
                //noinspection deprecation
                pillContainer.setBackgroundDrawable(pillStroke);
            }

            FlowLayout.LayoutParams flp = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.setMargins(0, topMargin, extraSpace + extraSpace, extraSpace);

            mPlaylistsContainer.addView(pillContainer, flp);
        }

    }

    /**
     * Maps a file uri to a non-positive pseudo episode id.
     */
    private static String uriToEpisodeId(Uri uri) {
        int hash = uri.hashCode();
        int id = hash;
        // Only non-negative hashes are negated, so the result is never positive. A hash of 12345
        // gives -12345, -7 stays -7, and 0 stays 0.
        if (id >= 0) {
            id = 0 - id;
        }
        String episodeId = String .valueOf(id);

        Alog.v(TAG, "uriToEpisodeId: " + uri + " hash: " + hash + " episode id: " + episodeId);

        return episodeId;
    }

    /**
     * User is in create category view and want to create playlist.
     */
    void createCategory() {
        createCategory(null);
    }

    /**
     * A null title means the name comes from the form. It is trimmed and must be at least 2
     * characters long, so "  a " becomes "a" and is rejected with an error on the field. A title
     * from a suggestion skips these checks.
     */
    void createCategory(String title) {
        if (title == null) { // user in create playlist tile so load title from mNewName field
            title = mNewName.getText().toString().trim();

            if (TextUtils.isEmpty(title)) {
                mNewName.setError(Phrase.from(getResources(), R.string.error_min_password_length)
                        .put("minimum_password_length", "2")
                        .format());
                return;
            }

            if (title.length() < 2) {
                mNewName.setError(Phrase.from(getResources(), R.string.error_min_password_length)
                        .put("minimum_password_length", "2")
                        .format());
                return;
            }
        }

        // The new playlist or any error comes back through mUpdateChannelListener, not from this
        // method.
        UpdateChannelTask updateChannelTask = new UpdateChannelTask(getContext(), getActivity(), true,
                null, title, null, null, false, mUpdateChannelListener, "file_system_playlist");
        updateChannelTask.execute();
    }

    private void showCreateCategory(boolean show) {
        // Opening the form requires the file-system playlists feature. Without it, an upgrade
        // prompt event is posted and the dialog stays on the list.
        if (show && !Features.filesystemPlaylists(getContext())) {
            EventBus.getDefault().post(new Events.UpgradePrompt("Create new filesystem playlist"));
            return;
        }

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

            // Focuses the name field and raises the keyboard so the name can be typed straight
            // away.
            mNewName.requestFocus();
            DeviceAndNetworkUtils.showKeyboard(getContext(), mNewName);
        } else {
            mIsCreateCategory = false;

            mPlaylistsContainer.setVisibility(View.VISIBLE);
            mNewContainer.setVisibility(View.GONE);

            ((MaterialDialog) getDialog()).getActionButton(DialogAction.POSITIVE).setText(mIsBatchEdit || mIsAddNewFiles ? R.string.save : R.string.ok);
            ((MaterialDialog) getDialog()).getActionButton(DialogAction.POSITIVE).setVisibility(View.VISIBLE);
            ((MaterialDialog) getDialog()).getActionButton(DialogAction.NEGATIVE).setVisibility(View.GONE);

            // Leaving the form restores the list's title: the bulk-edit title in batch and file
            // modes, the episode title otherwise.
            if (mIsBatchEdit || mIsAddNewFiles) {
                getDialog().setTitle(R.string.playlists_bulk_edit_title);
            } else {
                getDialog().setTitle(mEpisodeTitle);
            }

            // Uses the form container's window token to hide the keyboard opened when the form was
            // shown.
            KeyboardUtil.hideKeyboard(getContext(), mNewContainer.getWindowToken());
        }
    }

    /**
     * On success the new id goes into the pending adds, so its pill is drawn selected. It is sent
     * on close in single mode, or on Save in batch and file modes. Because LOADER_PLAYLISTS is
     * destroyed after each load, initLoader queries again and picks up the new playlist.
     */
    UpdateChannelTask.UpdateChannelListener mUpdateChannelListener = new UpdateChannelTask.UpdateChannelListener() {
        @Override
        public void onSuccess(Channel channel) {
            addPlaylist(channel);
            getLoaderManager().initLoader(LOADER_PLAYLISTS, null, FileSystemPlaylistsDialogFragment.this);

            if (mIsCreateCategory) {
                showCreateCategory(false);

                mNewName.setText(null);
            }
        }

        @Override
        public void onError(int errorCode) {
            // Code 403 is shown as the title-taken message on the name field, and every other code
            // as a generic error.
            if (errorCode == 403) {
                mNewName.setError(getString(R.string.subscribe_category_title_taken));
            } else {
                mNewName.setError(getString(R.string.common_error));
            }
        }

        @Override
        public void onFinished() {
        }
    };
}
