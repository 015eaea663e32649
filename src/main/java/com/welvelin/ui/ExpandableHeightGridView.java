/*
 * Changes only measurement: when expanded, the grid is told it may take any height, so it sizes
 * itself to all its rows instead of to the space it was given.
 */
package com.welvelin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that, once expanded, measures to the full height of its rows, so it can sit inside a
 * ScrollView without scrolling by itself.
 */
public class ExpandableHeightGridView extends GridView {

	private boolean expanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		// Asks for a new measure, so the change shows without waiting for another layout.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measure spec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2, which is
		// 2^30 - 1, is the largest size that fits without spilling into the mode.
		if (expanded) {
			// AT_MOST with the largest size a spec can carry makes the grid measure all its rows.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
