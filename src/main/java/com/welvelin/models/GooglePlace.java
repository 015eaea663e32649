/*
 * toString returns the stored name, which is null until setName runs.
 */
package com.welvelin.models;

/**
 * One Places autocomplete prediction. toString gives the name, which list adapters show.
 */
public class GooglePlace {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}
