/*
 * Pairs two resource ids fixed at construction; with no setters, an item never changes after it is
 * built.
 */
package com.welvelin.models;

/**
 * One row of the slide menu: an icon and a title resource.
 */
public class SlideMenuItem {

	private int iconResId;
	private int titleResId;

	public SlideMenuItem(int iconResId, int titleResId) {
		this.iconResId = iconResId;
		this.titleResId = titleResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getTitleResId() {
		return titleResId;
	}

}
