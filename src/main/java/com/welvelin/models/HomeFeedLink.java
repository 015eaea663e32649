/*
 * Serializable home-feed item holding Italian and English titles and descriptions plus image and
 * page URLs; the getters pick the language on each read from the device's current default locale.
 */
package com.welvelin.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

public class HomeFeedLink implements Serializable{

	private static final long serialVersionUID = -2411627693454775549L;

	private String titleIt;
	private String titleEn;
	private String descriptionIt;
	private String descriptionEn;
	private String imageUrl;
	private String pageUrl;
	/**
	 * Returns titleIt when the device language is Italian or titleEn is null or empty, otherwise
	 * titleEn; for example a French device with an empty titleEn still gets titleIt.
	 */
	public String getTitle() {
		try{
			String language = Locale.getDefault().getLanguage();
			if(language.equalsIgnoreCase("IT") || TextUtils.isEmpty(titleEn))
				return titleIt;
		}catch(Exception e){
			e.printStackTrace();
		}
		return titleEn;
	}
	public void setTitleIt(String title) {
		this.titleIt = title;
	}
	public void setTitleEn(String title) {
		this.titleEn = title;
	}
	
	/**
	 * Same choice as getTitle, applied to the description pair.
	 */
	public String getDescription() {
		try{
			String language = Locale.getDefault().getLanguage();
			if(language.equalsIgnoreCase("IT") || TextUtils.isEmpty(descriptionEn))
				return descriptionIt;
		}catch(Exception e){
			e.printStackTrace();
		}
		return descriptionEn;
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
	public String getPageUrl() {
		return pageUrl;
	}
	public void setPageUrl(String linkUrl) {
		this.pageUrl = linkUrl;
	}
}
