/*
 * Registers in three steps: a guard on the current user and the stored id, a background call to
 * GCM for a new id, and a server call whose success alone stores the id. The id lives in a private
 * preferences file, which getGCMPreferences exposes for other code to read or clear.
 */
package com.welvelin.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.Person;
import com.welvelin.util.AppSettings;

/**
 * Registers the device for the signed-in user's pushes. The registration id is kept in the GCM
 * preferences and taken again when missing. AppSettings.clearAllPreferences clears these
 * preferences on logout.
 */
public class GcmRegistrationHelper {

	private static final String TAG = "GcmRegistrationHelper";

	public static final String PREFS_NAME = "gcm_pref";
	/**
	 * A missing or empty value under this key is what makes register try again.
	 */
	private static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * The project number of the app's GCM project, the sender of its pushes.
	 */
	private static final String SENDER_ID = "000000000000";

	public static SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Does nothing without a signed-in user or when an id is stored.
	 * Otherwise it takes an id from GCM on a background thread, sends it to the server and stores
	 * it once the server took it, so a failed send is tried again at the next start.
	 */
	public static void register(Context context) {
		// The application context outlives the caller, so the background task holds no activity.
		final Context appContext = context.getApplicationContext();
		// The user is read once here and reused in the later server call, even if the signed-in
		// user changes in the meantime.
		final Person currentUser = new AppSettings(appContext).getCurrentUser();
		if (currentUser == null || !TextUtils.isEmpty(getGCMPreferences(appContext).getString(PROPERTY_REG_ID, ""))) {
			return;
		}

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// This is a blocking network call, so it runs in doInBackground. Any failure
					// returns null instead of throwing.
					return GoogleCloudMessaging.getInstance(appContext).register(SENDER_ID);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(final String regId) {
				// A null id is refused by registerForGcm through onConnectionResponseError
				DaoUtil.registerForGcm(currentUser, regId, new DaoUtil.OnConnectionResponseListener<Boolean>() {
					@Override
					public void onConnectionResponseSuccess(Boolean response) {
						storeRegistrationId(appContext, regId);
					}

					@Override
					public void onConnectionResponseError(String errorMessage) {
						Log.d(TAG, "registerForGcm failed");
					}
				});
			}
		}.execute();
	}

	private static void storeRegistrationId(Context context, String regId) {
		// commit writes synchronously, on the main thread here. Once the id is stored, later
		// register calls return at the guard.
		getGCMPreferences(context).edit()
				.putString(PROPERTY_REG_ID, regId)
				.commit();
	}
}
