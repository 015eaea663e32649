/*
 * Holds one activity listing: its location, text kept in Italian and English pairs, guest limits,
 * weekly and monthly availability flags, prices, ratings and the extra fields used by event-style
 * types. The localized getters (name, description, additional price, how, why, when, to know) each
 * choose between their pair on every call, from the device's default locale. Setters store values
 * as given, with no checks. Equality and hash code depend only on id, so two instances with the
 * same id match in sets and maps whatever their other fields hold.
 */
package com.welvelin.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class PersonActivity implements Serializable {

	/**
	 * Fixed so that serialized instances keep reading back after field changes; changing this
	 * value makes earlier serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -4092620019857036395L;
	
	/**
	 * The only field that equals and hashCode look at.
	 */
	private String id;
	private String usernameId;
	private String city;
	private String address;	
	private double lat;
	private double lon;
	
	/**
	 * Each text field from here on comes as an It and En pair: callers set both, and the matching
	 * getter picks one at read time.
	 */
	private String nameIt;
	private String nameEn;
	private String descriptionIt;
	private String descriptionEn;
	private String howIt;
	private String howEn;
	private String whyIt;
	private String whyEn;
	private String whenIt;
	private String whenEn;
	private String toKnowIt;
	private String toKnowEn;
	private double hours;
	private String imageUrl;
	private String categoryImg;
	private String category;	
	private String tags;
	
	/**
	 * Starts as an empty list, but setAdditionalServiceImgs can replace it with null, which is why
	 * addAdditionalServiceImg checks for null.
	 */
	private ArrayList<String> additionalServiceImgs = new ArrayList<String>(); //set of additional service photos
	
	private int minGuests; //minimum guests required for this activity
	private int upTo; //optimal guests required for this activity without extra
	
	/**
	 * Seven slots for the week and twelve for the month, all false by default; there are no
	 * setters, so callers fill them by writing into the arrays returned by the getters.
	 */
	boolean[] availabilityWeek = new boolean[7];
	boolean[] availabilityMonth = new boolean[12];
	
	private String additionalPriceIt;
	private String additionalPriceEn;
	
	private String userProfilePhoto;
	private String nameUser;
	
	private double fromPrice;
	
	/**
	 * Stays null until set; it does not default to UNDEFINED.
	 */
	private ActivityType activityType;
	
	private double socialRate;
	private double informativeRate;
	
	public enum ActivityType {
		UNDEFINED,  
		STANDARD,  
		EVENT, 
		ONE_SHOT
    }
	
	// This date is valid for the event and oneShot experiences
	private String specificDate;
	
	// number of tickets left for the event
	private double ticketsLeft;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
		
	public String getUsernameId() {
		return usernameId;
	}

	public void setUsernameId(String usernameId) {
		this.usernameId = usernameId;
	}

	public String getCity(){
		return this.city;
	}
	
	public void setCity(String city){
		this.city = city;
	}
	
	public String getAddress(){
		return this.address;
	}
	
	public void setAddress(String address){
		this.address = address;
	}	
	
	public double getLat(){
		return this.lat;
	}
	
	public void setLat(double lat){
		this.lat = lat;
	}
	
	public double getLon(){
		return this.lon;
	}
	
	public void setLon(double lon){
		this.lon = lon;
	}
	
	/**
	 * Italian wins when the default language is Italian or nameEn is null or empty; for example,
	 * language "en" with nameEn "" returns nameIt, while language "en" with nameEn "Cooking class"
	 * returns that English text. Any exception in the check is printed and falls through to
	 * nameEn.
	 */
	public String getName(){
		try {
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("IT") || TextUtils.isEmpty(nameEn))
				return nameIt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nameEn;
	}
	
	public void setNameIt(String name){
		nameIt = name;
	}
	
	public void setNameEn(String name){
		nameEn = name;
	}	

	/**
	 * Same choice as getName, applied to the description pair.
	 */
	public String getDescription(){
		try {
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("IT") || TextUtils.isEmpty(descriptionEn))
				return descriptionIt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return descriptionEn;
	}
	
	public void setDescriptionIt(String description){
		descriptionIt = description;
	}
	
	public void setDescriptionEn(String description){
		descriptionEn = description;
	}

	public double getHours(){
		return this.hours;
	}
	
	public void setHours(double hours){
		this.hours = hours;
	}
	
	public String getImageUrl(){
		return this.imageUrl;
	}

	public void setImageUrl(String imageUrl){
		this.imageUrl = imageUrl;
	}
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}	
	
	public String getCategoryImg() {
		return categoryImg;
	}

	public void setCategoryImg(String categoryImg) {
		this.categoryImg = categoryImg;
	}

	public int getUpTo() {
		return upTo;
	}
	
	public void setUpTo(int upTo) {
		this.upTo = upTo;
	}
	
	public int getMinGuests() {
		return minGuests;
	}
	
	public void setMinGuests(int minGuests) {
		this.minGuests = minGuests;
	}
	
	/**
	 * Returns the live array, not a copy, so writes through it change this object's availability.
	 */
	public boolean[] getAvailabilityWeek() {
		return availabilityWeek;
	}
	
	public boolean[] getAvailabilityMonth() {
		return availabilityMonth;
	}
	
	/**
	 * The additional price is free text rather than a number, so it follows the same language rule
	 * as getName.
	 */
	public String getAdditionalPrice() {
		try {
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("IT") || TextUtils.isEmpty(additionalPriceEn))
				return additionalPriceIt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return additionalPriceEn;
	}
	
	public void setAdditionalPriceEn(String additionalPrice) {
		this.additionalPriceEn = additionalPrice;
	}
	
	public void setAdditionalPriceIt(String additionalPrice) {
		this.additionalPriceIt = additionalPrice;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getUserProfilePhoto() {
		return userProfilePhoto;
	}

	public void setUserProfilePhoto(String userProfilePhoto) {
		this.userProfilePhoto = userProfilePhoto;
	}

	public String getNameUser() {
		return nameUser;
	}

	public void setNameUser(String nameUser) {
		this.nameUser = nameUser;
	}	
	
	public double getFromPrice() {
		return fromPrice;
	}

	public void setFromPrice(double fromPrice) {
		this.fromPrice = fromPrice;
	}

	
	/**
	 * Returns the live list, which may be null after setAdditionalServiceImgs(null).
	 */
	public ArrayList<String> getAdditionalServiceImgs() {
		return additionalServiceImgs;
	}

	public void setAdditionalServiceImgs(ArrayList<String> additionalServiceImgs) {
		this.additionalServiceImgs = additionalServiceImgs;
	}
	
	/**
	 * Recreates the list when it is null before adding; duplicates and null entries are kept,
	 * since ArrayList accepts both.
	 */
	public void addAdditionalServiceImg(String additionalServiceImg) {
		if(additionalServiceImgs == null) {
			additionalServiceImgs = new ArrayList<String>();
		}
			additionalServiceImgs.add(additionalServiceImg);
	}

	public ActivityType getActivityType() {
		return this.activityType;
	}

	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	public String getSpecificDate() {
		return this.specificDate;
	}

	/**
	 * Stored as given without parsing, so any date format passes through unchecked.
	 */
	public void setSpecificDate(String specificDate) {
		this.specificDate = specificDate;
		
	}
	
	public double getTicketsLeft() {
		return ticketsLeft;
	}

	public void setTicketsLeft(double ticketsLeft) {
		this.ticketsLeft = ticketsLeft;
	}
	
	public double getInformativeRate() {
		return informativeRate;
	}

	public void setInformativeRate(double informativeRate) {
		this.informativeRate = informativeRate;
	}

	public double getSocialRate() {
		return socialRate;
	}

	public void setSocialRate(double socialRate) {
		this.socialRate = socialRate;
	}
	
	public String getHow(){
		try {
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("IT") || TextUtils.isEmpty(howEn))
				return howIt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return howEn;
	}
	
	public void setHowIt(String howIt){
		this.howIt = howIt;
	}
	
	public String getWhy(){
		try {
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("IT") || TextUtils.isEmpty(whyEn))
				return whyIt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return whyEn;
	}
	
	public void setWhyIt(String whyIt){
		this.whyIt = whyIt;
	}
	
	public String getWhen(){
		try {
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("IT") || TextUtils.isEmpty(whenEn))
				return whenIt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return whenEn;
	}	
	
	public void setWhenIt(String whenIt){
		this.whenIt = whenIt;
	}
	
	public String getToKnow(){
		try {
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("IT") || TextUtils.isEmpty(toKnowEn))
				return toKnowIt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toKnowEn;
	}
	
	public void setToKnowIt(String toKnowIt){
		this.toKnowIt = toKnowIt;
	}		
	
	public void setHowEn(String howEn) {
		this.howEn = howEn;
	}	
	
	public void setWhyEn(String whyEn) {
		this.whyEn = whyEn;
	}
	
	public void setWhenEn(String whenEn) {
		this.whenEn = whenEn;
	}
	
	public void setToKnowEn(String toKnowEn) {
		this.toKnowEn = toKnowEn;
	}
	
    @Override
    public int hashCode() {
        // Built from id alone, matching equals; a null id hashes to 31, because 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        // Comparing classes, not instanceof, means a subclass instance never equals a
        // PersonActivity, even when both have the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }

        PersonActivity other = (PersonActivity) obj;
        // Two instances whose ids are both null count as equal.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        }
        else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

}
