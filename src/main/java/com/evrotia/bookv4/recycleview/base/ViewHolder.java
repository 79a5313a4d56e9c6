package com.evrotia.bookv4.recycleview.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * RecyclerView 通用 ViewHolder：按 id 找到条目里的 View 并设置内容
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holder-lifetime cache from view id to View, so findViewById runs once per id even when the
     * holder is rebound.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private final Context context;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A null lookup is stored too, so an id missing from the layout is searched for again
            // on each call.
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong View type fails with ClassCastException at the
        // caller.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // false gives GONE, so the view also gives up its space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView tv = getView(viewId);
        // colorRes is a resource id and is resolved through the holder's context.
        tv.setTextColor(context.getResources().getColor(colorRes));
        return this;
    }

    public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public ViewHolder setProgress(int viewId, int progress, int max) {
        ProgressBar bar = getView(viewId);
        // The max is set first so the progress is not clamped to the old max; e.g. old max 100 and
        // 150 of 200 would otherwise show 100.
        bar.setMax(max);
        bar.setProgress(progress);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    /** 加载网络图片 */
    public ViewHolder setImage(int viewId, String url) {
        ImageView iv = getView(viewId);
        // Glide ties the request to the context and replaces any earlier request on this
        // ImageView, so reused rows do not show a stale image.
        Glide.with(context).load(url).into(iv);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
