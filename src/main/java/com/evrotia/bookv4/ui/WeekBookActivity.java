/*
 * Shows a three-column grid of recommended books, where tapping a book opens its detail screen.
 * The grid starts with no data and is filled once RecommendListTask2 replies through
 * messageHandler with code 18. After that, the same list backs both the adapter and the click
 * lookup. Leaving the screen plays a custom slide-out transition.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BoutiqueHotBookListAdapter;
import com.evrotia.bookv4.view.FullyGridLayoutManager;
import com.evrotia.bookv4.view.TitleBar;

import java.io.Serializable;
import java.util.List;

import unnamed.BookInfo;
import unnamed.RecommendListTask2;
import unnamed.Analytics;

/**
    * 每周新书推荐
    */
public class WeekBookActivity extends BaseActivity implements View.OnClickListener{

    private BoutiqueHotBookListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Null until the what-18 message arrives. The click handler indexes it, so it must match the
     * list the adapter shows.
     */
    private List<BookInfo> bookList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_book);


        initViews();
        loadBooks();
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

    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.week_book_title);
        titleBar.bindLeftBtn(this);

        recyclerView.setLayoutManager(new FullyGridLayoutManager(this, 3));
        // bookList is still null at this point; the adapter gets the real list later through
        // setBooks.
        adapter = new BoutiqueHotBookListAdapter(this, bookList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BoutiqueHotBookListAdapter.BoutiqueHotBookItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //item 点击跳转到详情页
                Intent intent = new Intent();
                intent.setClass(WeekBookActivity.this, BookDetailActivity.class);
                // BookInfo is cast to Serializable for the extra, so it must implement that
                // interface or the cast throws ClassCastException.
                intent.putExtra("bookInfo", (Serializable) bookList.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });
    }

    private void loadBooks(){
        RecommendListTask2 task = new RecommendListTask2(this, messageHandler, 3);
        task.execute();
    }

    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 18:
                    if (msg.obj != null) {
                        // bookList and the adapter data are replaced together, so click positions
                        // stay aligned with what is shown.
                        bookList = (List<BookInfo>) msg.obj;
                        adapter.setBooks(bookList);
                    }
                    break;
            }
            // Returning false leaves the Handler's default, empty handleMessage to run as well.
            return false;
        }
    });

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The exit animation is set after finish so the screen slides out to the right instead of
        // using the default transition.
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
