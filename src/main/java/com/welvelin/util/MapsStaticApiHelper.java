package com.welvelin.util;

import android.util.Log;

public class MapsStaticApiHelper {

	/**
	 * Returns "" when either coordinate is exactly 0.0, so points on the equator or prime meridian
	 * get no map.
	 */
	public static String getMapImageUrlFromCoordinates(double latitude, double longitude) {

		String path = "";

		if (latitude != 0.0 && longitude != 0.0) {
			StringBuilder urlString = new StringBuilder();
			// The image is always 600×200 with one red marker at the given point.
			urlString.append("https://maps.googleapis.com/maps/api/staticmap?size=600x200&path=color:0x0000ffff|weight:3");
			
	        urlString.append("&markers=color:red|" + Double.toString(latitude) + "," + Double.toString(longitude));
			
			Log.d("MapsStaticApiHelper", "MapsStaticApiHelper getImageFromCoordinates " + urlString.toString());
			
			path = urlString.toString();
		}
		
		return path;
	}
	
}
