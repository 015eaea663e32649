/*
 * Holds one user's profile, as a guest or a local friend, in plain fields that are read and set
 * one by one. The two lists and the three weekday arrays start empty rather than null, so callers
 * can add to them at once. getNameSurname, getLifestylesString and getLanguagesString turn the
 * stored parts into display text. Identity rests on id alone: equals and hashCode read only id, so
 * two objects with the same id count as one person in sets and maps, however their other fields
 * differ.
 */
package com.welvelin.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable user: a guest or a local friend. Stored by AppSettings as Gson JSON. Two instances
 * are equal exactly when their ids match.
 */
public class Person implements Serializable {

	/**
	 * Gson skips static fields, so this value matters only to Java serialization, where it must
	 * stay the same for stored objects to read back.
	 */
	private static final long serialVersionUID = 3526398210496137208L;

	public enum Type {
		GUEST, LOCAL_FRIEND, UNDEFINED
	}

	private String id;
	private String usernameGMR;
	private String email;
	private String name;
	private String surname;
	private String location;
	private String imageUrl;
	private double lat;
	private double lon;
	private boolean online;
	private double rating;
	/**
	 * The getters return these live lists, so a change made through them changes this person.
	 */
	private ArrayList<String> lifestyles = new ArrayList<String>();
	private ArrayList<String> languages = new ArrayList<String>();
	private double price;
	private String currency;
	private int age;
	private String badgeUrl;
	private String badgeName;
	/**
	 * Null until set; isLocalFriend then answers false, as it does for GUEST and UNDEFINED.
	 */
	private Type personType;

	/**
	 * One flag per weekday; there is no setter, callers fill the returned arrays.
	 */
	private boolean[] availabilityMorning = new boolean[7];
	private boolean[] availabilityAfternoon = new boolean[7];
	private boolean[] availabilityEvening = new boolean[7];

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsernameGMR() {
		return usernameGMR;
	}

	public void setUsernameGMR(String usernameGMR) {
		this.usernameGMR = usernameGMR;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	/**
	 * Name and surname separated by a space; a missing part is left out.
	 */
	public String getNameSurname() {
		// Examples: name "X" with surname null gives "X"; both null gives "" rather than null;
		// name "" with surname "Y" gives "Y"; both set gives "X Y".
		if (TextUtils.isEmpty(surname))
			return name == null ? "" : name;
		if (TextUtils.isEmpty(name))
			return surname;
		return name + " " + surname;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public ArrayList<String> getLifestyles() {
		return lifestyles;
	}

	public void addLifestyle(String lifestyle) {
		lifestyles.add(lifestyle);
	}

	/**
	 * The lifestyles joined by ", ".
	 */
	public String getLifestylesString() {
		// An empty list gives an empty string.
		return TextUtils.join(", ", lifestyles);
	}

	public ArrayList<String> getLanguages() {
		return languages;
	}

	public void addLanguage(String language) {
		languages.add(language);
	}

	/**
	 * The language codes joined by one space, e.g. "ITA ENG".
	 */
	public String getLanguagesString() {
		return TextUtils.join(" ", languages);
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBadgeUrl() {
		return badgeUrl;
	}

	public void setBadgeUrl(String badgeUrl) {
		this.badgeUrl = badgeUrl;
	}

	public String getBadgeName() {
		return badgeName;
	}

	public void setBadgeName(String badgeName) {
		this.badgeName = badgeName;
	}

	public Type getPersonType() {
		return personType;
	}

	public void setPersonType(Type personType) {
		this.personType = personType;
	}

	public boolean isLocalFriend() {
		return personType == Type.LOCAL_FRIEND;
	}

	public boolean[] getAvailabilityMorning() {
		return availabilityMorning;
	}

	public boolean[] getAvailabilityAfternoon() {
		return availabilityAfternoon;
	}

	public boolean[] getAvailabilityEvening() {
		return availabilityEvening;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 31, which agrees with equals treating two null ids as equal.
		return 31 + ((id == null) ? 0 : id.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass rather than instanceof, so an instance of a subclass never equals a plain
		// Person.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Person other = (Person) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

}
