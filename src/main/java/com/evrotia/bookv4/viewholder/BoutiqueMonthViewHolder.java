/*
 * Shows the monthly-subscription section as a vertical list of areas with a "more" link below it.
 * initView attaches an adapter that starts without data and sets up two navigations. Tapping a row
 * opens MonthDetailActivity for that row, and the more link opens MonthAreaActivity. initData
 * supplies the section title and the list, and the row handler reads the same list field, so the
 * rows on screen and their click targets come from one list.
 */
package com.evrotia.bookv4.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BoutiqueTwoLineAdapter;
import com.evrotia.bookv4.ui.MonthAreaActivity;
import com.evrotia.bookv4.ui.MonthDetailActivity;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;

import java.util.List;

import unnamed.BookInfo;
import unnamed.BookSection;
import unnamed.MonthArea;

/**
 * 包月专区
 */
public class BoutiqueMonthViewHolder extends RecyclerView.ViewHolder {

    private Activity activity;
    private View mainContent;

    private ImageView iv_title;
    private TextView tv_title, moreTv;
    private RecyclerView gridView;

    /**
     * Null until initData receives a non-empty list; the row click handler indexes into it.
     */
    private List<BookInfo> bookInfoList;
    private BoutiqueTwoLineAdapter sortAdapter;

    public BoutiqueMonthViewHolder(Activity activity, View mainContent) {
        super(mainContent);
        this.activity = activity;
        this.mainContent = mainContent;
        initView();
    }

    private void initView() {
        iv_title = (ImageView) mainContent.findViewById(R.id.tv_index_free);
        tv_title = (TextView) mainContent.findViewById(R.id.tv_hot_title);
        moreTv = (TextView) mainContent.findViewById(R.id.boy_hot_more);
        gridView = (RecyclerView) mainContent
                .findViewById(R.id.recycle_view);
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(activity);
        gridView.setLayoutManager(layoutManager);
        // The adapter is built before any list exists; rows arrive later through setItems in
        // initData.
        sortAdapter = new BoutiqueTwoLineAdapter(activity, bookInfoList, 0);
        gridView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(new BoutiqueTwoLineAdapter.BoutiqueTwoLineItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The row's BookId is reused as the area id. For example, BookId 12 becomes
                // area_id "12", which is sent as the "data" extra.
                int id = bookInfoList.get(position).BookId;
                MonthArea mArea = new MonthArea();
                mArea.area_id = String.valueOf(id);
                Intent intent = new Intent(activity,
                        MonthDetailActivity.class);
                intent.putExtra("data", mArea);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
            }
        });

        moreTv.setText(activity.getString(R.string.tv_more_month));
        moreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        MonthAreaActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
            }
        });
    }

    public void initData(BookSection bookSection){
        tv_title.setText(bookSection.title);
        // The title is always updated. A null or empty list leaves both the field and the adapter
        // holding their previous items.
        if (bookSection.list != null && bookSection.list.size()>0) {
            bookInfoList = bookSection.list;
            sortAdapter.setItems(bookInfoList);
        }
    }
}
