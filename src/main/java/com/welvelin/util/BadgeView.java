/*
 * Styles itself as a white bold label on a red rounded background and adds itself to its target in
 * the constructor, so building one is enough to place it. The target must be a FrameLayout, or the
 * cast throws. show and hide only switch visibility, and callers set the count text themselves.
 */
package com.welvelin.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count drawn over the top right corner of its target, a FrameLayout that holds it (such
 * as the meet action's view). It starts hidden.
 */
public class BadgeView extends TextView {

	@SuppressWarnings("deprecation")
	public BadgeView(Context context, View target) {
		super(context);
		// Horizontal padding only, so a longer count widens the pill while its height follows the
		// text.
		int padding = DisplayUtils.convertDpToPixel(context, 5);
		setPadding(padding, 0, padding, 0);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(DisplayUtils.convertDpToPixel(context, 8));
		// setBackgroundDrawable is deprecated, which the annotation on the constructor silences.
		setBackgroundDrawable(background);
		// GONE rather than INVISIBLE, so a hidden badge takes no space.
		setVisibility(View.GONE);

		((FrameLayout) target).addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
