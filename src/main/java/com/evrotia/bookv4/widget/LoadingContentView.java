/*
 * Builds in code a vertical, centered column of a ProgressBar above a TextView for loading text;
 * both constructors go through the two-argument one, so views from XML and from code get the same
 * children.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 阅读页章节加载中的遮罩：居中的进度圈和提示文字（tvprogress）
 */
public class LoadingContentView extends LinearLayout {

	public TextView tvprogress;
	private ProgressBar progressBar;

	public LoadingContentView(Context context) {
		this(context, null);
	}

	public LoadingContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Being clickable, the view takes taps itself, so they do not reach views beneath it while
		// it is shown.
		setClickable(true);
		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tvprogress = new TextView(context);
		tvprogress.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A 10 dp gap in pixels: density 3.0 gives 30, and the cast truncates any fraction.
		params.topMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
		addView(tvprogress, params);
	}

	/**
	 * 设置加载提示文字
	 */
	public void SetProgressText(String text) {
		tvprogress.setText(text);
	}
}
