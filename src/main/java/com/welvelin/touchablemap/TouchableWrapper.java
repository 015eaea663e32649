package com.welvelin.touchablemap;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame that reports touch down and touch up events of its children to a listener.
 */
public class TouchableWrapper extends FrameLayout {
	private OnTouchListener onTouchListener;

    public TouchableWrapper(Context context) {
    	super(context);
    }

    public void setTouchListener(OnTouchListener listener) {
    	onTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// getAction() keeps the pointer index bits, so secondary-finger events never match.
    	// Callbacks fire only for the first finger down and the last finger up.
    	switch (ev.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	    		if (onTouchListener != null) onTouchListener.onTouch();
	    	break;
	    	// A cancel ends the gesture as well, when a parent takes it over after the touch down.
	    	case MotionEvent.ACTION_UP:
	    	case MotionEvent.ACTION_CANCEL:
		    	if(onTouchListener != null) onTouchListener.onRelease();
		    break;
    	}
    	// The event is always passed on. The listener only observes it and cannot stop it from
    	// reaching the children.
    	return super.dispatchTouchEvent(ev);
    }

    public interface OnTouchListener {
    	void onTouch();
    	void onRelease();
    }
}
