// Stand-in for Android Maps Extensions' GoogleMap (com.androidmapsextensions over play-services-maps).
// Why: the served play-services-maps is AndroidX-based, its map fragment cannot sit in the support-v4
// fragment manager the app uses, and the map needs Google Play services on a device. This map keeps
// markers, the camera position and the listeners in memory and draws no tiles; an info window is a
// view laid over the map's frame.
//
// Hooks for tests (what a user's touch on a real map would do):
//   performMarkerClick(marker)      a tap on a marker (or on a cluster from getDisplayedMarkers())
//   getInfoWindowView().performClick()  a tap on the info window shown
//   performMyLocationButtonClick()  a tap on the my-location button
//   moveCamera(update)              the camera moved, as by a drag (touch the TouchableWrapper around
//                                   the map view first and release it after, as a finger would)
package com.androidmapsextensions;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final FrameLayout view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private int[] padding = new int[4];
	private ClusteringSettings clusteringSettings;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private Marker infoWindowMarker;
	private View infoWindowView;

	GoogleMap(FrameLayout view) {
		this.view = view;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// The flag is only stored. Google Maps' setMyLocationEnabled throws a SecurityException
		// when the app lacks location permission, and this stub never checks for it.
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		// The padding is kept but nothing reads it. In Google Maps, padding moves the camera's
		// centre and the map controls.
		padding = new int[] { left, top, right, bottom };
	}

	public void setClustering(ClusteringSettings settings) {
		clusteringSettings = settings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/** Every marker added and not removed (never a cluster). */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/**
	 * The markers as the map shows them at the current zoom: with clustering set, markers that fall in
	 * one cell of a grid of clusterSize pixels (256 pixels span the world at zoom 0) make one cluster.
	 */
	public List<Marker> getDisplayedMarkers() {
		if (clusteringSettings == null) {
			return getMarkers();
		}
		double worldSize = 256 * Math.pow(2, (int) cameraPosition.zoom);
		double cellSize = clusteringSettings.getClusterSize();
		Map<String, List<Marker>> cells = new LinkedHashMap<String, List<Marker>>();
		for (Marker marker : markers) {
			double x = (marker.getPosition().longitude + 180) / 360 * worldSize;
			double sin = Math.sin(Math.toRadians(marker.getPosition().latitude));
			double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
			String cell = (long) Math.floor(x / cellSize) + ":" + (long) Math.floor(y / cellSize);
			if (!cells.containsKey(cell)) {
				cells.put(cell, new ArrayList<Marker>());
			}
			cells.get(cell).add(marker);
		}
		List<Marker> displayed = new ArrayList<Marker>();
		for (List<Marker> cell : cells.values()) {
			displayed.add(cell.size() == 1 ? cell.get(0) : new Marker(this, cell));
		}
		return displayed;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition position = update.getCameraPosition();
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
		cameraPosition = new CameraPosition(position.target, zoom);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(cameraPosition);
		}
	}

	/** There are no frames to draw, so the animation ends at once, as moveCamera. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** The device's newest known fix while the my-location layer is on, else null. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	/** Test hook: a tap on the marker. Unless the listener consumes it, the camera centres on the marker and its info window opens. */
	public boolean performMarkerClick(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return true;
		}
		animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
		marker.showInfoWindow();
		return false;
	}

	/** Test hook: a tap on the my-location button. Unless the listener consumes it, the camera centres on the device's fix. */
	public boolean performMyLocationButtonClick() {
		if (onMyLocationButtonClickListener != null && onMyLocationButtonClickListener.onMyLocationButtonClick()) {
			return true;
		}
		Location location = getMyLocation();
		if (location != null) {
			animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), cameraPosition.zoom));
		}
		return false;
	}

	/** Test hook: the info window shown over the map (a click on it is a click on the window), or null. */
	public View getInfoWindowView() {
		return infoWindowView;
	}

	Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	void showInfoWindow(final Marker marker) {
		hideInfoWindow();
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				// The contents view is added bare. Google Maps puts the getInfoContents view
				// inside its default window frame, and only getInfoWindow replaces the whole
				// window.
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null && marker.getTitle() != null) {
			TextView title = new TextView(view.getContext());
			title.setText(marker.getTitle());
			window = title;
		}
		// A marker with neither contents nor a title has no info window.
		if (window != null) {
			// The window stays a live view whose click reports the marker. Google Maps renders the
			// info window to an image, so views inside it get no clicks of their own.
			window.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onInfoWindowClickListener != null) {
						onInfoWindowClickListener.onInfoWindowClick(marker);
					}
				}
			});
			view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			infoWindowMarker = marker;
			infoWindowView = window;
		}
	}

	void removeMarker(Marker marker) {
		markers.remove(marker);
		if (infoWindowMarker == marker) {
			hideInfoWindow();
		}
	}

	private void hideInfoWindow() {
		if (infoWindowView != null) {
			view.removeView(infoWindowView);
		}
		infoWindowMarker = null;
		infoWindowView = null;
	}
}
