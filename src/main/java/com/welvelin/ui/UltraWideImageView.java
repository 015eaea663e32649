/*
 * ImageView whose height follows its width at a fixed 7:3 ratio, whatever height the layout asks
 * for.
 */
package com.welvelin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class UltraWideImageView extends ImageView {

	public UltraWideImageView(Context context) {
		super(context);
	}

	public UltraWideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UltraWideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public UltraWideImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		// A width of 700 px gives 700 / (7/3) = 300 px; the int cast truncates, so 701 px also
		// gives 300.
		float newHeight = MeasureSpec.getSize(widthMeasureSpec) / (7f/3f);
		// EXACTLY makes the computed height binding, so wrap_content or match_parent heights from
		// the layout have no effect.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(newHeight), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    @Override
    public void requestLayout() {
        // Passed on, so that new layout parameters, a new image or a change of visibility get
        // their layout pass.
        super.requestLayout();
    }
}
