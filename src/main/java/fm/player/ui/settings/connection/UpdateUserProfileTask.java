/*
 * Sends a profile update (username, public flag, email and mail digest) off the UI thread and
 * reports the result. onPreExecute shows a progress dialog if the activity is still reachable, and
 * doInBackground calls the API. onPostExecute closes the dialog, maps the result code to a toast
 * and a listener callback, and posts ReloadSettings whatever the result.
 */
package fm.player.ui.settings.connection;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.data.api.PlayerFmApi;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.DialogUtils;
import fm.player.utils.ParallelAsyncTask;

import java.lang.ref.WeakReference;

public class UpdateUserProfileTask extends ParallelAsyncTask<Void, Void, Integer> {

	/**
	 * Result codes from updateUserProfile. Only 0 and 1 get their own handling; 2, 3 and any other
	 * value fall into the generic error branch.
	 */
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_USERNAME_TAKEN = 1;
	public static final int RESPONSE_EMAIL_TAKEN = 2;
	public static final int RESPONSE_USERNAME_EMAIL_TAKEN = 3;

	private PlayerFmApi mApi;
	private Context mContext;
	/**
	 * The activity and listener are held through weak references, so a pending request does not
	 * keep them alive; each is checked for null before use.
	 */
	private WeakReference<Activity> mSettingsBaseActivity;
	private WeakReference<UpdateUserProfileListener> mListener;
	private MaterialDialog mDialog;
	private String mUserName;
	private boolean mProfilePublic;
	private String mEmail;
    boolean mMailDigest;

	public UpdateUserProfileTask(Context context, Activity accountSettingsActivity, String userName, boolean profilePublic, String email, boolean mailDigest, UpdateUserProfileListener listener) {
		// The application context is kept for strings and the API, because it does not depend on
		// the activity's lifetime.
		mContext = context.getApplicationContext();
		mSettingsBaseActivity = new WeakReference<>(accountSettingsActivity);
		mListener = new WeakReference<>(listener);
		mApi = new PlayerFmApiImpl(mContext);
		mUserName = userName;
		mProfilePublic = profilePublic;
		mEmail = email;
        mMailDigest = mailDigest;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return mApi.updateUserProfile(mUserName, mProfilePublic, mEmail, mMailDigest);
	}

	// Interface
	public interface UpdateUserProfileListener {
		void onFinished();
        void onUsernameTaken();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();


		switch (result) {
			case RESPONSE_OK:
				App.getApp().showToast(mContext.getString(R.string.settings_account_profile_update_success));
                if (mListener.get() != null)
                    mListener.get().onFinished();
				break;
            // A taken username gets no toast, and onFinished is not called; only onUsernameTaken
            // tells the listener.
            case RESPONSE_USERNAME_TAKEN:
                if (mListener.get() != null)
                    mListener.get().onUsernameTaken();
                break;
			default:
				App.getApp().showToast(mContext.getString(R.string.common_error));
				if (mListener.get() != null)
					mListener.get().onFinished();
				break;

		}
        EventBus.getDefault().post(new Events.ReloadSettings());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (mSettingsBaseActivity.get() != null)
			mDialog = DialogUtils.showIndeterminateProgressDialog(mSettingsBaseActivity.get(), mContext.getResources().getString(R.string.onboard_profile_updating));
	}
}
