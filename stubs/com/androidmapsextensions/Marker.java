// Stand-in for Android Maps Extensions' Marker (see GoogleMap for why there is a stand-in): a marker
// added to the in-memory map, or a cluster of such markers made by GoogleMap.getDisplayedMarkers().
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Marker {

	private final GoogleMap map;
	private final LatLng position;
	private final String title;
	private final Object data;
	private final List<Marker> markers;

	Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		// options.icon is never copied, so a marker here has no image, whereas a real marker shows
		// the icon set in its options.
		this.position = options.position;
		this.title = options.title;
		this.data = options.data;
		this.markers = null;
	}

	/** A cluster of the given markers, placed at their average position. */
	Marker(GoogleMap map, List<Marker> markers) {
		double latitude = 0;
		double longitude = 0;
		for (Marker marker : markers) {
			latitude += marker.position.latitude;
			longitude += marker.position.longitude;
		}
		this.map = map;
		this.position = new LatLng(latitude / markers.size(), longitude / markers.size());
		this.title = null;
		this.data = null;
		this.markers = markers;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public Object getData() {
		return data;
	}

	public boolean isCluster() {
		return markers != null;
	}

	/** The markers of a cluster, null for a plain marker. */
	public List<Marker> getMarkers() {
		return markers != null ? new ArrayList<Marker>(markers) : null;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}

	public void remove() {
		map.removeMarker(this);
	}
}
