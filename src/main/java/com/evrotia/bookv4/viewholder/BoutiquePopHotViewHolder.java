/*
 * Shows a popular-books section as one featured book in a header row, with the rest in a
 * two-column grid. initView builds the grid and its BoutiqueTwoLineAdapter before any data exists.
 * initData then fills the header from the first book and gives the grid a copy of the list without
 * that book. Taps on the header or on a grid cell open BookDetailActivity with the chosen
 * BookInfo.
 */
package com.evrotia.bookv4.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BoutiqueTwoLineAdapter;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.view.FullyGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPaths;
import unnamed.BookInfo;
import unnamed.BookSection;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class BoutiquePopHotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Activity activity;
    private View mainView;
    private BoutiqueTwoLineAdapter sortAdapter;
    /**
     * Section list minus its first book. Grid positions index straight into it, so grid position 0
     * is the section's second book.
     */
    private List<BookInfo> bookInfoList;
    private int width;

    // 热门 title
    private ImageView iv_title;
    private TextView tv_title;

    // 热门第一个推荐
    private ImageView iv_index_hot;
    private TextView tv_index_name;
    private TextView tv_index_type;
    private TextView tv_index_intro;
    private RelativeLayout topLayout;
    private RecyclerView gridView;

    public BoutiquePopHotViewHolder(Activity activity, View headView) {
        super(headView);
        this.activity = activity;
        this.mainView = headView;
        width = AppPaths.getInstance(activity).getScreenWidth();
        initView();
    }

    private void initView() {
        iv_title = (ImageView) mainView.findViewById(R.id.iv_title);
        tv_title = (TextView) mainView.findViewById(R.id.tv_title);
        iv_index_hot = (ImageView) mainView.findViewById(R.id.iv_index_hot);
        tv_index_name = (TextView) mainView.findViewById(R.id.tv_index_name);
        tv_index_type = (TextView) mainView.findViewById(R.id.tv_index_type);
        tv_index_intro = (TextView) mainView.findViewById(R.id.tv_index_intro);
        topLayout = (RelativeLayout) mainView.findViewById(R.id.lo_layout);
        gridView = (RecyclerView) mainView.findViewById(R.id.recycle_view);

        RecyclerView.LayoutManager mLayoutManager = new FullyGridLayoutManager(activity, 2);
        gridView.setLayoutManager(mLayoutManager);
        // The adapter starts with bookInfoList still null; real items arrive later through
        // setItems in initData.
        sortAdapter = new BoutiqueTwoLineAdapter(activity, bookInfoList, 1);
        gridView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(new BoutiqueTwoLineAdapter.BoutiqueTwoLineItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.setClass(activity, BookDetailActivity.class);
                // Reads bookInfoList at tap time, so the grid follows whatever list the latest
                // initData built.
                intent.putExtra("bookInfo", (Serializable) bookInfoList.get(position));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });
    }

    /**
     * Binds a section. On a null or empty list it returns right after setting the title, leaving
     * the header and grid untouched.
     */
    public void initData(BookSection module) {
        final List<BookInfo> list = module.list;
        tv_title.setText(module.title);

        if (list == null || list.size() <= 0) {
            return;
        }

        bookInfoList = new ArrayList<>();
        if (list.size() >= 1) {
            // The cover is a quarter of the screen width at 3:4. Integer division runs before the
            // multiply: 1080 gives 270 by 270 / 3 * 4 = 360, while 1000 gives 250 by 83 * 4 = 332.
            int min = width / 4;
            int max = min / 3 * 4;
            ViewGroup.LayoutParams layoutParams = iv_index_hot.getLayoutParams();
            layoutParams.width = min;
            layoutParams.height = max;
            iv_index_hot.setLayoutParams(layoutParams);
            BookInfo bookInfo = list.get(0);
            tv_index_name.setText(bookInfo.BookName);
            tv_index_intro.setText(bookInfo.allordermoney);
            tv_index_type.setText(bookInfo.Detail);
            Glide.with(activity).load(bookInfo.Webface)
                    .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default))
                    .into(iv_index_hot);

            // The copy is filled and its first entry dropped, so the featured book is not repeated
            // in the grid and module.list itself is left unchanged.
            bookInfoList.addAll(list);
            bookInfoList.remove(0);

            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Uses the captured section list, so the header always opens the featured
                    // first book.
                    intent.putExtra("bookInfo", (Serializable) list.get(0));
                    intent.setClass(activity, BookDetailActivity.class);
                    activity.startActivity(intent);
                }
            });
        }

        sortAdapter.setItems(bookInfoList);
    }

    @Override
    public void onClick(View v) {
    }
}
