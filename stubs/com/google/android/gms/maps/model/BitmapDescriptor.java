// Stand-in for Google Maps' BitmapDescriptor (play-services-maps, see LatLng for why): the image of a
// marker, kept as the drawable resource or the bitmap it was made from. The stand-in draws nothing.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
