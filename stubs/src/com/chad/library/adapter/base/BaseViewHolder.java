// Stands in for BRVAH's BaseViewHolder (BaseRecyclerViewAdapterHelper, not on Maven Central), with the ProGuard member
// names the callers use: a(id) = getView, a(id, int) = setBackgroundColor, a(id, boolean) = setVisible.
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    /** getView */
    @SuppressWarnings("unchecked")
    public <T extends View> T a(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /** setBackgroundColor */
    public BaseViewHolder a(int viewId, int color) {
        a(viewId).setBackgroundColor(color);
        return this;
    }

    /** setVisible */
    public BaseViewHolder a(int viewId, boolean visible) {
        a(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }
}
