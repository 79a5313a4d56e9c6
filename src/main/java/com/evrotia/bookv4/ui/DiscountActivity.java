/*
 * Shows a three-column grid of books at one of four discount levels, chosen by the "type" extra.
 * initViews reads the type and title, builds the adapter and calls applyTypeStyle. applyTypeStyle
 * maps the type to discountAmount, a header image, a background color and the titles. loadBooks
 * then passes discountAmount to a BookListLoader on a worker thread, so initViews must run before
 * it. The result arrives at dataHandler with code 1106, which replaces books, updates the adapter
 * and fills the date tip from the first book.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BoutiqueHotBookListAdapter;
import com.evrotia.bookv4.view.FullyGridLayoutManager;
import com.evrotia.bookv4.view.TitleBar;

import java.io.Serializable;
import java.util.List;

import unnamed.Analytics;
import unnamed.ApiPaths;
import unnamed.BookInfo;
import unnamed.BookListLoader;
import com.bumptech.glide.Glide;

public class DiscountActivity extends BaseActivity implements View.OnClickListener {

    private ImageView headImage;
    private LinearLayout rootLayout;
    /**
     * Types 0 to 3 are recognized; any other value skips the page names, the header image, the
     * background and discountAmount.
     */
    private int type;
    private RecyclerView recyclerView;
    private BoutiqueHotBookListAdapter bookListAdapter;
    private TextView dateText;
    private TextView title1Text;
    private TextView title2Text;
    /**
     * For types 0 to 3 this is 2, 1, 5 and 3. It stays 0 for any other type, and that 0 is passed
     * to the loader.
     */
    private int discountAmount;
    /**
     * Null until the first non-empty 1106 message, and read by the click listener when a book is
     * tapped.
     */
    private List<BookInfo> books;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discount);

        initViews();
        loadBooks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each page name matches the onPageEnd call for the same type in onPause.
        switch (type) {
            case 0:
                Analytics.onPageStart("2Cents");
                break;
            case 1:
                Analytics.onPageStart("1Cent");
                break;
            case 2:
                Analytics.onPageStart("5Yuan");
                break;
            case 3:
                Analytics.onPageStart("3Yuan");
                break;
        }
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        switch (type) {
            case 0:
                Analytics.onPageEnd("2Cents");
                break;
            case 1:
                Analytics.onPageEnd("1Cent");
                break;
            case 2:
                Analytics.onPageEnd("5Yuan");
                break;
            case 3:
                Analytics.onPageEnd("3Yuan");
                break;
        }
        Analytics.onPause(this);
    }

    private void initViews() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        type = intent.getIntExtra("type", 0);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(title);
        titleBar.bindLeftBtn(this);

        rootLayout = (LinearLayout) findViewById(R.id.main_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        dateText = (TextView) findViewById(R.id.date);
        title1Text = (TextView) findViewById(R.id.title1);
        title2Text = (TextView) findViewById(R.id.title2);
        headImage = (ImageView) findViewById(R.id.head);
        recyclerView.setLayoutManager(new FullyGridLayoutManager(this, 3));
        // Books have not loaded yet at this point; dataHandler later supplies the list through
        // setBooks.
        bookListAdapter = new BoutiqueHotBookListAdapter(this, books);
        bookListAdapter.setOnItemClickListener(new BoutiqueHotBookListAdapter.BoutiqueHotBookItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The event name depends on the tapped grid position, not on type; positions after
                // 3 log no event.
                if (position == 0) {
                    Analytics.onEvent(DiscountActivity.this, "click_2cents");
                } else if (position == 1) {
                    Analytics.onEvent(DiscountActivity.this, "click_1cent");
                } else if (position == 2) {
                    Analytics.onEvent(DiscountActivity.this, "click_5yuan");
                } else if (position == 3) {
                    Analytics.onEvent(DiscountActivity.this, "click_3yuan");
                }

                Intent intent = new Intent();
                intent.setClass(DiscountActivity.this, BookDetailActivity.class);
                // Sends the tapped book under "bookInfo", taken from the list that was last
                // delivered.
                intent.putExtra("bookInfo", (Serializable) books.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });
        recyclerView.setAdapter(bookListAdapter);

        applyTypeStyle();
    }

    private void applyTypeStyle() {
        switch (type) {
            case 0:
                discountAmount = 2;
                Glide.with(this).load(Integer.valueOf(R.drawable.bg_discount_1)).into(headImage);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.qian_2));
                break;
            case 1:
                discountAmount = 1;
                Glide.with(this).load(Integer.valueOf(R.drawable.bg_discount_2)).into(headImage);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.qian_1));
                break;
            case 2:
                discountAmount = 5;
                Glide.with(this).load(Integer.valueOf(R.drawable.bg_dis_3)).into(headImage);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.quan_5));
                break;
            case 3:
                discountAmount = 3;
                Glide.with(this).load(Integer.valueOf(R.drawable.bg_dis_4)).into(headImage);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.quan_2));
                break;
        }

        // Types 2 and 3 use the quan_ titles; types 0 and 1, and any other value up to 1, use the
        // qian_ titles.
        if (type > 1) {
            title1Text.setText(R.string.quan_title1);
            title2Text.setText(R.string.quan_title2);
        } else {
            title1Text.setText(R.string.qian_title1);
            title2Text.setText(R.string.qian_title2);
        }
    }

    private void loadBooks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loader is built on a worker thread, and its result goes to dataHandler.
                // dataHandler was created on the main thread during construction, so handleMessage
                // runs there.
                new BookListLoader(DiscountActivity.this, ApiPaths.priceListUrl, discountAmount, dataHandler);
            }
        }).start();
    }

    private Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (DiscountActivity.this == null) {
                return false;
            }
            if (msg.what == 1106) {
                // A null or empty result is ignored, and the books already shown stay.
                if (msg.obj != null && !((List) msg.obj).isEmpty()) {
                    books = (List<BookInfo>) msg.obj;
                    bookListAdapter.setBooks(books);
                    if (books != null & books.size() > 0) {
                        BookInfo bookInfo = books.get(0);
                        // The date tip uses the Time of the first book only.
                        dateText.setText(getString(R.string.discount_date_tip, bookInfo.Time));
                    }
                }
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // finish is followed by the exit animation, which slides this screen out to the right.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
