/*
 * Turns raw finger and camera events into four callbacks for a subclass. Two flags make each
 * callback fire only when the state changes. The constructor registers a camera listener on the
 * map and a touch listener on the fragment's wrapper. Both feed one delayed runnable on the main
 * thread that settles the map. Every camera change or release restarts that delay and a new touch
 * cancels it, so the map settles only after a quiet spell with no finger down.
 */
package com.welvelin.touchablemap;

import android.app.Activity;
import android.os.Handler;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Follows a map through the user's touches and its camera changes. A finger down gives
 * onMapTouched and lifting it onMapReleased. A touch or a camera change unsettles the map
 * (onMapUnsettled, once). When no finger is down and the camera has not changed for SETTLE_TIME
 * ms, the map is settled (onMapSettled, once).
 */
public abstract class MapStateListener {

	private static final int SETTLE_TIME = 500;

	/**
	 * Bound to the activity's main looper, so the settle runnable and the callbacks it triggers
	 * run on the UI thread.
	 */
	private final Handler handler;
	private boolean mapTouched = false;
	/**
	 * Starts false, so a touch or camera move before the first settle triggers no onMapUnsettled.
	 */
	private boolean mapSettled = false;

	/**
	 * One shared instance, so removeCallbacks can find the pending settle and drop it before
	 * posting again.
	 */
	private final Runnable settleRunnable = new Runnable() {
		@Override
		public void run() {
			settleMap();
		}
	};

	public MapStateListener(GoogleMap map, TouchableSupportMapFragment touchableSupportMapFragment, Activity activity) {
		handler = new Handler(activity.getMainLooper());

		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				unsettleMap();
				// While a finger is down the release starts the wait instead.
				if (!mapTouched) {
					runSettleTimer();
				}
			}
		});

		touchableSupportMapFragment.setTouchListener(new TouchableWrapper.OnTouchListener() {
			@Override
			public void onTouch() {
				touchMap();
				unsettleMap();
			}

			@Override
			public void onRelease() {
				releaseMap();
				runSettleTimer();
			}
		});
	}

	private void runSettleTimer() {
		// Restarts the delay rather than adding a second post: camera changes at 0, 100 and 200 ms
		// settle the map once, at 700 ms.
		handler.removeCallbacks(settleRunnable);
		handler.postDelayed(settleRunnable, SETTLE_TIME);
	}

	private void touchMap() {
		if (!mapTouched) {
			// Drops a settle still pending from an earlier release, so the map cannot settle while
			// a finger is on it.
			handler.removeCallbacks(settleRunnable);
			mapTouched = true;
			onMapTouched();
		}
	}

	private void releaseMap() {
		if (mapTouched) {
			mapTouched = false;
			onMapReleased();
		}
	}

	private void unsettleMap() {
		if (mapSettled) {
			mapSettled = false;
			onMapUnsettled();
		}
	}

	private void settleMap() {
		if (!mapSettled) {
			mapSettled = true;
			onMapSettled();
		}
	}

	public abstract void onMapTouched();

	public abstract void onMapReleased();

	public abstract void onMapUnsettled();

	public abstract void onMapSettled();
}
