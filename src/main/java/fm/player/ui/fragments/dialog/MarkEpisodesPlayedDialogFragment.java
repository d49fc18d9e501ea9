/*
 * Builds a dialog that marks the episodes of one channel or one series as played or unplayed.
 * onCreateDialog reads the arguments, picks the content URI to read from and wires the buttons and
 * the include-play-later checkbox. In channel mode, each onResume and each checkbox change starts
 * a GetDataTask, which collects episode ids and series ids in the background and fills
 * mSelectedEpisodesIds, mSeriesIds and the count note. The button callbacks pass those lists to a
 * batch update. In series mode no ids are collected: the buttons instead start
 * MarkPlayedUnplayedIntentService for the whole series with a time bound.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.App;
import fm.player.R;
import fm.player.data.common.DataUtils;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.EpisodesSeriesQuery;
import fm.player.services.MarkPlayedUnplayedIntentService;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.utils.ParallelAsyncTask;
import com.squareup.phrase.Phrase;
import fm.player.utils.StringUtils;

import java.util.ArrayList;

public class MarkEpisodesPlayedDialogFragment extends DialogFragment {

    /**
     * Set only by the channel factories; stays null in series mode, which never reads it.
     */
    private Uri mChannelUri;
	private String mChannelType;
    private Uri mDataUri;
    /**
     * A non-null value switches the dialog into series mode (see isSeriesOnly), which hides the
     * checkbox and note and skips GetDataTask.
     */
    private String mSeriesId;
    private AppCompatCheckBox mIncludePlayLater;
    private TextView mNote;
    private MaterialDialog mCreatedDialog;
    /**
     * Replaced by each finished GetDataTask; empty until the first one completes, so a button
     * press before then submits an empty batch.
     */
    private ArrayList<String> mSelectedEpisodesIds;
    /**
     * Shared with GetDataTask, which clears and refills it in doInBackground; it holds the series
     * of every scanned episode, including excluded play-later ones.
     */
    private ArrayList<String> mSeriesIds;
    /**
     * Kept so a new query can cancel the one still running, and so onDestroy can stop it.
     */
    private GetDataTask mGetDataTask;

    public static MarkEpisodesPlayedDialogFragment newInstance(String title, Uri channelUri) {
        MarkEpisodesPlayedDialogFragment fragment = new MarkEpisodesPlayedDialogFragment();
        Bundle args = new Bundle();
		args.putString("title", title);
		args.putParcelable("channelUri", channelUri);
        fragment.setArguments(args);
        return fragment;
    }

	public static MarkEpisodesPlayedDialogFragment newInstance(String title, Uri channelUri, String channelType) {
		MarkEpisodesPlayedDialogFragment fragment = new MarkEpisodesPlayedDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putParcelable("channelUri", channelUri);
		args.putString("channelType", channelType);
		fragment.setArguments(args);
		return fragment;
	}

    public static MarkEpisodesPlayedDialogFragment newInstance(String title, String seriesId) {
        MarkEpisodesPlayedDialogFragment fragment = new MarkEpisodesPlayedDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("seriesId", seriesId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A styleColor of -1 is the "no colour" value in onCreateDialog, so passing -1 gives the theme
     * accent colour instead.
     */
    public static MarkEpisodesPlayedDialogFragment newInstance(String title, String seriesId, int styleColor) {
        MarkEpisodesPlayedDialogFragment fragment = new MarkEpisodesPlayedDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("seriesId", seriesId);
        args.putInt("styleColor", styleColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        mChannelUri = getArguments().getParcelable("channelUri");
		mChannelType = getArguments().getString("channelType");
        mSeriesId = getArguments().getString("seriesId");
        // -1 means the caller gave no colour, because only the four-argument series factory stores
        // one.
        int styleColor = getArguments().getInt("styleColor", -1);
        mSelectedEpisodesIds = new ArrayList<>();
        mSeriesIds = new ArrayList<>();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.cancelable(true);

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_mark_episodes_played, null);

        builder.title(R.string.mark_episodes_played_title);
        builder.customView(contentView, true);
        builder.title(Phrase.from(getResources(), R.string.mark_episodes_played_title)
                .put("channel_title", title)
                .format());

        mNote = (TextView) contentView.findViewById(R.id.note);
        // Cleared so no text shows until GetDataTask reports a count.
        mNote.setText(null);

        mIncludePlayLater = (AppCompatCheckBox) contentView.findViewById(R.id.include_play_later);
        mIncludePlayLater.setText(StringUtils.setSpanBetweenTokens(getString(R.string.mark_episodes_played_include_play_later), "[token-bold]", new StyleSpan(Typeface.BOLD)));
        // The checkbox starts from the last saved choice, which defaults to unchecked, so
        // play-later episodes are left out unless the user opted in before.
        boolean markPlayedIncludePlayLaterChecked = App.getSharedPreferences(getActivity()).getBoolean("PREF_MARK_PLAYED_INCLUDE_PLAY_LATER_CHECKED", false);
        mIncludePlayLater.setChecked(markPlayedIncludePlayLaterChecked);

        if (isSeriesOnly()) {
            mIncludePlayLater.setVisibility(View.GONE);
            mNote.setVisibility(View.GONE);
        }

        // Each toggle saves the choice and reruns the query, because the checkbox changes which
        // episodes are excluded and therefore the count.
        mIncludePlayLater.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = App.getSharedPreferences(getActivity()).edit();
                editor.putBoolean("PREF_MARK_PLAYED_INCLUDE_PLAY_LATER_CHECKED", isChecked);
                editor.apply();

                if (mGetDataTask != null) {
                    mGetDataTask.cancel(true);
                }
                mGetDataTask = new GetDataTask(getContext());
                mGetDataTask.execute();
            }
        });

        // Uses the caller's colour for the buttons and checkbox tint; the checkbox tint needs the
        // platform call from Lollipop on and the support call below it.
        if (styleColor != -1) {
            builder.positiveColor(styleColor);
            builder.i(styleColor);
            builder.negativeColor(styleColor);

            ColorStateList colorStateList = ColorStateList.valueOf(styleColor);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mIncludePlayLater.setButtonTintList(colorStateList);
            } else {
                mIncludePlayLater.setSupportButtonTintList(colorStateList);
            }
        } else {
            int accentColor =  ActiveTheme.getAccentColor(getContext());
            builder.positiveColor(accentColor).negativeColor(accentColor).i(accentColor);
        }

		// Chooses the URI that GetDataTask queries: a series id wins; otherwise known special
		// channels map to their own episode lists and any other channel reads its own episodes.
		if (mSeriesId != null) {
			mDataUri = ApiContract.Series.getSeriesEpisodesUri(mSeriesId);
		} else {
            if (mChannelUri.equals(ApiContract.Channels.getChannelsUri())) {
                mDataUri = ApiContract.Episodes.getEpisodesUri();
            } else if (DataUtils.isDownloadsChannel(mChannelUri)) {
                mDataUri = ApiContract.Episodes.getDownloadedEpisodesUri();
            } else if (DataUtils.isPlayLaterChannel(mChannelUri, getContext())) {
                mDataUri = ApiContract.Episodes.getPlayLaterEpisodesUri();
                // The data source is already the play-later list, so excluding play-later episodes
                // would leave nothing; the checkbox is hidden and GetDataTask skips the exclusion
                // step.
                mIncludePlayLater.setVisibility(View.GONE);
            } else if (DataUtils.isHistoryChannel(mChannelUri, getContext())) {
                mDataUri = ApiContract.Episodes.getHistoryEpisodesUri();
            } else if (DataUtils.isAllSubscriptionsChannel(mChannelUri)) {
                mDataUri = ApiContract.Episodes.getEpisodesUri();
            } else {
                mDataUri = ApiContract.Channels.getEpisodesFromChannelUri(mChannelUri);
            }
        }

        //noinspection ConstantConditions
        builder.positiveText(R.string.mark_episodes_played)
                .negativeText(R.string.mark_episodes_unplayed)
                .f(R.string.cancel);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);

                // Series mode passes 0 as the bound, while the positive button passes the current
                // time.
                if (isSeriesOnly()) {
                    Intent intent = MarkPlayedUnplayedIntentService.newIntentMarkPlayedUntil(getContext(), mSeriesId, 0);
                    getContext().startService(intent);
                } else {
                    EpisodeUtils.markPlayedUnplayedBatch(getActivity(), mSelectedEpisodesIds, false, mSeriesIds);
                }
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                if (isSeriesOnly()) {
                    // The bound is the current Unix time in seconds, e.g. 1700000000123 ms / 1000
                    // = 1700000000, cast to int.
                    Intent intent = MarkPlayedUnplayedIntentService.newIntentMarkPlayedUntil(getContext(), mSeriesId, (int) (System.currentTimeMillis() / 1000L));
                    getContext().startService(intent);
                } else {
                    EpisodeUtils.markPlayedUnplayedBatch(getActivity(), mSelectedEpisodesIds, true, mSeriesIds);
                }
            }
        });

        mCreatedDialog = builder.build();

        return mCreatedDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the running query so it stops walking its cursor once the fragment is gone.
        if (mGetDataTask != null) {
            mGetDataTask.cancel(true);
            mGetDataTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reruns the query on every resume so the count matches the current data; series mode
        // needs no ids.
        if (!isSeriesOnly()) {
            mGetDataTask = new GetDataTask(getContext());
            mGetDataTask.execute();
        }
    }

    /**
     * Collects the ids of the episodes to mark, minus play-later episodes when the checkbox is
     * unchecked. onPreExecute disables the positive and neutral buttons, and onPostExecute enables
     * them again once a result arrives.
     */
    private class GetDataTask extends ParallelAsyncTask<Void, Void, ArrayList<String>> {

        Context mContext;

        public GetDataTask(Context context) {
            // Holds the application context so the query does not keep the dialog's activity
            // alive.
            mContext = context.getApplicationContext();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {

            // Clearing first means a rerun does not keep series from an earlier result.
            mSeriesIds.clear();
            ArrayList<String> excludeEpisodeIds = new ArrayList<>();

            // exclude play later episodes from being marked
			if (!mIncludePlayLater.isChecked() && !mDataUri.equals(ApiContract.Episodes.getPlayLaterEpisodesUri())) {
				Cursor cursor = mContext.getContentResolver().query(ApiContract.Episodes.getPlayLaterEpisodesUri(),
						EpisodesSeriesQuery.projectionEpisodes(), null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						excludeEpisodeIds.add(cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID));

						String seriesId = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_SERIES_ID);
						if (!mSeriesIds.contains(seriesId)) {
							mSeriesIds.add(seriesId);
						}

						// On cancel, the result is dropped and the cursor jumps to its last row,
						// so the following moveToNext goes past the end and ends the loop.
						if (isCancelled()) {
							excludeEpisodeIds = null;
							cursor.moveToLast();
						}
						cursor.moveToNext();
					}
				}
				if (cursor != null) {
					cursor.close();
				}

				// Returning null stops the work before the main query; onPostExecute ignores a
				// null result.
				if (isCancelled()) {
					return null;
				}
			}

			ArrayList<String> episodeIds = new ArrayList<>();
            Cursor cursor;

            // Playlist channels read their episodes from the selections table by channel id, using
            // the playlist projection; other sources read mDataUri directly.
            if (DataUtils.isAllSubscriptionsChannel(mChannelUri)) {
                cursor = mContext.getContentResolver().query(mDataUri, EpisodesSeriesQuery.projectionEpisodes(),
                        "series_is_subscribed=? ", new String[]{"1"}, null);
            } else if ("playlist".equals(mChannelType) || "file_system_playlist".equals(mChannelType)) {
                String channelId = ApiContract.Channels.getChannelId(mChannelUri);
                cursor = mContext.getContentResolver().query(ApiContract.Selections.getSelectionsEpisodesSeriesUri(), EpisodesSeriesQuery.projectionPlaylistEpisodes(),
                        "selections.selections_channel_id=? ", new String[]{channelId}, null);
            } else {
                cursor = mContext.getContentResolver().query(mDataUri, EpisodesSeriesQuery.projectionEpisodes(), null, null, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    // Episodes on the exclusion list are skipped, and only kept episodes add their
                    // series here.
                    if (!excludeEpisodeIds.contains(cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID))) {
                        episodeIds.add(cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID));

						String seriesId = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_SERIES_ID);
						if (!mSeriesIds.contains(seriesId)) {
							mSeriesIds.add(seriesId);
						}
					}

                    // Same early exit as the exclusion loop; the null result leaves the previous
                    // ids and note in place.
                    if (isCancelled()) {
                        episodeIds = null;
                        cursor.moveToLast();
                    }
                    cursor.moveToNext();
                }
            }

            if (cursor != null) {
                cursor.close();
            }

			return episodeIds;
        }

        @Override
        protected void onPostExecute(ArrayList<String> ids) {
            super.onPostExecute(ids);

            // A null result leaves the buttons disabled from onPreExecute, so a cancelled run
            // cannot enable them.
            if (ids != null) {
                mSelectedEpisodesIds = ids;
                // The plural form is chosen by the count, so 1 and 5 episodes get the right
                // wording.
                mNote.setText(Phrase.from(getResources().getQuantityString(R.plurals.mark_episodes_played_note, mSelectedEpisodesIds.size()))
                        .put("episodes_count", mSelectedEpisodesIds.size())
                        .format());

                mCreatedDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                mCreatedDialog.getActionButton(DialogAction.NEUTRAL).setEnabled(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCreatedDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
            mCreatedDialog.getActionButton(DialogAction.NEUTRAL).setEnabled(false);
        }
    }

    private boolean isSeriesOnly() {
        if (mSeriesId != null) {
            return true;
        } else {
            return false;
        }
    }
}
