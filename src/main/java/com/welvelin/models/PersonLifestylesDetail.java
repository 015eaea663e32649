/*
 * Holds the lifestyles array and the bio as an Italian and English pair, and returns the bio in
 * the default locale's language.
 */
package com.welvelin.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

public class PersonLifestylesDetail implements Serializable {

	private static final long serialVersionUID = -424414999452585114L;
	
	private Lifestyle[] lifestyles;
	private String bioIt;
	private String bioEn;
	
	/**
	 * Uses bioIt when the language is Italian or bioEn is null or empty; otherwise it uses bioEn.
	 */
	public String getBio(){
		try {
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("IT") || TextUtils.isEmpty(bioEn))
				return bioIt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bioEn;
	}
	
	public void setBioIt(String bio){
		this.bioIt = bio;
	}
	
	public void setBioEn(String bio){
		this.bioEn = bio;
	}
	
	/**
	 * Returns the stored array itself, which is null until setLifestyles is called.
	 */
	public Lifestyle[] getLifestyles(){
		return lifestyles;
	}
	
	public void setLifestyles(Lifestyle[] list){
		this.lifestyles = list;
	}
	
}
