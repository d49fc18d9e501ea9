/*
 * Shows a dialog that lets the user choose how episodes are ordered in a channel, a playlist, a
 * file system playlist or a single series. Its code then stores that choice. The factory methods
 * put the mode into the fragment arguments, and onCreate copies them into fields. onCreateDialog
 * reads the stored sort order code, turns it into a list row through one of three code-to-row
 * tables, and marks that row. When the user picks a row, the click handler maps it back to a code.
 * saveSortOrder then writes the code to the matching preference, uploads it for a subscribed
 * series, and posts a SortOrderChanged event. The static getTitleForMenu repeats the same tables
 * to build a menu label, so all of these tables must stay in step.
 */
package fm.player.ui.fragments.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.data.ChannelsEpisodesSortOrderPreferences;
import fm.player.data.SeriesSortOrderPreferences;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.DataUtils;
import fm.player.data.io.models.SeriesSetting;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.adapters.EpisodesSortOrderAdapter;
import fm.player.ui.interfaces.OnEpisodesSortOrderItemSelectedListener;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;

public class SortOrderEpisodesDialogFragment extends DialogFragment {

    private static final String TAG = "SortOrderEpisodesDialogFragment";

    // fragment arguments
    private final static String ARG_CHANNEL_URI = "ARG_CHANNEL_URI";
    private final static String ARG_IS_PLAYLIST = "ARG_IS_PLAYLIST";
    private final static String ARG_IS_FILE_SYSTEM_PLAYLIST = "ARG_IS_FILE_SYSTEM_PLAYLIST";
    private final static String ARG_SERIES_ID = "ARG_SERIES_ID";
    private final static String ARG_SERIES_IS_SUBSCRIBED = "ARG_SERIES_IS_SUBSCRIBED";

    private boolean mIsPlaylist;
    private boolean mIsFileSystemPlaylist;
    /**
     * Defaults to true when the argument is absent, so only a series instance created with false
     * takes the temporary not-subscribed preference path.
     */
    private boolean mIsSubscribed;
    /**
     * Set only by the channel and file system factories, and null for a series instance, so
     * saveSortOrder skips its channel branch for series.
     */
    private Uri mChannelUri;
    private String mSeriesId;

    /**
     * Android needs a public no-argument constructor to recreate the fragment; the state travels
     * in the arguments Bundle instead.
     */
    public SortOrderEpisodesDialogFragment() {
    }

    /**
     * Series mode: the channel URI stays null, so the current order comes from the series
     * preferences, or from the temporary preference when not subscribed.
     */
    public static SortOrderEpisodesDialogFragment newInstance(String seriesId, boolean isSubscribed) {
        SortOrderEpisodesDialogFragment fragment = new SortOrderEpisodesDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SERIES_ID, seriesId);
        args.putBoolean(ARG_SERIES_IS_SUBSCRIBED, isSubscribed);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Channel mode: isPlaylist selects the playlist row layout, except for the history channel,
     * which is tested in onCreateDialog and falls back to the channel-specific arrays.
     */
    public static SortOrderEpisodesDialogFragment newInstance(Uri channelUri, boolean isPlaylist) {
        SortOrderEpisodesDialogFragment fragment = new SortOrderEpisodesDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHANNEL_URI, channelUri);
        args.putBoolean(ARG_IS_PLAYLIST, isPlaylist);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * File system playlist mode uses the ten-row layout, the only one with codes 9 and 10.
     */
    public static SortOrderEpisodesDialogFragment newInstanceFileSystemPlaylist(Uri channelUri) {
        SortOrderEpisodesDialogFragment fragment = new SortOrderEpisodesDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHANNEL_URI, channelUri);
        args.putBoolean(ARG_IS_FILE_SYSTEM_PLAYLIST, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the sort order items array for the given channel.
     */
    private static int getSortOrderArrayResource(Uri channelUri, Context context) {
        // This default array is kept for a null URI, the downloads channel and any channel that
        // matches no check; play later is tested first, then downloads, then history.
        int sortOrderResId = R.array.sort_order_items;
        if (channelUri != null) {
            if (DataUtils.isPlayLaterChannel(channelUri, context)) {
                sortOrderResId = R.array.sort_order_items_play_later;
            }  else if(DataUtils.isDownloadsChannel(channelUri)) {
                sortOrderResId = R.array.sort_order_items;
            } else if(DataUtils.isHistoryChannel(channelUri, context)) {
                sortOrderResId = R.array.sort_order_items_history;
            }
        }
        return sortOrderResId;
    }

    /**
     * Returns the menu sort order items array for the given channel.
     */
    private static int getMenuSortOrderArrayResource(Uri channelUri, Context context) {
        // set supported ordering types if needed
        int sortOrderResId = R.array.menu_sort_order_items;
        // The same channel tests as getSortOrderArrayResource, but they pick the shorter menu
        // label arrays.
        if(channelUri != null) {
            if (DataUtils.isPlayLaterChannel(channelUri, context)) {
                sortOrderResId = R.array.menu_sort_order_items_play_later;
            } else if (DataUtils.isDownloadsChannel(channelUri)) {
                sortOrderResId = R.array.menu_sort_order_items;
            } else if (DataUtils.isHistoryChannel(channelUri, context)) {
                sortOrderResId = R.array.menu_sort_order_items_history;
            }
        }

        return sortOrderResId;
    }

    /**
     * Default layout: codes 2 to 8 map to rows 1 to 7, and code 1, 0 or any unknown code maps to
     * row 0. For example, code 5 gives row 4, the row whose click triggers a shuffle and stores 5
     * again.
     */
    private static int sortOrderToListPosition(int sortOrder) {
        switch (sortOrder) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 6;
            case 8:
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Playlists have custom positions
     */
    private static int playListSortOrderToListPosition(int sortOrder) {
        // This is the inverse of the playlist branch in the click handler. For example, code 6
        // gives row 2, and clicking row 2 stores 6; shuffle (code 5) sits last, at row 7.
        switch (sortOrder) {
            case 2:
                return 1;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 7;
            case 6:
                return 2;
            case 7:
                return 3;
            case 8:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * File system playlists have custom positions
     */
    private static int fileSystemPlayListSortOrderToListPosition(int sortOrder) {
        // Codes 9 and 10 take rows 2 and 3, and shuffle (code 5) takes the last row, 9; this is
        // the inverse of the file system branch in the click handler.
        switch (sortOrder) {
            case 2:
                return 1;
            case 3:
                return 6;
            case 4:
                return 7;
            case 5:
                return 9;
            case 6:
                return 4;
            case 7:
                return 5;
            case 8:
                return 8;
            case 9:
                return 2;
            case 10:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Use menu_sort_order_items to return sensible menu names
     */
    public static String getTitleForMenu(Context context, Uri channelUri, String seriesId, boolean isPlayList, boolean isFileSystemPlaylist) {
        // The channel order is always read first, and a non-null seriesId then replaces it.
        int sortOrder = DataUtils.getEpisodesSortOrderForChannel(context, channelUri);
        if (seriesId != null) {
            sortOrder = SeriesSortOrderPreferences.getSortOrder(context, seriesId);
        }

        int position;
        int sortOrderArrayResource;

        // History is excluded even when isPlayList is true, so it reaches the last branch, where
        // getMenuSortOrderArrayResource picks the history menu array.
        if (isPlayList && !DataUtils.isHistoryChannel(channelUri, context)) {
            switch (sortOrder) {
                case 2:
                    position = 1;
                    break;
                case 3:
                    position = 4;
                    break;
                case 4:
                    position = 5;
                    break;
                case 5:
                    position = 7;
                    break;
                case 6:
                    position = 2;
                    break;
                case 7:
                    position = 3;
                    break;
                case 8:
                    position = 6;
                    break;
                default:
                    position = 0;
                    break;
            }
            sortOrderArrayResource = R.array.menu_sort_order_items_play_later;
        } else if (isFileSystemPlaylist) {
            switch (sortOrder) {
                case 2:
                    position = 1;
                    break;
                case 3:
                    position = 6;
                    break;
                case 4:
                    position = 7;
                    break;
                case 5:
                    position = 9;
                    break;
                case 6:
                    position = 4;
                    break;
                case 7:
                    position = 5;
                    break;
                case 8:
                    position = 8;
                    break;
                case 9:
                    position = 2;
                    break;
                case 10:
                    position = 3;
                    break;
                default:
                    position = 0;
                    break;
            }
            sortOrderArrayResource = R.array.menu_sort_order_items_filesystem_playlist;
        } else {
            // These cases duplicate sortOrderToListPosition. For example, code 8 gives position 7,
            // which the chosen array must hold.
            switch (sortOrder) {
                case 2:
                    position = 1;
                    break;
                case 3:
                    position = 2;
                    break;
                case 4:
                    position = 3;
                    break;
                case 5:
                    position = 4;
                    break;
                case 6:
                    position = 5;
                    break;
                case 7:
                    position = 6;
                    break;
                case 8:
                    position = 7;
                    break;
                default:
                    position = 0;
                    break;
            }
            sortOrderArrayResource = getMenuSortOrderArrayResource(channelUri, context);
        }

        // The chosen array must have more than position entries, or the lookup below throws.
        String[] items = context.getResources().getStringArray(sortOrderArrayResource);
        // Fills the order_value placeholder of the menu_sort_order string with the label of the
        // current order.
        return Phrase.from(context, R.string.menu_sort_order).put("order_value", items[position]).format().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With no arguments every field keeps its Java default, including mIsSubscribed as false.
        super.onCreate(savedInstanceState);

        // Read input arguments
        if (getArguments() != null) {
            mChannelUri = getArguments().getParcelable(ARG_CHANNEL_URI);
            mIsPlaylist = getArguments().getBoolean(ARG_IS_PLAYLIST, false);
            mIsFileSystemPlaylist = getArguments().getBoolean(ARG_IS_FILE_SYSTEM_PLAYLIST, false);
            mSeriesId = getArguments().getString(ARG_SERIES_ID);
            // Defaults to true so channel and file system instances, which never set this key, are
            // not treated as unsubscribed series.
            mIsSubscribed = getArguments().getBoolean(ARG_SERIES_IS_SUBSCRIBED, true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // start building dialog
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        // The root is null because MaterialDialog attaches the view itself; the annotation
        // silences the lint warning about this.
        @SuppressLint("InflateParams")
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sort_order_layout, null);

        // description is shown only if enabled in resources
        View description = customView.findViewById(R.id.sort_order_description);
        int vis = getResources().getBoolean(R.bool.sort_order_dialog_show_description) ? View.VISIBLE : View.GONE;
        description.setVisibility(vis);
        builder.customView(customView, false);
        builder.title(R.string.sort_order_title);

        // get currently set sort order
        int sortOrder = Settings.getInstance(getActivity()).getSortOrder();
        if (mChannelUri != null) {
            sortOrder = DataUtils.getEpisodesSortOrderForChannel(getActivity(), mChannelUri);
        } else if (mSeriesId != null && mIsSubscribed) {
            sortOrder = SeriesSortOrderPreferences.getSortOrder(getActivity(), mSeriesId);
        } else if (!mIsSubscribed) {
            int prefSortOrder = PrefUtils.getPrefNotSubscribedSeriesSortOrderTemp(getActivity().getApplicationContext());
            if (prefSortOrder >= 0) {
                sortOrder = prefSortOrder;
            }
        }

        final int currentSortIndex;

        // The mode test must match the one in the click handler, playlist before file system, so
        // that row indexes and codes map back and forth the same way.
        if (mIsPlaylist && !DataUtils.isHistoryChannel(mChannelUri, getContext())) {
            currentSortIndex = playListSortOrderToListPosition(sortOrder);
        } else if (mIsFileSystemPlaylist) {
            currentSortIndex = fileSystemPlayListSortOrderToListPosition(sortOrder);
        } else {
            currentSortIndex = sortOrderToListPosition(sortOrder);
        }

        ListView mListView = (ListView) customView.findViewById(android.R.id.list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        int sortOrderResId;
        // The label array has to follow the same mode choice as currentSortIndex, or the marked
        // row points at the wrong label.
        if (mIsPlaylist  && !DataUtils.isHistoryChannel(mChannelUri, getContext())) {
            sortOrderResId = R.array.sort_order_items_play_later;
        } else if (mIsFileSystemPlaylist) {
            sortOrderResId = R.array.sort_order_items_filesystem_playlist;
        } else {
            sortOrderResId = getSortOrderArrayResource(mChannelUri, getContext());
        }
        String[] items = getResources().getStringArray(sortOrderResId);

        // The adapter receives currentSortIndex to mark the current row, and it reports clicks
        // through its own listener rather than through the ListView.
        final EpisodesSortOrderAdapter adapter = new EpisodesSortOrderAdapter(getActivity(), R.layout.view_sort_order_radio_button, items, currentSortIndex);
        mListView.setAdapter(adapter);
        adapter.setOnEpisodesSortOrderItemClickListener(new OnEpisodesSortOrderItemSelectedListener() {
            @Override
            public void onChannelItemSelected(int index) {
                int sortOrder;

                if (mIsPlaylist && !DataUtils.isHistoryChannel(mChannelUri, getContext())) {
                    switch (index) {
                        case 0:
                            sortOrder = 1;
                            break;
                        case 1:
                            sortOrder = 2;
                            break;
                        case 2:
                            sortOrder = 6;
                            break;
                        case 3:
                            sortOrder = 7;
                            break;
                        case 4:
                            sortOrder = 3;
                            break;
                        case 5:
                            sortOrder = 4;
                            break;
                        case 6:
                            sortOrder = 8;
                            break;
                        case 7:
                            // The application context is captured because the thread can outlive
                            // this fragment, which is dismissed straight after.
                            final Context appContext = getContext().getApplicationContext();
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    appContext.getContentResolver().update(ApiContract.Episodes.getUpdateRandomEpisodesUri(), null, null, null);

                                    App.getApp().showToast(appContext.getResources().getString(R.string.sort_order_shuffeled));
                                }
                            });
                            thread.start();
                            sortOrder = 5;
                            break;
                        default:
                            sortOrder = 0;
                            break;
                    }
                } else if (mIsFileSystemPlaylist) {
                    switch (index) {
                        case 0:
                            sortOrder = 1;
                            break;
                        case 1:
                            sortOrder = 2;
                            break;
                        case 2:
                            sortOrder = 9;
                            break;
                        case 3:
                            sortOrder = 10;
                            break;
                        case 4:
                            sortOrder = 6;
                            break;
                        case 5:
                            sortOrder = 7;
                            break;
                        case 6:
                            sortOrder = 3;
                            break;
                        case 7:
                            sortOrder = 4;
                            break;
                        case 8:
                            sortOrder = 8;
                            break;
                        case 9:
                            final Context applicationContext = getContext().getApplicationContext();
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    applicationContext.getContentResolver().update(ApiContract.Episodes.getUpdateRandomEpisodesUri(), null, null, null);

                                    App.getApp().showToast(applicationContext.getResources().getString(R.string.sort_order_shuffeled));
                                }
                            });
                            thread.start();
                            sortOrder = 5;
                            break;
                        default:
                            sortOrder = 0;
                            break;
                    }
                } else {
                    switch (index) {
                        case 0:
                            sortOrder = 1;
                            break;
                        case 1:
                            sortOrder = 2;
                            break;
                        case 2:
                            sortOrder = 3;
                            break;
                        case 3:
                            sortOrder = 4;
                            break;
                        case 4:
                            final Context applicationContext = getContext().getApplicationContext();
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    applicationContext.getContentResolver().update(ApiContract.Episodes.getUpdateRandomEpisodesUri(), null, null, null);

                                    App.getApp().showToast(applicationContext.getResources().getString(R.string.sort_order_shuffeled));
                                }
                            });
                            thread.start();
                            sortOrder = 5;
                            break;
                        case 5:
                            sortOrder = 6;
                            break;
                        case 6:
                            sortOrder = 7;
                            break;
                        case 7:
                            sortOrder = 8;
                            break;
                        default:
                            sortOrder = 0;
                            break;
                    }
                }

                // The order is saved before dismiss because saveSortOrder needs getActivity and
                // getContext while the fragment is still attached.
                saveSortOrder(sortOrder);
                dismiss();
            }
        });

        return builder.build();
    }

    /**
     * First stores the code for a channel URI. Play later, downloads and history each have their
     * own setting, a URI carrying a channel id goes to per-channel preferences, and any other URI
     * goes to the global order. The series step follows, and Settings is saved and the change
     * event posted in every case.
     */
    private void saveSortOrder(final int sortOrder) {

        if (mChannelUri != null) {
            if (DataUtils.isPlayLaterChannel(mChannelUri, getContext())) {
                Settings.getInstance(getActivity()).setSortOrderPlayLater(sortOrder);
            } else if (DataUtils.isDownloadsChannel(mChannelUri)) {
                Settings.getInstance(getActivity()).setSortOrderDownloads(sortOrder);
            } else if (DataUtils.isHistoryChannel(mChannelUri, getContext())) {
                Settings.getInstance(getActivity()).setSortOrderHistory(sortOrder);
            } else if (ApiContract.Channels.getChannelId(mChannelUri) != null) {
                String channelId = ApiContract.Channels.getChannelId(mChannelUri);
                ChannelsEpisodesSortOrderPreferences.saveSortOrder(getContext(), channelId, sortOrder);
            } else {
                Settings.getInstance(getActivity()).setSortOrder(sortOrder);
            }
        }

        if (mSeriesId != null && mIsSubscribed) {
            // This thread saves the preference and then uploads it, so the event posted at the end
            // can reach listeners before the series order is written.
            final Context context = getContext().getApplicationContext();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    SeriesSortOrderPreferences.saveSortOrderOnThread(context, mSeriesId, sortOrder);

                    // upload new sort order to the server
                    SeriesSetting ss = new SeriesSetting();
                    // Settings.getSeriesSortOrder converts the numeric code into the form sent in
                    // the series settings upload.
                    ss.order = Settings.getSeriesSortOrder(sortOrder);
                    PlayerFmApiImpl playerFmApi = new PlayerFmApiImpl(context);
                    playerFmApi.uploadSeriesSettings(mSeriesId, ss);
                }
            };
            thread.start();
        } else if (!mIsSubscribed) {
            // An unsubscribed series keeps its order only in this temporary preference, and
            // onCreateDialog reads it back when it is zero or more.
            PrefUtils.setPrefNotSubscribedSeriesSortOrderTemp(getActivity().getApplicationContext(), sortOrder);
        }

        Settings.getInstance(getActivity()).save();
        // Listeners reload their lists on this event. It is posted even when only a series
        // preference changed.
        EventBus.getDefault().post(new Events.SortOrderChanged());
    }
}
