/*
 * Static helpers that check whether device location is switched on, ask the user through a dialog
 * to open the system location settings, and read the last fix from the best enabled provider.
 * showLocationPopupIfNeeded chains the check and the dialog.
 */
package com.welvelin.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.welvelin.R;

public class LocationUtils {

	@SuppressLint("InlinedApi")
	public static boolean isLocationServiceEnabled(Context context) {
		boolean locationServicesEnabled = true;

		// From API 19 the single LOCATION_MODE setting is read; earlier versions expose only the
		// list of allowed providers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
		    int locationMode = 0;
			try {
			    locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

			} catch (Exception e) {
			    e.printStackTrace();
			}
			// If the read failed, locationMode stays 0, which equals LOCATION_MODE_OFF, so
			// location is reported as off.
			locationServicesEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);

		}else{
		    String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			// Any non-empty provider list counts as enabled.
			locationServicesEnabled = !TextUtils.isEmpty(locationProviders);
		}
		
		return locationServicesEnabled;
	}
	
	public static void showLocationServicesPopup (final Context context) {
        try {			
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setTitle(R.string.enable_location_title);
	        builder.setMessage(R.string.enable_location_message);
	        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int id) {
	                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                context.startActivity(intent);                            
	            }
	        });
	        // A null listener makes No just dismiss the dialog.
	        builder.setNegativeButton(android.R.string.no, null);
	        // Showing a dialog needs a context that can host a window, such as an Activity;
	        // failures are only logged.
	        builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }		
	}
	
	public static void showLocationPopupIfNeeded (Context context) {
		if (!isLocationServiceEnabled(context)) {
			showLocationServicesPopup(context);
		}
	}
	
	public static Location getLastLocation(Context context) {
		Location myLocation = null;
		try {
			Criteria cri = new Criteria();
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// With enabledOnly true and no enabled provider, provider is null and
			// getLastKnownLocation throws; the catch then returns null, as it does when no fix
			// exists.
			String provider = locationManager.getBestProvider(cri, true);
			myLocation = locationManager.getLastKnownLocation(provider);
		} catch ( Exception e) {
			e.printStackTrace();
		}
		return myLocation;
	}
	
}
