/*
 * ListView that takes over a touch gesture only while it stays mostly vertical, so horizontal
 * drags remain with other views such as a ViewPager. A GestureDetector built on YScrollDetector
 * updates the shared canScroll flag on each scroll step, and onInterceptTouchEvent resets the flag
 * when the finger lifts, so each gesture is judged afresh.
 */
package com.pelritra.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 防止冲突的ListView，上下滑动时可以左右滑动ViewPager
 */
public class MyFilpperListView extends ListView {

	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;
	/**
	 * True while the current gesture counts as vertical; once cleared it stays false until
	 * ACTION_UP.
	 */
	private boolean canScroll;

	public MyFilpperListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(new YScrollDetector());
		canScroll=true;
	}

	public MyFilpperListView(Context context,
			AttributeSet attrs) {
		  super(context, attrs);
		mGestureDetector = new GestureDetector(new YScrollDetector());
		canScroll=true;
	}
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if (ev.getAction()==MotionEvent.ACTION_UP) {
			canScroll=true;
		}
		
        // Intercepts only when ListView itself would and the detector reports a vertical scroll;
        // because of &&, the detector sees the event only if ListView accepts it.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (canScroll) {
				// A step with |dy| >= |dx| counts as vertical: dx 3, dy 5 keeps the flag true,
				// while dx 6, dy 2 clears it for the rest of the gesture.
				if ((Math.abs(distanceY) >= Math.abs(distanceX)))
					canScroll = true;
				else
					canScroll = false;
			}
			return canScroll;
		}
	}
	public MyFilpperListView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(new YScrollDetector());
		canScroll=true;
	}

}
