/*
 * Each call starts a new thread that runs one blocking Geocoder query for a single result. It
 * always sends exactly one message back, whether the lookup succeeds, finds nothing or throws. The
 * two lookups show failure differently: the address lookup always uses what 1 and signals failure
 * with an empty bundle, while the coordinate lookup signals it with what 0.
 */
package com.welvelin.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Geocoder lookups on a background thread. The result comes back as a Message to the given
 * Handler, so it runs on the handler's thread.
 */
public class GeocodingUtils {

	public static final String TAG = "GeocodingUtils";

	/**
	 * Sends what 1. Its data holds "address" (the address lines joined by ", ") when one is found;
	 * without a result the data is empty, so the reader falls back to its default.
	 */
	public static void getAddressFromCoordinates(final Context context, final double latitude, final double longitude, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				// Any exception, such as an IOException when no geocoding service answers, is
				// logged and still followed by the message, so the handler is never left waiting.
				try {
					Geocoder geocoder = new Geocoder(context, Locale.getDefault());
					List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
					if (addresses != null && !addresses.isEmpty()) {
						Address address = addresses.get(0);
						List<String> lines = new ArrayList<String>();
						// getMaxAddressLineIndex is -1 when the address has no lines, so the loop
						// adds nothing and the locality is stored instead.
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							lines.add(address.getAddressLine(i));
						}
						bundle.putString("address", lines.isEmpty() ? address.getLocality() : TextUtils.join(", ", lines));
					}
				} catch (Exception e) {
					Log.e(TAG, "getAddressFromCoordinates", e);
				}
				Message message = Message.obtain(handler, 1);
				message.setData(bundle);
				message.sendToTarget();
			}
		}.start();
	}

	/**
	 * Sends what 1 with "latitude" and "longitude" when the address is found, otherwise what 0.
	 */
	public static void getCoordinatesFromAddress(final Context context, final String locationAddress, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// Prepared as a failure and switched to what 1 only when a result arrives, so
				// every other path sends what 0 with no data.
				Message message = Message.obtain(handler, 0);
				try {
					Geocoder geocoder = new Geocoder(context, Locale.getDefault());
					List<Address> addresses = geocoder.getFromLocationName(locationAddress, 1);
					if (addresses != null && !addresses.isEmpty()) {
						Bundle bundle = new Bundle();
						bundle.putDouble("latitude", addresses.get(0).getLatitude());
						bundle.putDouble("longitude", addresses.get(0).getLongitude());
						message.what = 1;
						message.setData(bundle);
					}
				} catch (Exception e) {
					Log.e(TAG, "getCoordinatesFromAddress", e);
				}
				message.sendToTarget();
			}
		}.start();
	}
}
