/*
 * Shows up to four discount zones, each a three-column grid of books from one list of an
 * AuthorInfo. AuthorInfoTask delivers the AuthorInfo to dataHandler with code 289, and
 * showZoneLists rebuilds contentLayout from it. Zones are taken in the order listxs, listth,
 * listzb, listmf. A null or empty zone is skipped, but the header image is chosen by the zone's
 * original index, so each zone keeps its own header even when earlier ones are missing.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.AuthorInfo;
import unnamed.AuthorInfoTask;
import unnamed.BookInfo;

public class DiscountListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout contentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discount_list);

        initViews();
        loadData();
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

    private void initViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.discount_list);
        titleBar.bindLeftBtn(this);

        contentLayout = (LinearLayout) findViewById(R.id.content);
    }

    private void loadData() {
        AuthorInfoTask task = new AuthorInfoTask(this, dataHandler);
        task.execute();
    }

    private void showZoneLists(AuthorInfo zoneData) {
        // Clears any earlier zones so that a second delivery replaces the content instead of
        // adding to it.
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }

        // A null result leaves the screen empty.
        if (zoneData == null) {
            return;
        }

        // The index in this list picks the header image; for example, if listxs is empty, listth
        // still gets the second header.
        List<List<BookInfo>> zones = new ArrayList<>();
        zones.add(zoneData.listxs);
        zones.add(zoneData.listth);
        zones.add(zoneData.listzb);
        zones.add(zoneData.listmf);
        for (int i = 0; i < zones.size(); i++) {
            final List<BookInfo> zone = zones.get(i);
            if (zone == null || zone.size() <= 0) {
                continue;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated without a parent, then added to contentLayout below.
            View cp_list_item = inflater.inflate(R.layout.view_discount_list, null);
            ImageView headImage = (ImageView) cp_list_item.findViewById(R.id.head_iv);
            TextView dateText = (TextView) cp_list_item.findViewById(R.id.date);
            RecyclerView recyclerView = (RecyclerView) cp_list_item.findViewById(R.id.recycle_view);
            recyclerView.setLayoutManager(new FullyGridLayoutManager(this, 3));
            BoutiqueHotBookListAdapter listAdapter = new BoutiqueHotBookListAdapter(this, zone);
            recyclerView.setAdapter(listAdapter);

            listAdapter.setOnItemClickListener(new BoutiqueHotBookListAdapter.BoutiqueHotBookItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The event name depends on the book's position within its zone, so every zone
                    // logs the same four names; later positions log nothing.
                    if (position == 0) {
                        Analytics.onEvent(DiscountListActivity.this, "click_discount_zone1");
                    } else if (position == 1) {
                        Analytics.onEvent(DiscountListActivity.this, "click_discount_zone2");
                    } else if (position == 2) {
                        Analytics.onEvent(DiscountListActivity.this, "click_discount_zone3");
                    } else if (position == 3) {
                        Analytics.onEvent(DiscountListActivity.this, "click_discount_zone4");
                    }
                    Intent intent = new Intent();
                    intent.setClass(DiscountListActivity.this, BookDetailActivity.class);
                    intent.putExtra("bookInfo", (Serializable) zone.get(position));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
            });

            // The zone has at least one book, since empty zones were skipped above, so the date
            // comes from its first book.
            BookInfo cbook = zone.get(0);
            if (i == 0) {
                headImage.setImageResource(R.drawable.icon_discont_title1);
            } else if (i == 1) {
                headImage.setImageResource(R.drawable.icon_discont_title2);
            } else if (i == 2) {
                headImage.setImageResource(R.drawable.icon_discont_title3);
            } else if (i == 3) {
                headImage.setImageResource(R.drawable.icon_discont_title4);
            }
            dateText.setText(getString(R.string.discount_date_tip, cbook.Time));


            contentLayout.addView(cp_list_item);

            // A spacer 20 pixels high, with the login_bg color, follows each zone that is shown.
            TextView secondBottomview = new TextView(this);
            secondBottomview.setBackgroundResource(R.color.login_bg);
            LinearLayout.LayoutParams secondLayoutParaams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20);
            contentLayout.addView(secondBottomview, secondLayoutParaams);
        }
    }

    private Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 289) {
                // The result object is cast to AuthorInfo; a null result goes through
                // showZoneLists, which clears the screen and returns.
                AuthorInfo bookLoader = (AuthorInfo) msg.obj;
                showZoneLists(bookLoader);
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
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
