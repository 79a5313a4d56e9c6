/*
 * Scroll listener that calls onLoadNextPage when the list comes to rest with its last item on
 * screen. It casts the layout manager to LinearLayoutManager, so it works only with that manager
 * or a subclass.
 */
package com.evrotia.bookv4.recycleview;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表停止滚动且最后一条已显示时，调用 onLoadNextPage 加载下一页
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final String TAG = "EndlessRecyclerOnScroll";

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Checking only at idle gives at most one call per fling; an empty list never triggers a
        // load.
        if (newState != RecyclerView.SCROLL_STATE_IDLE || layoutManager.getChildCount() == 0) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // E.g. 20 items with position 19 visible fires the call; stopping at the bottom again
        // fires it again, so the override must handle repeats.
        if (lastVisible >= layoutManager.getItemCount() - 1) {
            onLoadNextPage(recyclerView, lastVisible);
        }
    }

    /**
     * @param view     列表
     * @param position 当前显示的最后一条的位置
     */
    public void onLoadNextPage(View view, int position) {
        Log.d(TAG, "load next page after position " + position);
    }
}
