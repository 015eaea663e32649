// Stand-in for Google Play services' GoogleApiClient: the app only uses it to sign the user out of
// Google+ (com.google.android.gms.plus.Plus, which is not served), and a real client cannot take a
// stand-in Api. The client connects at once while the device has a default Google account for this
// app (see Plus.AccountApi.clearDefaultAccount); without one a real client would need the user to
// pick an account, so this one stays disconnected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	private static final String PREFERENCES = "google_play_services_stand_in";
	private static final String KEY_DEFAULT_ACCOUNT_CLEARED = "default_account_cleared";

	public static final class Builder {

		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();
		private final List<Scope> scopes = new ArrayList<Scope>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			scopes.add(scope);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, apis, scopes);
		}
	}

	private final Context context;
	private final List<Api> apis;
	private final List<Scope> scopes;
	private boolean connected;

	private GoogleApiClient(Context context, List<Api> apis, List<Scope> scopes) {
		this.context = context.getApplicationContext();
		this.apis = apis;
		this.scopes = scopes;
	}

	public void connect() {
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
