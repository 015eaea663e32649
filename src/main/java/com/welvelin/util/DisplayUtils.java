/*
 * Two helpers that read the current display metrics from the context's resources.
 */
package com.welvelin.util;

import android.content.Context;

/**
 * Results follow the device's density and, for the height, its current rotation.
 */
public class DisplayUtils {

	/**
	 * Rounded to the nearest pixel, e.g. 32 dp at density 3 gives 96 px.
	 */
	public static int convertDpToPixel(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Height of the display in pixels, in its current orientation.
	 */
	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
