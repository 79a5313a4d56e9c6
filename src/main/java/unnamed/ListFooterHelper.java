/*
 * Adds a loading footer to a RecyclerView wrapped in HeaderAndFooterRecyclerViewAdapter once the
 * list holds at least one page of items, then scrolls to that footer.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.recycleview.HeaderAndFooterRecyclerViewAdapter;

/**
 * 列表底部“加载更多”footer
 */
public class ListFooterHelper {

    /**
     * 列表已有至少一页（pageSize 条）时，把 footerView 加到列表末尾并滚动到它
     */
    public static void showLoadingFooter(Activity activity, RecyclerView recyclerView, int pageSize, View footerView) {
        // Returns quietly when the activity is gone or the adapter is not the header/footer
        // wrapper, because the cast below needs that type.
        if (activity == null || activity.isFinishing() || !(recyclerView.getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter)) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter();
        // Counts only the inner adapter's items, so headers and footers are left out; with
        // pageSize 20 and 15 items no footer is added.
        if (adapter.getInnerAdapter().getItemCount() < pageSize) {
            return;
        }
        // Adds the footer only if none is present, so repeated calls never stack footers.
        if (adapter.getFooterViewsCount() == 0) {
            adapter.addFooterView(footerView);
        }
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }
}
