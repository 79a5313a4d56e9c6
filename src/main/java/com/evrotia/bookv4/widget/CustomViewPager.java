/*
 * ViewPager with a separate touch path for SDK_INT 10 or lower. There, dispatchTouchEvent stops
 * the parent from intercepting, and onInterceptTouchEvent claims a gesture only after a horizontal
 * move beyond move_distance. onTouchEvent then consumes every event. On newer platforms all three
 * methods defer to ViewPager. The x field carries the DOWN position from one intercept call to the
 * later MOVE calls.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import unnamed.Logger;

public class CustomViewPager extends ViewPager {

	private float x;
	private static final String TAG = "CustomViewPager";
	/**
	 * Horizontal slop in pixels, read from the application's dp_16 dimension resource.
	 */
	private final float move_distance;
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		 move_distance =ReaderApplication.getInstance().getResources()
				.getDimension(R.dimen.dp_16);
	}

	public CustomViewPager(Context context) {
		super(context);
		 move_distance =ReaderApplication.getInstance().getResources()
				.getDimension(R.dimen.dp_16);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(Build.VERSION.SDK_INT <= 10){
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			Logger.debug(TAG,super.onTouchEvent(ev)+"   onTouchEvent   ACTION_DOWN");
			break;
		case MotionEvent.ACTION_CANCEL:
			Logger.debug(TAG,super.onTouchEvent(ev)+"   onTouchEvent     ACTION_CANCEL");
			break;
		case MotionEvent.ACTION_UP:
			Logger.debug(TAG,super.onTouchEvent(ev)+"   onTouchEvent    ACTION_UP");
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.debug(TAG,super.onTouchEvent(ev)+"   onTouchEvent   ACTION_MOVE");
			break;
		default:
			break;
		
		}
		// On old platforms ViewPager's own onTouchEvent runs only inside the log calls for the
		// four listed actions; any other action is consumed without reaching it.
		return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(Build.VERSION.SDK_INT <= 10){
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(Build.VERSION.SDK_INT <= 10){
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			Logger.debug(TAG,super.onInterceptTouchEvent(ev)+"   onInterceptTouchEvent   ACTION_DOWN");
			break;
		case MotionEvent.ACTION_CANCEL:
			Logger.debug(TAG,super.onInterceptTouchEvent(ev)+"   onInterceptTouchEvent    ACTION_CANCEL");
			break;
		case MotionEvent.ACTION_UP:
			Logger.debug(TAG,super.onInterceptTouchEvent(ev)+"   onInterceptTouchEvent     ACTION_UP");
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.debug(TAG,super.onInterceptTouchEvent(ev)+"   onInterceptTouchEvent    ACTION_MOVE");
			// Example: if move_distance is 32 px, a DOWN at x=100 followed by a MOVE to x=140
			// gives 40 > 32 and intercepts; a MOVE to x=120 does not.
			if(Math.abs(ev.getX() - x) > move_distance){
				return true;
			}
			break;
		default:
			break;
		
		}
		return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	
}
