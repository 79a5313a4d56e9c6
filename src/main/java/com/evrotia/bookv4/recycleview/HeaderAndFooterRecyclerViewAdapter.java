/*
 * Wraps an adapter and adds footer views after its items. Positions below the inner item count
 * pass straight through, so inner change notices are forwarded with the same positions. Each
 * footer gets its own view type, Integer.MIN_VALUE plus its index, which onCreateViewHolder uses
 * to tell footers from inner rows.
 */
package com.evrotia.bookv4.recycleview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装一个 RecyclerView.Adapter，在它的条目后面加上 footer View（如“加载更多”）
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The inner adapter's view types must avoid the range from here up to the footer count, or its
     * rows would be built from footer views.
     */
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
    private final List<View> footerViews = new ArrayList<View>();

    @SuppressWarnings("unchecked")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        // Footers follow the inner items, so inner position ranges are valid here unchanged.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves are forwarded as a full refresh.
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    public void addFooterView(View footer) {
        footerViews.add(footer);
        // After the add, the count already includes the new footer, so count - 1 is its position.
        notifyItemInserted(getItemCount() - 1);
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = innerAdapter.getItemCount();
        if (position >= innerCount) {
            // E.g. 10 inner items and position 11 gives MIN_VALUE + 1, the second footer.
            return TYPE_FOOTER_BASE + position - innerCount;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footerViews.size()) {
            // The footer View itself is used as the holder's item view.
            return new RecyclerView.ViewHolder(footerViews.get(viewType - TYPE_FOOTER_BASE)) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footers are bound once when created and are not re-bound.
        if (position < innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }
}
