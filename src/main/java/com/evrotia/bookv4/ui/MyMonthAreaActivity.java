/*
 * Lists the monthly packages the user owns. onCreate starts FeaturedBookListTask, and its message
 * 305 hides the progress bar and hands the list to showAreas. showAreas rebuilds the rows by hand
 * inside a LinearLayout rather than through an adapter. Each row shows the package card and the
 * number of books in it, and a tap opens MonthDetailActivity with that package.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import java.util.List;

import unnamed.Analytics;
import unnamed.AreaBooks;
import unnamed.BookCardHolder;
import unnamed.FeaturedBookListTask;

/**
 * 我的包月：已购买的包月及其书籍数，点击进入包月详情
 */
public class MyMonthAreaActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout listLayout;
    private TextView emptyView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_month_area);

        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.my_month_area);
        progressBar = titleBar.getRightBar();

        listLayout = (LinearLayout) findViewById(R.id.my_month_list);
        emptyView = (TextView) findViewById(R.id.empty_view);

        progressBar.setVisibility(View.VISIBLE);
        new FeaturedBookListTask(this, handler).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Other message codes are ignored and leave the progress bar showing.
            if (msg.what == 305) {
                progressBar.setVisibility(View.GONE);
                showAreas((List<AreaBooks>) msg.obj);
            }
            return false;
        }
    });

    private void showAreas(List<AreaBooks> areas) {
        // Old rows are removed first so that a second result replaces the list rather than
        // appending to it.
        listLayout.removeAllViews();
        // Null and empty both show the empty view and add no rows.
        if (areas == null || areas.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        // Declared final so that each row's click listener keeps its own package.
        for (final AreaBooks areaBooks : areas) {
            // Inflated with the list as parent but not attached, so the row's layout params apply;
            // addView below attaches it.
            View view = LayoutInflater.from(this).inflate(R.layout.item_my_month, listLayout, false);
            new BookCardHolder(this, view).bind(areaBooks.area);
            TextView countText = (TextView) view.findViewById(R.id.my_month_count);
            // A package with a null book list shows a count of 0.
            int count = areaBooks.booklist != null ? areaBooks.booklist.size() : 0;
            countText.setText(getString(R.string.my_month_book_count, count));
            // Only the layout1 part of the row is clickable, not the whole item view.
            view.findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyMonthAreaActivity.this, MonthDetailActivity.class);
                    intent.putExtra("data", areaBooks.area);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
            });
            listLayout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
