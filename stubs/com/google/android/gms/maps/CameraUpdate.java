// Stand-in for Google Maps' CameraUpdate (play-services-maps, see model.LatLng for why): the camera
// position a move or an animation of the in-memory map goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	private final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}

	/** The position the camera moves to. */
	public CameraPosition getCameraPosition() {
		// Google Maps' CameraUpdate has no public getter like this.
		return position;
	}
}
