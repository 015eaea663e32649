/*
 * Holds a feed event's bilingual texts, image and page links, and its list of activities. getTitle
 * and getDescription each go through isItalian, so the language is chosen again from the current
 * locale on every call.
 */
package com.welvelin.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Feed event with its activities. Texts are kept in Italian and English, and the getters pick one
 * by the device language as HomeFeedLink does.
 */
public class Event implements Serializable {

	private static final long serialVersionUID = 4061739825133542710L;

	private String titleIt;
	private String titleEn;
	private String descriptionIt;
	private String descriptionEn;
	private String imageUrl;
	private String logoUrl;
	private String pageUrl;
	/**
	 * The list starts empty, so getActivities is non-null until setActivities replaces it. The
	 * setter stores the given list itself, not a copy.
	 */
	private ArrayList<PersonActivity> activities = new ArrayList<PersonActivity>();

	public String getTitle() {
		// On an English device with titleEn set to "", isItalian is true and titleIt is returned.
		// On an Italian device titleIt is returned even when titleEn is set.
		return isItalian(titleEn) ? titleIt : titleEn;
	}

	public void setTitleIt(String title) {
		this.titleIt = title;
	}

	public void setTitleEn(String title) {
		this.titleEn = title;
	}

	public String getDescription() {
		return isItalian(descriptionEn) ? descriptionIt : descriptionEn;
	}

	public void setDescriptionIt(String description) {
		this.descriptionIt = description;
	}

	public void setDescriptionEn(String description) {
		this.descriptionEn = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public ArrayList<PersonActivity> getActivities() {
		return activities;
	}

	public void setActivities(ArrayList<PersonActivity> activities) {
		this.activities = activities;
	}

	/**
	 * True when the device language is Italian or the English text is null or empty.
	 */
	private static boolean isItalian(String english) {
		// equalsIgnoreCase matches the locale's language code whatever its case.
		return Locale.getDefault().getLanguage().equalsIgnoreCase("IT") || TextUtils.isEmpty(english);
	}

}
