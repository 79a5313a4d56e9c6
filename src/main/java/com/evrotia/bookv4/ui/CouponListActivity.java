/*
 * Lets the user pick a coupon for the current order. onCreate reads the order amount, builds the
 * list adapter over the coupons field and starts an EventListTask for unused coupons. When message
 * 289 arrives, the handler filters the result through usable() into that same list and refreshes
 * the adapter. Tapping a row or the no-coupon button ends with RESULT_OK, while the back button
 * ends with the default cancelled result.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.recycleview.CommonAdapter;
import com.evrotia.bookv4.recycleview.MultiItemTypeAdapter;
import com.evrotia.bookv4.recycleview.base.ViewHolder;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.FragmentMyCoupon;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.Coupon;
import unnamed.EventListTask;
import unnamed.StringUtils;

/**
 * 选择本次订购使用的书券：列出未使用、可抵扣本次订购的书券(抵扣券不超过应付谷粒，折扣券)，
 * 选中后返回 coupon；"不使用书券"返回空的 coupon
 * extra：num 可用张数，numAll 本次应付谷粒
 */
public class CouponListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView noDataText;
    private CommonAdapter<Coupon> adapter;
    /**
     * Holds only coupons that passed usable(); the positions given to the click listener index
     * into this filtered list.
     */
    private List<Coupon> coupons = new ArrayList<Coupon>();
    /**
     * The amount to be paid for this order, or 0 when numAll is missing or empty; each deduction
     * coupon's money is compared against it.
     */
    private int orderMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);

        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.coupon_choose);
        titleBar.bindLeftBtn(this);

        int num = getIntent().getIntExtra("num", 0);
        String numAll = getIntent().getStringExtra("numAll");
        // numAll must be an integer string when present: for example, "50" gives 50, while null or
        // empty gives 0.
        orderMoney = StringUtils.isEmpty(numAll) ? 0 : Integer.parseInt(numAll);
        ((TextView) findViewById(R.id.tv_coupon_tip)).setText(getString(R.string.coupon_choose_tip,
                orderMoney + "", num + ""));
        findViewById(R.id.btn_no_coupon).setOnClickListener(this);
        noDataText = (TextView) findViewById(R.id.no_data);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<Coupon>(this, R.layout.item_my_coupon, coupons) {
            @Override
            protected void convert(ViewHolder holder, Coupon coupon, int position) {
                // Discount coupons (type 3) get one background and every other type gets the
                // other.
                if (coupon.type == 3) {
                    holder.setBackgroundRes(R.id.layout_left, R.drawable.bg_coupon);
                } else {
                    holder.setBackgroundRes(R.id.layout_left, R.drawable.bg_coupon_read);
                }
                // The use button is hidden because a coupon is chosen by tapping the whole row.
                holder.setVisible(R.id.bt_use, false);
                holder.setText(R.id.coupon_title, coupon.title);
                holder.setText(R.id.coupon_type, coupon.content);
                holder.setText(R.id.coupon_content, coupon.instructions);
                holder.setText(R.id.coupon_date, getString(R.string.coupon_valid, coupon.endtime));
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent data = new Intent();
                // The chosen Coupon object itself goes back to the caller under the coupon key.
                data.putExtra("coupon", coupons.get(position));
                setResult(Activity.RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);

        new EventListTask(this, handler, FragmentMyCoupon.UNUSE).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.btn_no_coupon:
                // An empty result intent with RESULT_OK tells the caller that no coupon is wanted,
                // which differs from backing out, where the result is RESULT_CANCELED.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    /**
     * 本次订购可用的书券：抵扣券(type 1)面额不超过应付谷粒，折扣券(type 3)
     */
    private boolean usable(Coupon coupon) {
        // Worked example with orderMoney 50: a type 1 coupon of 30 passes and one of 80 fails. A
        // type 3 coupon passes whatever its money, and any other type fails.
        return (coupon.type == 1 && coupon.money <= orderMoney) || coupon.type == 3;
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 289) {
                // Cleared first so that a repeated message replaces the list instead of appending
                // to it.
                coupons.clear();
                List<Coupon> list = (List<Coupon>) msg.obj;
                // A null result is handled like an empty one and leads to the no-data view.
                if (list != null) {
                    for (Coupon coupon : list) {
                        if (usable(coupon)) {
                            coupons.add(coupon);
                        }
                    }
                }
                adapter.setData(coupons);
                // Only the empty case switches views; a non-empty result leaves visibility as it
                // is.
                if (coupons.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }
    });
}
