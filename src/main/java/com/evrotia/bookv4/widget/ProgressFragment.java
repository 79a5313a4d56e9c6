/*
 * Gives a fragment two stacked full-size layers, a centered spinner and a content frame, and shows
 * one of them at a time. Callers place their view with setContentView once onCreateView has run,
 * and switch layers with setContentShown, where contentShown tracks the visible layer.
 * onDestroyView drops the view references, so a recreated view starts again on the spinner and its
 * content has to be set again.
 */
package com.evrotia.bookv4.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * 带加载进度的Fragment：内容显示之前显示进度条
 */
public class ProgressFragment extends Fragment {

    private View progressContainer;
    private FrameLayout contentContainer;
    private View contentView;
    private boolean contentShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        FrameLayout.LayoutParams match = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout progress = new FrameLayout(inflater.getContext());
        progress.addView(new ProgressBar(inflater.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressContainer = progress;
        root.addView(progress, match);

        contentContainer = new FrameLayout(inflater.getContext());
        // The content frame is added after the spinner layer and so lies on top; only the
        // visibility settings decide which one is seen.
        root.addView(contentContainer, match);

        contentShown = false;
        progressContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onDestroyView() {
        contentShown = false;
        progressContainer = null;
        contentContainer = null;
        contentView = null;
        super.onDestroyView();
    }

    /**
     * 设置内容视图（在onCreateView之后调用）
     */
    public void setContentView(View view) {
        // The previous content view is removed first, so content is replaced rather than stacked;
        // contentContainer exists only between onCreateView and onDestroyView, so call this only
        // in that span.
        if (contentView != null) {
            contentContainer.removeView(contentView);
        }
        contentView = view;
        contentContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 显示内容（true）或加载进度（false）
     */
    public void setContentShown(boolean shown) {
        // Returns quietly when there is no view or the state is already as asked, e.g.
        // setContentShown(true) twice switches only once.
        if (contentContainer == null || contentShown == shown) {
            return;
        }
        contentShown = shown;
        progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        contentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
