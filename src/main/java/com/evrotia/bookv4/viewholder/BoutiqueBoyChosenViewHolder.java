/*
 * Row holder for a recommended-books section: a nested list where each row shows a book's name,
 * recommendation text and cover, and tapping a row opens that book's detail screen. initView sets
 * up the layout manager and a CommonAdapter with an inline binder before any data exists. initData
 * then sets the section title and supplies the books. The click handler looks up books in the list
 * last stored by initData.
 */
package com.evrotia.bookv4.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.recycleview.CommonAdapter;
import com.evrotia.bookv4.recycleview.MultiItemTypeAdapter;
import com.evrotia.bookv4.recycleview.base.ViewHolder;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;

import java.io.Serializable;
import java.util.List;

import unnamed.BookInfo;
import unnamed.BookSection;

/**
 * @功能描述: 男频推荐
 */
public class BoutiqueBoyChosenViewHolder extends RecyclerView.ViewHolder {

    private Activity activity;
    private View mainView;

    private ImageView iv_title;
    private TextView tv_title;
    private RecyclerView recyclerView;

    private List<BookInfo> bookInfoList;
    private CommonAdapter<BookInfo> commonAdapter;

    public BoutiqueBoyChosenViewHolder(Activity activity, View mainView) {

        super(mainView);

        this.activity = activity;
        this.mainView = mainView;

        initView();
    }

    private void initView() {

        iv_title = mainView.findViewById(R.id.iv_title);
        tv_title = mainView.findViewById(R.id.tv_title);
        recyclerView= mainView.findViewById(R.id.recycle_view);
        //设置布局管理器
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(activity));
        // The adapter starts with a null list; convert is called for each row with its BookInfo
        // and fills the three views of item_chosen_book_list.
        commonAdapter=new CommonAdapter<BookInfo>(activity, R.layout.item_chosen_book_list,
                bookInfoList) {
            @Override
            protected void convert(ViewHolder holder, BookInfo item, int position) {
                holder.setText(R.id.tv_book, item.BookName);
                holder.setText(R.id.tv_recom, item.recommend);
                holder.setImage(R.id.iv_img, item.Webface);

            }
        };
        recyclerView.setAdapter(commonAdapter);
        //设置点击事件监听
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                //启动书籍详情Activity
                Intent intent=new Intent();
                intent.setClass(activity,BookDetailActivity.class);
                // Uses the holder's current adapter position rather than the position argument, so
                // the lookup follows the row even if items shifted after it was bound.
                intent.putExtra("bookInfo", (Serializable) bookInfoList.get(holder
                        .getAdapterPosition()));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder,
                                           int position) {
                // Returning false leaves long presses unhandled, so no long-click action is taken.
                return false;
            }
        });

    }

    public void initData(BookSection section) {

        tv_title.setText(section.title);
        // Books are replaced only for a non-empty list; otherwise the earlier rows remain and only
        // the title changes.
        if (section.list != null && section.list.size() > 0) {
            bookInfoList = section.list;
            commonAdapter.setData(bookInfoList);
        }
    }
}
