/*
 * GridView that, on SDK_INT 10 or lower, never intercepts touches, so child views receive them,
 * and reports every touch it does get as consumed. On newer platforms both methods return
 * GridView's own result. Each DOWN, MOVE, UP or CANCEL is logged with the result of the matching
 * GridView method.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import unnamed.Logger;

/**
 * SDK_INT <= 10 时不拦截触摸事件，让子控件处理 touchEvent
 *
 */
public class CustomGridView extends GridView {

	private static final String TAG = "CustomGridView";
	
	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context) {
		super(context);
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// super.onInterceptTouchEvent runs inside the log call, so for these four actions
			// GridView's intercept logic still runs on older platforms, where its result is then
			// discarded.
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
			break;
		default:
			break;
		
		}
		if(Build.VERSION.SDK_INT <= 10){
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Unlike the intercept path, super runs once here, and its result is used both for logging
		// and for the return on newer platforms.
		boolean handled = super.onTouchEvent(ev);
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			Logger.debug(TAG,handled+"   onTouchEvent   ACTION_DOWN");
			break;
		case MotionEvent.ACTION_CANCEL:
			Logger.debug(TAG,handled+"   onTouchEvent    ACTION_CANCEL");
			break;
		case MotionEvent.ACTION_UP:
			Logger.debug(TAG,handled+"   onTouchEvent     ACTION_UP");
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.debug(TAG,handled+"   onTouchEvent    ACTION_MOVE");
			break;
		default:
			break;
		
		}
		if(Build.VERSION.SDK_INT <= 10){
			return true;
		}
		return handled;
	}
}
