// Stand-in for Google Maps' UiSettings (play-services-maps, see model.LatLng for why): the map's
// gesture and control switches, kept in memory; the stand-in draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {

	/**
	 * Nothing reads these flags, and there are no getters, unlike the is...Enabled methods of
	 * Google Maps' UiSettings.
	 */
	private boolean zoomControlsEnabled = true;
	private boolean zoomGesturesEnabled = true;
	private boolean compassEnabled = true;
	private boolean rotateGesturesEnabled = true;
	private boolean tiltGesturesEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}
}
