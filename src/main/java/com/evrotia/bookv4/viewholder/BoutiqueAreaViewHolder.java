/*
 * Row holder for a titled section of books shown in a nested list, where tapping a book opens its
 * detail screen. The constructor finds the views and builds the adapter before any data exists.
 * initData later sets the title and hands the section's books to that adapter. The click handler
 * reads bookInfos, so it sees whatever list initData stored last.
 */
package com.evrotia.bookv4.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ClassifySortAdapter;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;

import java.io.Serializable;
import java.util.List;

import unnamed.BookInfo;
import unnamed.BookSection;
import unnamed.LogUtil;

/**
 * @功能描述: 精品专区
 */
public class BoutiqueAreaViewHolder extends RecyclerView.ViewHolder {

    private Activity activity;
    private View mainView;

    private ImageView iv_title;
    private TextView tv_title;
    private RecyclerView recyclerView;

    private List<BookInfo> bookInfos;
    private ClassifySortAdapter labelAdapter;


    public BoutiqueAreaViewHolder(Activity activity, View mainView) {
        super(mainView);
        this.activity = activity;
        this.mainView = mainView;
        initView();
    }

    private void initView() {

        iv_title = mainView.findViewById(R.id.iv_title);
        tv_title = mainView.findViewById(R.id.tv_title);
        recyclerView = mainView.findViewById(R.id.recycle_view);
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(activity);
        // Logs the layout manager's auto-measure setting for diagnosis.
        LogUtil.log("BoutiqueAreaViewHolder:"+manager.isAutoMeasureEnabled());
        recyclerView.setLayoutManager(manager);
        // bookInfos is still null at this point; the real list arrives through setBooks in
        // initData.
        labelAdapter = new ClassifySortAdapter(activity, bookInfos);
        labelAdapter.setOnItemClickListener(new ClassifySortAdapter.OnSortItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //启动书籍详情Activity
                Intent intent = new Intent();
                intent.setClass(activity, BookDetailActivity.class);
                // The book travels to the detail screen as a Serializable extra under the key
                // bookInfo.
                intent.putExtra("bookInfo", (Serializable) bookInfos.get(position));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });
        recyclerView.setAdapter(labelAdapter);
    }

    public void initData(BookSection section) {

        tv_title.setText(section.title);
        // A null or empty list leaves the previous books in place, while the title is still
        // updated.
        if (section.list != null && section.list.size() > 0) {
            bookInfos = section.list;
            labelAdapter.setBooks(bookInfos);
        }
    }
}
