// Stand-in for Google+ sign-in (com.google.android.gms.plus.Plus): Plus is not served any more. Only
// what the app calls: the API and scope a client is built with, and clearing the default account on
// sign-out (see common.api.GoogleApiClient).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {

	public static final Api API = new Api("Plus.API");

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final Account AccountApi = new Account();

	public static final class Account {

		private Account() {
		}

		public void clearDefaultAccount(GoogleApiClient googleApiClient) {
			googleApiClient.clearDefaultAccount();
		}
	}

	private Plus() {
	}
}
