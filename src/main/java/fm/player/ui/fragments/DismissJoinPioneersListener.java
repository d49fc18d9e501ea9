/*
 * Hides the join-pioneers view when clicked and records in the preferences that it was dismissed.
 */
package fm.player.ui.fragments;

import android.view.View;

import fm.player.utils.PrefUtils;

class DismissJoinPioneersListener implements android.view.View.OnClickListener {

	final DiscoverFragment discoverFragment;

	DismissJoinPioneersListener(DiscoverFragment fragment)
    {
        discoverFragment = fragment;
    }

	@Override
	public void onClick(View v) {
		discoverFragment.mJoinPioneers.setVisibility(View.GONE);
		PrefUtils.setDismissJoinPioneers(discoverFragment.getActivity());
	}
}
