/*
 * Shows a description in a vertical pair of text views, capping it at three lines with a toggle
 * when it runs longer. setDesc first lays the text out with no cap and checks the line count in a
 * posted runnable, because the count is known only after layout. The toggle flips expanded, and
 * showState applies the matching line cap and label.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可折叠的说明文字：超过 3 行时只显示 3 行，点“展开”显示全部，点“收起”恢复
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;

    private final TextView descView;
    private final TextView toggleView;
    private boolean expanded;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        descView = new TextView(context);
        toggleView = new TextView(context);
        toggleView.setVisibility(GONE);
        toggleView.setOnClickListener(this);
        addView(descView);
        addView(toggleView);
    }

    public void setDesc(CharSequence desc) {
        expanded = false;
        // Lifts any earlier cap so the posted check counts the full text, not the three lines of a
        // previous description.
        descView.setMaxLines(Integer.MAX_VALUE);
        descView.setText(desc);
        toggleView.setVisibility(GONE);
        descView.post(new Runnable() {
            @Override
            public void run() {
                // Text of three lines or fewer keeps the toggle hidden and stays uncapped.
                if (descView.getLineCount() > COLLAPSED_LINES) {
                    showState();
                    toggleView.setVisibility(VISIBLE);
                }
            }
        });
    }

    private void showState() {
        descView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        toggleView.setText(expanded ? "收起" : "展开");
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        showState();
    }
}
