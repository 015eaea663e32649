/*
 * RelativeLayout that sets its height from its width at an 8:5 ratio and lets RelativeLayout
 * measure its children within that forced height.
 */
package com.welvelin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class WideRelativeLayout extends RelativeLayout {

	public WideRelativeLayout(Context context) {
		super(context);
	}

    public WideRelativeLayout(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    public WideRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }	
	
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
        // A width of 800 px gives 800 / 1.6 = 500 px; the cast truncates any fractional part.
        float newHeight = MeasureSpec.getSize(widthMeasureSpec) / (8f/5f);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(newHeight), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
