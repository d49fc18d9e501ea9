/*
 * Shows a dialog for choosing how series are ordered in a channel, then stores the choice and
 * announces it. onCreateDialog reads the current code through
 * DataUtils.getSeriesSortOrderForChannel, checks the matching row in a stock single-choice list,
 * and maps a clicked row back to a code. saveSortOrder writes the code to the downloads, history,
 * per-channel or subscriptions preference, saves Settings and posts SortOrderSeriesChanged.
 * getTitleForMenu builds the menu label from the same array and mapping.
 */
package fm.player.ui.fragments.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.ChannelsSeriesSortOrderPreferences;
import fm.player.data.common.DataUtils;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import com.squareup.phrase.Phrase;

public class SortOrderSeriesDialogFragment extends DialogFragment {

    // fragment arguments
    private final static String ARG_CHANNEL_URI = "ARG_CHANNEL_URI";

    /**
     * Set only through the URI factory; the no-argument factory leaves it null.
     */
    private Uri mChannelUri;

    public SortOrderSeriesDialogFragment() {
    }

    public static SortOrderSeriesDialogFragment newInstance() {
        return new SortOrderSeriesDialogFragment();
    }

    private static int getSortOrderArrayResource() {
        return R.array.sort_order_series_subscriptions;
    }

    private static int getMenuSortOrderArrayResource() {
        return R.array.sort_order_series_subscriptions;
    }

    /**
     * Codes 1 to 3 map to the same row number, and 0 or any other code maps to row 0. For example,
     * code 2 gives row 2, and clicking row 2 stores 2.
     */
    public static int sortOrderToListPosition(int sortOrder) {
        switch (sortOrder) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Use sort_order_series_subscriptions to return sensible menu names
     */
    public static String getTitleForMenu(Context context, Uri channelUri) {
        // The position logic below matches sortOrderToListPosition, and the array must have at
        // least four entries for position 3.
        int sortOrder = DataUtils.getSeriesSortOrderForChannel(context, channelUri);

        int position;
        switch (sortOrder) {
            case 1:
                position = 1;
                break;
            case 2:
                position = 2;
                break;
            case 3:
                position = 3;
                break;
            default:
                position = 0;
        }

        int sortOrderArrayResource = getMenuSortOrderArrayResource();
        String[] items = context.getResources().getStringArray(sortOrderArrayResource);
        // Fills the order_value placeholder of menu_sort_series with the current label.
        return Phrase.from(context, R.string.menu_sort_series).put("order_value", items[position]).format().toString();
    }

    public static SortOrderSeriesDialogFragment newInstance(Uri channelUri) {
        SortOrderSeriesDialogFragment fragment = new SortOrderSeriesDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHANNEL_URI, channelUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read input arguments
        if (getArguments() != null) {
            mChannelUri = getArguments().getParcelable(ARG_CHANNEL_URI);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // start building dialog
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        // The root is null because MaterialDialog attaches the view itself.
        @SuppressLint("InflateParams")
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sort_order_layout, null);

        // description is shown only if enabled in resources
        View description = customView.findViewById(R.id.sort_order_description);
        int vis = getResources().getBoolean(R.bool.sort_order_dialog_show_description) ? View.VISIBLE : View.GONE;
        description.setVisibility(vis);
        builder.customView(customView, false);
        builder.title(R.string.sort_order_title);

        // get currently set sort order
        int sortOrder = DataUtils.getSeriesSortOrderForChannel(getActivity(), mChannelUri);
        final int currentSortIndex;

        currentSortIndex = sortOrderToListPosition(sortOrder);

        ListView mListView = (ListView) customView.findViewById(android.R.id.list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        int sortOrderResId = getSortOrderArrayResource();
        String[] items = getResources().getStringArray(sortOrderResId);
        // A stock single-choice layout, so setItemChecked below draws the check mark for the
        // current row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, items);
        mListView.setAdapter(adapter);
        mListView.setItemChecked(currentSortIndex, true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 1 to 3 store their own index as the code, and row 0 or any other row stores
                // 0.
                int sortOrder;
                switch (position) {
                    case 1:
                        sortOrder = 1;
                        break;
                    case 2:
                        sortOrder = 2;
                        break;
                    case 3:
                        sortOrder = 3;
                        break;
                    default:
                        sortOrder = 0;
                        break;
                }

                // The order is saved before dismiss so that getActivity and getContext still
                // return the attached host.
                saveSortOrder(sortOrder);
                dismiss();
            }
        });

        return builder.build();
    }

    private void saveSortOrder(int sortOrder) {
        // The downloads check runs first, then history, then the per-channel id, and any other
        // channel falls to the subscriptions order.
        if(DataUtils.isDownloadsChannel(mChannelUri)) {
            Settings.getInstance(getActivity()).setSortOrderSeriesDownloads(sortOrder);
        }  else if(DataUtils.isHistoryChannel(mChannelUri, getContext())) {
            Settings.getInstance(getActivity()).setSortOrderSeriesHistory(sortOrder);
        } else if (ApiContract.Channels.getChannelId(mChannelUri) != null) {
            String channelId = ApiContract.Channels.getChannelId(mChannelUri);
            ChannelsSeriesSortOrderPreferences.saveSortOrder(getContext(), channelId, sortOrder);
        } else {
            Settings.getInstance(getActivity()).setSortOrderSeriesSubscriptions(sortOrder);
        }

        // Settings are saved in every case, even when only per-channel preferences changed, and
        // then listeners are told to reorder.
        Settings.getInstance(getActivity()).save();
        EventBus.getDefault().post(new Events.SortOrderSeriesChanged());
    }
}
