/*
 * Shows and edits the bookmarks (Segment objects) of one episode inside a MaterialDialog that
 * switches between list, detail, create and three single-field edit states. The setIs methods each
 * leave exactly one state flag true, and updateView redraws the containers, title and positive
 * label from whichever flag is set. onResume draws once and then starts a loader that replaces
 * mBookmarks with the episode's stored segments. Every change sends the whole list to a service
 * through an intent built by PlaylistsHelper, rather than sending the single changed bookmark.
 */
package fm.player.channels.bookmarks;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.channels.playlists.PlaylistsHelper;
import fm.player.data.common.SelectionsCursorLoaderHelper;
import fm.player.data.io.models.Segment;
import fm.player.data.io.models.Selection;
import fm.player.data.settings.Settings;
import fm.player.playback.PlaybackHelper;
import fm.player.ui.customviews.InputTimeView;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.Alog;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.DeviceAndNetworkUtils;

import java.util.ArrayList;

public class BookmarksDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, BookmarksView.BookmarkListener{
    private static final String TAG = "BookmarksDialogFragment";

    private static final String ARG_EPISODE_ID = "ARG_EPISODE_ID";
    private static final String ARG_EPISODE_TITLE = "ARG_EPISODE_TITLE";
    private static final String ARG_EPISODE_DURATION_SECONDS = "ARG_EPISODE_DURATION_SECONDS";
    private static final String ARG_SERIES_ID = "ARG_SERIES_ID";
    private static final String ARG_START_POSITION = "ARG_START_POSITION";
    private static final String ARG_CREATE = "ARG_CREATE";
    private static final String ARG_BOOKMARKS = "ARG_BOOKMARKS";
    private static final String ARG_VIEW_DETAIL = "ARG_VIEW_DETAIL";
    private static final String ARG_DETAIL_POSITION = "ARG_DETAIL_POSITION";

    private static final int LOADER_BOOKMARKS = 1;


    private String mEpisodeId;
    private String mEpisodeTitle;
    private int mEpisodeDurationSeconds;
    private String mSeriesId;
    private int mStartPosition;
    @Bind(R.id.info_container) View mInfoContainer;
    @Bind(R.id.edit_container) View mEditContainer;
    @Bind(R.id.bookmarks) BookmarksView mBookmarksView;
    @Bind(R.id.start_value) TextView mStartValue;
    @Bind(R.id.finish_row) View mFinishRow;
    @Bind(R.id.finish_value) TextView mFinishValue;
    @Bind(R.id.comment_value) TextView mCommentValue;
    @Bind(R.id.start_input) InputTimeView mStartInput;
    @Bind(R.id.finish_input) InputTimeView mFinishInput;
    @Bind(R.id.comment) EditText mCommentInput;
    @Bind(R.id.error_text) TextView mErrorText;

    private ArrayList<Segment> mBookmarks;
    /**
     * Index into mBookmarks of the bookmark shown in detail and edit states. It stays -1 until a
     * detail argument, a create or a list selection sets it, and detail rendering reads it without
     * a bounds check.
     */
    int mDetailPosition = -1;

    boolean mIsViewList;
    boolean mIsDetail;
    boolean mIsCreate;
    boolean mIsEditStart;
    boolean mIsEditFinish;
    boolean mIsEditComment;

    /**
     * True in any of the three single-field edit states. Both dialog callbacks use it to decide
     * between saving or going back to detail and closing the dialog.
     */
    private boolean isEdit() {
        return (mIsEditStart ||
                mIsEditFinish ||
                mIsEditComment);
    }

    /**
     * Builds a fragment that opens in list mode, or in create mode when create is true.
     * startPosition becomes the new bookmark's start when it is 0 or more. No bookmark list is
     * passed, so mBookmarks comes only from the loader.
     */
    public static BookmarksDialogFragment newInstance(String episodeId, String episodeTitle, int episodeDurationSeconds, String seriesId, boolean create, int startPosition) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_CREATE, create);
        args.putInt(ARG_START_POSITION, startPosition);
        args.putString(ARG_EPISODE_ID, episodeId);
        args.putString(ARG_EPISODE_TITLE, episodeTitle);
        args.putInt(ARG_EPISODE_DURATION_SECONDS, episodeDurationSeconds);
        args.putString(ARG_SERIES_ID, seriesId);


        BookmarksDialogFragment fragment = new BookmarksDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment that opens on one bookmark of the passed list. The loader later replaces
     * that list with the stored one, and detailPosition then indexes the replacement.
     */
    public static BookmarksDialogFragment newInstanceDetail(String episodeId, String episodeTitle, int episodeDurationSeconds, String seriesId, ArrayList<Segment> bookmarks, int detailPosition) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_VIEW_DETAIL, true);
        args.putString(ARG_EPISODE_ID, episodeId);
        args.putString(ARG_EPISODE_TITLE, episodeTitle);
        args.putInt(ARG_EPISODE_DURATION_SECONDS, episodeDurationSeconds);
        args.putString(ARG_SERIES_ID, seriesId);
        args.putParcelableArrayList(ARG_BOOKMARKS, bookmarks);
        args.putInt(ARG_DETAIL_POSITION, detailPosition);

        BookmarksDialogFragment fragment = new BookmarksDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends a new bookmark, uploads the list at once, and moves to detail on the new entry. For
     * example, with three bookmarks and mStartPosition 125, the new Segment gets start 125 and
     * mDetailPosition becomes 3. Resetting mStartPosition to -1 keeps a later create from reusing
     * 125.
     */
    private void setIsCreate() {
        Alog.v(TAG, "setIsCreate: ");
        mIsCreate = true;
        mIsViewList = false;
        mIsDetail = false;
        mIsEditComment = false;
        mIsEditFinish = false;
        mIsEditStart = false;

        Segment bookmark = new Segment();

        if (mStartPosition >= 0) {
            bookmark.start = mStartPosition;
        }
        mStartPosition = -1;

        // mBookmarks is still null when no list came in the arguments and the loader found no row.
        if (mBookmarks == null) {
            mBookmarks = new ArrayList<>();
        }


        mBookmarks.add(bookmark);
        mDetailPosition = mBookmarks.size() -1;

        uploadBookmarks();

        // mIsCreate is already false again when this returns, so the positive callback's final
        // check does not upload this bookmark a second time.
        setIsDetail();
    }

    private void setIsDetail() {
        mIsDetail = true;
        mIsViewList = false;
        mIsCreate = false;
        mIsEditComment = false;
        mIsEditFinish = false;
        mIsEditStart = false;
    }

    /**
     * All three edit flags are cleared before one is set, so only one edit state can be true at a
     * time.
     */
    private void setIsEditComment() {
        mIsViewList = false;
        mIsCreate = false;
        mIsDetail = false;

        mIsEditComment = false;
        mIsEditFinish = false;
        mIsEditStart = false;
        mIsEditComment = true;
    }

    private void setIsEditFinish() {
        mIsViewList = false;
        mIsCreate = false;
        mIsDetail = false;

        mIsEditComment = false;
        mIsEditFinish = false;
        mIsEditStart = false;
        mIsEditFinish = true;
    }

    private void setIsEditStart() {
        mIsViewList = false;
        mIsCreate = false;
        mIsDetail = false;

        mIsEditComment = false;
        mIsEditFinish = false;
        mIsEditStart = false;
        mIsEditStart = true;
    }

    private void setIsView() {
        mIsViewList = true;
        mIsCreate = false;
        mIsDetail = false;

        mIsEditComment = false;
        mIsEditFinish = false;
        mIsEditStart = false;
    }

    /**
     * The first branch whose flag is true wins, so the setIs methods must leave a single flag set.
     * The keyboard is hidden first so that leaving the comment editor does not leave it open.
     */
    private void updateView() {
        DeviceAndNetworkUtils.hideKeyboard(getContext(), mCommentInput.getWindowToken());

        if (mIsCreate) {

            mBookmarksView.setVisibility(View.GONE);

            mEditContainer.setVisibility(View.GONE);
            mInfoContainer.setVisibility(View.VISIBLE);
            ((MaterialDialog) getDialog()).getActionButton(DialogAction.POSITIVE).setText(R.string.save);
            getDialog().setTitle(mEpisodeTitle);

        } else if (mIsDetail) {
            // Both the edit inputs and the read-only values are filled from the same bookmark, so
            // any later edit screen opens with its current value.
            Segment bookmark = mBookmarks.get(mDetailPosition);
            mCommentInput.setText(bookmark.comment);
            mStartInput.setTextSeconds(bookmark.start);
            mFinishInput.setTextSeconds(bookmark.finish);

            mStartValue.setText(DateTimeUtils.secondsToHms(bookmark.start));
            // With no start there is nothing to end, so the finish row is hidden and editFinish
            // cannot be reached until a start exists.
            if (bookmark.start == null) {
                mFinishRow.setVisibility(View.GONE);
            } else {
                mFinishRow.setVisibility(View.VISIBLE);
            }
            mFinishValue.setText(DateTimeUtils.secondsToHms(bookmark.finish));
            mCommentValue.setText(bookmark.comment);

            mBookmarksView.setVisibility(View.GONE);

            mEditContainer.setVisibility(View.GONE);
            mInfoContainer.setVisibility(View.VISIBLE);
            ((MaterialDialog) getDialog()).getActionButton(DialogAction.POSITIVE).setText(R.string.ok);
            getDialog().setTitle(mEpisodeTitle);

        } else if (mIsViewList){
            mBookmarksView.setVisibility(View.VISIBLE);

            mEditContainer.setVisibility(View.GONE);
            mInfoContainer.setVisibility(View.GONE);
            getDialog().setTitle(mEpisodeTitle);
            

            ((MaterialDialog) getDialog()).getActionButton(DialogAction.POSITIVE).setText(R.string.bookmarks_new);
            getDialog().setTitle(mEpisodeTitle);

        } else if (mIsEditStart ||
                mIsEditFinish ||
                mIsEditComment) {

            clearError();

            mBookmarksView.setVisibility(View.GONE);
            mInfoContainer.setVisibility(View.GONE);

            mEditContainer.setVisibility(View.VISIBLE);

            // All three inputs are hidden first, then only the one for the active edit flag is
            // shown and given focus with the keyboard.
            mStartInput.setVisibility(View.GONE);
            mFinishInput.setVisibility(View.GONE);
            mCommentInput.setVisibility(View.GONE);

            if (mIsEditStart) {
                mStartInput.setVisibility(View.VISIBLE);
                mStartInput.showKeyboard();
                getDialog().setTitle(R.string.bookmarks_start);
            } else if (mIsEditFinish) {
                mFinishInput.setVisibility(View.VISIBLE);
                mFinishInput.showKeyboard();
                getDialog().setTitle(R.string.bookmarks_finish);
            } else if (mIsEditComment) {
                mCommentInput.setVisibility(View.VISIBLE);
                mCommentInput.requestFocus();
                DeviceAndNetworkUtils.showKeyboard(getContext(), mCommentInput);
                getDialog().setTitle(R.string.bookmarks_comment);
            }

            ((MaterialDialog) getDialog()).getActionButton(DialogAction.POSITIVE).setText(R.string.save);

        }


    }

    /**
     * Sends the entire current list, not just one bookmark, together with the episode, series and
     * the user's bookmarks channel id from Settings, to a service.
     */
    private void uploadBookmarks() {
        Alog.v(TAG, "uploadBookmarks: size: " + mBookmarks.size());
        Intent createBookmarkIntent = PlaylistsHelper.getCreateBookmarkIntent(getContext(),
                mEpisodeId, "Edit bookmark dialog", mSeriesId, Settings.getInstance(getContext()).getUserBookmarksChannelId(), mBookmarks);
        getContext().startService(createBookmarkIntent);
    }

    /**
     * Checks times against the episode length only when mEpisodeDurationSeconds is above 0, and
     * skips any check involving a null time. Each failure overwrites the error text, so the last
     * failure is what shows. With a duration of 600, start 700 and finish 650, all three checks
     * fail and the start-before-finish warning is displayed. A valid pair hides any earlier error.
     */
    private boolean validateBookmark(Integer start, Integer finish) {
        boolean valid = true;
        if (mEpisodeDurationSeconds > 0) {
            if (start != null && start > mEpisodeDurationSeconds) {
                setErrorText(getString(R.string.bookmarks_time_bigger_than_episode_length));
                valid = false;
            }
            if (finish != null && finish > mEpisodeDurationSeconds) {
                setErrorText(getString(R.string.bookmarks_time_bigger_than_episode_length));
                valid = false;
            }
        }
        if (start != null && finish != null && start > finish) {
            setErrorText(getString(R.string.bookmarks_start_before_finish_warning));
            valid = false;
        }

        if (valid) {
            clearError();
        }
        return valid;
    }

    public void clearError() {
        mErrorText.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEpisodeId = getArguments().getString(ARG_EPISODE_ID);
        mEpisodeTitle = getArguments().getString(ARG_EPISODE_TITLE);
        mEpisodeDurationSeconds = getArguments().getInt(ARG_EPISODE_DURATION_SECONDS);
        mSeriesId = getArguments().getString(ARG_SERIES_ID);
        // Defaults to -1 when the argument is absent, as with newInstanceDetail, so setIsCreate
        // then leaves the new bookmark's start unset.
        mStartPosition = getArguments().getInt(ARG_START_POSITION, -1);

        mBookmarks = getArguments().getParcelableArrayList(ARG_BOOKMARKS);
        mIsDetail = getArguments().getBoolean(ARG_VIEW_DETAIL);
        mDetailPosition = getArguments().getInt(ARG_DETAIL_POSITION, -1);
        mIsCreate = getArguments().getBoolean(ARG_CREATE);
        // List mode is the fallback when neither create nor detail was requested.
        mIsViewList = (!mIsCreate && !mIsDetail);

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.h();

        LayoutInflater factory = LayoutInflater.from(getContext());
        View customView = factory.inflate(R.layout.dialog_bookmarks, null);

        // Binding must happen before any @Bind field is used, and updateView reads them on every
        // state change.
        ButterKnife.bind(this, customView);

        builder.title(" ");
        builder.positiveText(" ");
        builder.negativeText(R.string.cancel);
        builder.customView(customView, true);
        int color = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(color).negativeColor(color).i(color);

        // Positive button: new bookmark from the list, close from detail, save from an edit screen
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (mIsViewList) {
                    setIsCreate();
                    updateView();
                } else if (mIsDetail) {
                    dismiss();
                } else if (isEdit()) {
                    // Only start and finish are validated. For a comment edit both stay null, so
                    // validateBookmark always passes.
                    Segment bookmark = mBookmarks.get(mDetailPosition);

                    Integer start = null;
                    Integer finish = null;

                    if (mIsEditStart) {
                        start = mStartInput.getSeconds();
                        finish = bookmark.finish;
                        // Clearing the start also clears the finish, both for validation and in
                        // the saved bookmark, because a finish is not kept without a start.
                        if (start == null) {
                            finish = null;
                        }
                    } else if (mIsEditFinish) {
                        start = bookmark.start;
                        finish = mFinishInput.getSeconds();
                    }
                    if (!validateBookmark(start, finish)) {
                        return;
                    }
                    // getSeconds is read again here rather than reusing start, so the stored value
                    // is whatever the input returns at this point.
                    if (mIsEditStart) {
                        bookmark.start = mStartInput.getSeconds();
                        if (bookmark.start == null) {
                            bookmark.finish = null;
                        }
                    } else if (mIsEditFinish) {
                        bookmark.finish = mFinishInput.getSeconds();
                    } else if (mIsEditComment) {
                        bookmark.comment = mCommentInput.getText().toString();
                    }
                    Alog.v(TAG, "onClick: edit bookmark: " + bookmark.toString());

                }
                // Runs after a successful edit save. After a list-to-create switch, mIsCreate is
                // already false here.
                if (mIsCreate || isEdit()) {
                    uploadBookmarks();
                    setIsDetail();
                    updateView();
                }
            }
        });
        // In an edit state this discards the input and returns to detail. Otherwise it closes the
        // dialog.
        builder.b(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (isEdit()) {
                    setIsDetail();
                    updateView();
                } else {
                    dismiss();
                }
            }
        });

        return builder.build();
    }

    @OnClick(R.id.start_row)
    void editStart() {
        setIsEditStart();
        updateView();
    }

    @OnClick(R.id.finish_row)
    void editFinish() {
        setIsEditFinish();
        updateView();
    }

    @OnClick(R.id.comment_row)
    void editCommment() {
        setIsEditComment();
        updateView();
    }

    /**
     * Only acts in detail mode. It removes the shown bookmark, sends the shortened list, and
     * closes the dialog.
     */
    @OnClick(R.id.delete)
    void deleteBookmark() {
        if (mIsDetail) {
            mBookmarks.remove(mDetailPosition);
            Intent createBookmarkIntent = PlaylistsHelper.getCreateBookmarkIntent(getContext(),
                    mEpisodeId, "Edit bookmark dialog", mSeriesId, Settings.getInstance(getContext()).getUserBookmarksChannelId(), mBookmarks);
            getContext().startService(createBookmarkIntent);
            dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Draws the state taken from the arguments immediately, before the loader has delivered
        // the stored list.
        updateView();

        getLoaderManager().initLoader(LOADER_BOOKMARKS, null, this);
    }


    public void setErrorText(String text) {
        mErrorText.setText(text);
        mErrorText.setVisibility(View.VISIBLE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_BOOKMARKS) {
            // Returns null for any other loader id.
            return SelectionsCursorLoaderHelper.getBookmarksForEpisode(getContext(), mEpisodeId);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursor, Cursor data) {
        if (cursor.getId() == LOADER_BOOKMARKS) {
            // Only the first row is read, and its segments JSON column replaces mBookmarks. If
            // there is no row, the previous list is kept.
            if (data != null && data.moveToFirst()) {

                String segmentsJson = data.getString(data.getColumnIndex("selections_segments_json"));
                mBookmarks = Selection.jsonToSegments(segmentsJson);
                mBookmarksView.setInDialog(true);
                mBookmarksView.setBookmarks(mBookmarks);
                mBookmarksView.setListener(this);
            }
            // Destroying the loader after its first result stops later cursor changes from
            // replacing mBookmarks while the user is editing.
            getLoaderManager().destroyLoader(LOADER_BOOKMARKS);

            // An empty or missing list, or a create request, goes to setIsCreate, which appends
            // and uploads a new bookmark. For example, an episode with no stored row opens
            // directly on a new bookmark.
            if (mBookmarks == null || mBookmarks.isEmpty() ||
                    mIsCreate) {
                setIsCreate();
            }
            updateView();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onPlay(int position) {
        // position indexes mBookmarks, the same list handed to mBookmarksView in onLoadFinished.
        Segment bookmark = mBookmarks.get(position);
        PlaybackHelper.getInstance(getActivity()).playBookmark(mEpisodeId, bookmark, "BookmarksDialog");
    }

    @Override
    public void onSelected(int position) {
        setIsDetail();
        // The index is set before updateView because the detail branch reads mBookmarks at
        // mDetailPosition.
        mDetailPosition = position;
        updateView();

    }
}
