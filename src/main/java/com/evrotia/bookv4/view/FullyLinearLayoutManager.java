/*
 * A LinearLayoutManager that reports auto-measure as enabled, so the RecyclerView can size itself
 * to its content inside a ScrollView.
 */
package com.evrotia.bookv4.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 嵌在 ScrollView 里的 RecyclerView 用：按全部条目测量高度
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
