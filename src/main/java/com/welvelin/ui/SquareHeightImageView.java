/*
 * Lets the superclass measure, then replaces the width with the measured height, so the width spec
 * is ignored: a view measured 120 px wide and 48 px tall ends up 48 by 48.
 */
package com.welvelin.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView as wide as it is tall: the width follows the measured height.
 */
public class SquareHeightImageView extends ImageView {

	public SquareHeightImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
	}
}
