/*
 * Holds a city as returned by DaoUtil.searchCities, with getters and setters and no logic. It is
 * Serializable, so a City can travel in a Bundle or an Intent extra. Fields that are never set
 * keep Java defaults: null strings, zero numbers and false flags.
 */
package com.welvelin.models;

import java.io.Serializable;

/**
 * Serializable city with its counts of local friends and activities.
 */
public class City implements Serializable {

	/**
	 * Fixed serialization id. A stream written with a different value fails to deserialize, so
	 * keep this value when adding fields.
	 */
	private static final long serialVersionUID = -2931503542785174462L;

	private String id;
	/**
	 * DiscoveryMoreFragment uses the name as the search term when the city is tapped.
	 */
	private String name;
	private int numLocalFriends;
	private int numActivities;
	private String imageUrl;
	/**
	 * Both coordinates are 0 when never set.
	 */
	private double lat;
	private double lon;
	private String country;
	private String description;
	private String keywords;
	private String seoUrl;
	private int zoom;
	private int km;
	/**
	 * Both flags start false, so a city reads as inactive until setActive(true) is called.
	 */
	private boolean macroarea;
	private boolean active;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumLocalFriends() {
		return numLocalFriends;
	}

	public void setNumLocalFriends(int numLocalFriends) {
		this.numLocalFriends = numLocalFriends;
	}

	public int getNumActivities() {
		return numActivities;
	}

	public void setNumActivities(int numActivities) {
		this.numActivities = numActivities;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getSeoUrl() {
		return seoUrl;
	}

	public void setSeoUrl(String seoUrl) {
		this.seoUrl = seoUrl;
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public int getKm() {
		return km;
	}

	public void setKm(int km) {
		this.km = km;
	}

	public boolean isMacroarea() {
		return macroarea;
	}

	public void setMacroarea(boolean macroarea) {
		this.macroarea = macroarea;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
