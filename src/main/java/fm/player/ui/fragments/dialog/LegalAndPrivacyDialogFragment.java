/*
 * Shows a list dialog of legal and privacy entries loaded from a string array resource, and opens
 * a document for the tapped entry. The first two positions open web pages in an external viewer
 * through ACTION_VIEW. The third opens a bundled HTML asset in the app's own WebActivity, titled
 * with that array's third entry.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.ui.WebActivity;

public class LegalAndPrivacyDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        LayoutInflater i = getActivity().getLayoutInflater();
        View layout = i.inflate(R.layout.dialog_legal_and_privacy_layout, null);

        // No buttons are set, and tapping an entry opens a page without dismissing the dialog.
        builder.customView(layout, false)
                .title(R.string.settings_about_legal_and_privacy);

        ListView list = (ListView) layout.findViewById(R.id.content);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.settings_about_legal_and_privacy_array, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Positions follow the order of the array resource; any position past 2 does
                // nothing, so a new array entry needs a matching case here.
                switch (position){
                    case 0:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://podcasts.example/legal")));
                        break;
                    case 1:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://podcasts.example/privacy")));
                        break;
                    case 2:
                        // The title is read again from the same array, so it matches the tapped
                        // row's label.
                        WebActivity.startWeb(getActivity(), "file:///android_asset/docs/licences.html", getResources().getStringArray(R.array.settings_about_legal_and_privacy_array)[2]);
                        break;
                }
            }
        });

        return builder.build();
    }
}
