/*
 * Handles a click on the join-pioneers view: records it as dismissed, hides it and opens the
 * community page in a viewing app.
 */
package fm.player.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

class JoinPioneersClickListener implements android.view.View.OnClickListener {

	final DiscoverFragment discoverFragment;

	JoinPioneersClickListener(DiscoverFragment fragment)
    {
        discoverFragment = fragment;
    }
	
	@Override
	public void onClick(View v) {
		PrefUtils.setDismissJoinPioneers(discoverFragment.getActivity());
		discoverFragment.mJoinPioneers.setVisibility(View.GONE);
		// startActivity throws ActivityNotFoundException when no app can handle the view intent.
		// The error is logged, and the view has already been dismissed.
		try
        {
            discoverFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://community.example/beta")));
        }
        catch(ActivityNotFoundException activityNotFoundException)
        {
            Alog.e("DiscoverFragment", "No activity found which can open beta community", activityNotFoundException);
        }
	}

}
