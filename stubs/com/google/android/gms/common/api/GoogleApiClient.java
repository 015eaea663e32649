// Stand-in for Google Play services' GoogleApiClient: the app only uses it to sign the user out of
// Google+ (com.google.android.gms.plus.Plus, which is not served), and a real client cannot take a
// stand-in Api. The client connects at once while the device has a default Google account for this
// app (see Plus.AccountApi.clearDefaultAccount); without one a real client would need the user to
// pick an account, so this one stays disconnected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;

public class GoogleApiClient {

	private static final String PREFERENCES = "google_play_services_stand_in";
	private static final String KEY_DEFAULT_ACCOUNT_CLEARED = "default_account_cleared";

	public static final class Builder {

		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context);
		}
	}

	private final Context context;
	private boolean connected;

	private GoogleApiClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void connect() {
		// The connection is decided at once. Google's client connects asynchronously and reports
		// through connection callbacks, so isConnected is false right after connect() there.
		connected = !getPreferences().getBoolean(KEY_DEFAULT_ACCOUNT_CLEARED, false);
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** For Plus.AccountApi: forgets the default account, as a sign-out does on the device. */
	public void clearDefaultAccount() {
		if (!connected) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		getPreferences().edit().putBoolean(KEY_DEFAULT_ACCOUNT_CLEARED, true).commit();
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
