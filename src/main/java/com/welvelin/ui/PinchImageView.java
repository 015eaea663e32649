/*
 * Feeds every touch to a scale gesture detector. Its callback keeps a running zoom factor in scale
 * and applies each step to a private matrix. On the first step of a zoom it copies the image
 * matrix that the current scale type produced and switches to matrix mode. When the zoom returns
 * to 1 it restores the saved scale type, and the next gesture copies the matrix afresh.
 */
package com.welvelin.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers, around the point between them, from its laid-out
 * size up to MAX_SCALE times it. Back at the laid-out size it returns to its own scale type.
 */
public class PinchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final ScaleGestureDetector scaleDetector;
	private final Matrix matrix = new Matrix();
	private ScaleType layoutScaleType;
	private float scale = 1f;

	/**
	 * Only the constructor taking an AttributeSet is declared, so code can build this view only
	 * with attributes.
	 */
	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (getScaleType() != ScaleType.MATRIX) {
					// Start from the matrix the scale type drew with, so the image does not jump.
					layoutScaleType = getScaleType();
					matrix.set(getImageMatrix());
					scale = 1f;
					setScaleType(ScaleType.MATRIX);
				}
				// Clamped to the range 1 to MAX_SCALE: at scale 3.5, a factor of 1.5 would give
				// 5.25, so it stops at 4 and the matrix is scaled by 4 / 3.5.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
				scale = newScale;
				if (scale == 1f) {
					setScaleType(layoutScaleType);
				} else {
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Always returns true, so this view takes every touch sequence and no click or long-press
		// handling of the superclass runs.
		return true;
	}
}
