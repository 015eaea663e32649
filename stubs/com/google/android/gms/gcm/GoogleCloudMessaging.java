// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging): GCM is not
// served any more and needs Google Play services on a device. Registration hands out an id that is
// stable for this app install and these senders; pushes come in as intents whose "message_type"
// extra says their kind, as GCM's did.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	private static final String PREFERENCES = "gcm_stand_in";
	private static final String KEY_INSTALL_ID = "install_id";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// Every call makes a new object, whereas GCM's getInstance hands back one shared instance.
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/** The kind of a received push: its "message_type" extra, a plain message when there is none. */
	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}

	/** The registration id of this app install for the given senders. */
	public String register(String... senderIds) throws IOException {
		// This never fails and never goes online. GCM's register blocks on the network and throws
		// IOException when its service is unavailable.
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String installId = preferences.getString(KEY_INSTALL_ID, null);
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_INSTALL_ID, installId).commit();
		}
		return context.getPackageName() + ":" + TextUtils.join(",", senderIds) + ":" + installId;
	}
}
