/*
 * A GridLayoutManager that reports auto-measure as enabled, so the RecyclerView can size itself to
 * its content inside a ScrollView.
 */
package com.evrotia.bookv4.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 嵌在 ScrollView 里的 RecyclerView 用：按全部条目测量高度的网格
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
