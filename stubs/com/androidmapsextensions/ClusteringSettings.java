// Stand-in for Android Maps Extensions' ClusteringSettings: the map stand-in (see GoogleMap) groups
// markers that fall in one grid cell of clusterSize pixels at the current zoom.
package com.androidmapsextensions;

public class ClusteringSettings {

	private double clusterSize = 180.0;

	public ClusteringSettings clusterSize(double clusterSize) {
		this.clusterSize = clusterSize;
		return this;
	}

	public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
		// The stand-in draws nothing, so all markers count as added whatever this says.
		return this;
	}

	public double getClusterSize() {
		return clusterSize;
	}
}
