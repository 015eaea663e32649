/*
 * Receives Google Cloud Messaging intents passed on by the wakeful broadcast receiver, logs
 * send-error and deleted-message events, and turns data messages into system notifications.
 * onHandleIntent picks the message type, handleNotification maps the payload's "type" field to a
 * message text, and showNotification builds and posts the notification. showNotification may fetch
 * a large icon synchronously over the network, which runs on the IntentService worker thread. Chat
 * messages also rebroadcast the payload under REFRESH_CHAT_ACTION, limited to this app's package.
 * The notification manager and AQuery instance are created lazily and kept for later intents, and
 * the wake lock is released once the intent is handled.
 */
package com.welvelin.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welvelin.R;

import java.util.Locale;

public class GcmIntentService extends IntentService {

	private static final String TAG = "GcmIntentService";

	/**
	 * Created on first use in showNotification and reused for later messages.
	 */
	private NotificationManager mNotificationManager;
	private AQuery aq;
	/**
	 * The ordinal of each constant is used as the notification id, so adding or reordering
	 * constants changes which id each kind of push posts under.
	 */
	public enum NotificationType{
		UNDEFINED, GENERIC, CHAT, BOOK, CONFIRM, REFUSED, REVIEW_RECEIVED, REVIEW_INVITED, PRE_EXP;
	}
	
	/**
	 * Sent only to receivers inside this app's own package; see broadcastRefreshChatIntent.
	 */
	public static final String REFRESH_CHAT_ACTION = "com.welvelin.gcm.REFRESH_CHAT_ACTION";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; any message type not
			 * handled here is ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				Log.i(TAG, "Send error: " + extras.toString());
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				Log.i(TAG, "Deleted messages on server: " + extras.toString());
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Only plain data messages reach handleNotification; send errors and deletions are
				// only logged.
				Log.i(TAG, "Received: " + extras.toString());
				handleNotification(extras);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	/**
	 * Any exception thrown while reading extras or building the notification is printed and
	 * dropped, so a bad payload never reaches onHandleIntent's release of the wake lock as an
	 * error. The sender name defaults to an empty string, so the formatted messages still build
	 * when it is absent.
	 */
	private void handleNotification(Bundle extras){
		try{
			// The "type" value is upper-cased, whatever the device's language, and matched to an
			// enum name. An unknown value throws IllegalArgumentException, which the catch below
			// swallows, so nothing is shown. A missing value becomes UNDEFINED, which no case handles.
			NotificationType type = NotificationType.valueOf(extras.getString("type", "UNDEFINED").toUpperCase(Locale.ROOT));
			String imageUrl = extras.getString("img_file");
			// Parsed later into the ACTION_VIEW intent opened when the notification is tapped.
			String actionUrl = extras.getString("action_url", "welvelin://"); 
			// Falls back to the app name when the payload has no title.
			String title = extras.getString("title", getString(R.string.app_name));
			String senderName = extras.getString("sender_name", "");
			String msg;
			switch(type){
			case CHAT:
				msg = getString(R.string.push_message_chat, senderName);
				showNotification(type, imageUrl, title, msg, actionUrl);
				// This app's receivers of REFRESH_CHAT_ACTION get the whole push payload, not just
				// the chat fields.
				broadcastRefreshChatIntent(extras);
				break;
				
			case BOOK:
				msg = getString(R.string.push_message_book, senderName);
				showNotification(type, imageUrl, title, msg, actionUrl);
				break;
			
			case CONFIRM:
				msg = getString(R.string.push_message_confirm, senderName);
				showNotification(type, imageUrl, title, msg, actionUrl);
				break;
				
			case REFUSED:
				msg = getString(R.string.push_message_refused, senderName);
				showNotification(type, imageUrl, title, msg, actionUrl);
				break;
				
			case REVIEW_RECEIVED:
				msg = getString(R.string.push_message_review_received, senderName);
				showNotification(type, imageUrl, title, msg, actionUrl);
				break;
				
			case REVIEW_INVITED:
				msg = getString(R.string.push_message_review_invited, senderName);
				showNotification(type, imageUrl, title, msg, actionUrl);
				break;
			
			case PRE_EXP:
				msg = getString(R.string.push_message_pre_exp, senderName);
				showNotification(type, imageUrl, title, msg, actionUrl);
				break;

			case GENERIC:
				// GENERIC is the only case whose text comes from the payload instead of a string
				// resource; an absent "message" gives an empty body.
				msg = extras.getString("message", "");
				showNotification(type, imageUrl, title, msg, actionUrl);
				break;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The icon download blocks until it finishes, which is allowed here because onHandleIntent
	 * runs off the main thread.
	 */
	private void showNotification(NotificationType type, String imageUrl, String title, String msg, String actionUrl){
		if (mNotificationManager == null)
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (aq == null)
			aq = new AQuery(this);
		
		Bitmap bitmapIcon=null;
		try{
			// A null or empty URL skips the download entirely.
			if(!TextUtils.isEmpty(imageUrl) ){
				AjaxCallback<Bitmap> callback = new AjaxCallback<Bitmap>();
				callback.url(imageUrl).type(Bitmap.class);
				aq.sync(callback);
				bitmapIcon = callback.getResult();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Covers both a skipped download and one that produced no bitmap.
		if(bitmapIcon==null)
			bitmapIcon =  BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		
		// Request code 0 and flags 0 let the platform reuse an existing PendingIntent when the
		// view intent, including its data URI, is equal; a different action URL gives a different
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setTicker(msg)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_action_logo)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_ALL)
				.setLargeIcon(bitmapIcon).setContentText(msg);

		// Using the type's ordinal as the id means a second push of the same type replaces the
		// first: two CHAT pushes both post under CHAT's ordinal, 2, so only the latest stays
		// visible.
		mNotificationManager.notify(type.ordinal(), mBuilder.build());
		
	}

	/**
	 * The payload is copied as-is into the broadcast; nothing is sent when extras is null.
	 */
	private void broadcastRefreshChatIntent(Bundle extras) {
		if (extras != null) {
			Log.d(TAG, "broadcastRefreshChatIntent");
			Intent i = new Intent(REFRESH_CHAT_ACTION);
			i.setPackage(getPackageName());
			i.putExtras(extras);
			sendBroadcast(i);
		}
	}

}
