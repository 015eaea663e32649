/*
 * Holds a person's lifestyle title, image and bilingual description. Only the description is
 * localised; the title is returned as stored.
 */
package com.welvelin.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * One lifestyle of a person, with its description in Italian and English.
 */
public class Lifestyle implements Serializable {

	private static final long serialVersionUID = -6204431826372045519L;

	private String title;
	private String imageUrl;
	private String descriptionIt;
	private String descriptionEn;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Italian when the device language is Italian or the English text is null or empty.
	 */
	public String getDescription() {
		// On an English device with descriptionEn null, descriptionIt is returned, and
		// descriptionIt may itself be null.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("IT") || TextUtils.isEmpty(descriptionEn))
			return descriptionIt;
		return descriptionEn;
	}

	public void setDescriptionIt(String description) {
		this.descriptionIt = description;
	}

	public void setDescriptionEn(String description) {
		this.descriptionEn = description;
	}

}
