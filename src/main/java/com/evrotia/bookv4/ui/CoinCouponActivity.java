/*
 * Shows a list of coupons that can be bought with coins and exchanges one when its buy button is
 * tapped. onCreate sets the layout, fills the title image and the coin balance passed in the
 * intent, then calls loadCoupons. A successful load parses the response into coupons, and
 * showCoupons adds one row per coupon to the layout. Tapping a row's button calls exchangeCoupon
 * with that coupon's ticketid and the stored "ggid". The exchange result opens a success dialog, a
 * plain failure dialog, or a failure dialog whose button closes the screen; on success the end
 * time is saved under "freeTime" in the "sign" preferences.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import java.util.List;

import unnamed.DownloadClient;
import unnamed.Analytics;
import unnamed.ApiObserver;
import unnamed.ApiResponse;
import unnamed.PrefUtil;
import unnamed.CoinService;
import unnamed.Coupon;
import unnamed.CommonDialog;
import com.bumptech.glide.Glide;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.RequestHelper;
import unnamed.RxSchedulers2;
import unnamed.TimeUtils;

/**
 * 优惠券兑换
 */

public class CoinCouponActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.bt_back)
    ImageView btBack;
    @BindView(R.id.title_bar)
    TitleBar titleBar;
    @BindView(R.id.layout)
    LinearLayout layout;
    /**
     * Set only by parseCouponList from a successful response and read by showCoupons, so it stays
     * null until the first load succeeds.
     */
    private List<Coupon> coupons;
    @BindView(R.id.title)
    ImageView title;
    @BindView(R.id.tv_coin)
    TextView tvCoin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before initViews and loadCoupons, because both end up
        // writing into views from this layout.
        setContentLayout(R.layout.activity_coin_exchange, layoutMode, null);
        initViews();

        loadCoupons();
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
        // The caller passes the balance as a String extra "coin"; if it is absent getStringExtra
        // returns null and the TextView shows empty text.
        String coin = getIntent().getStringExtra("coin");
        Glide.with(this).load(R.drawable.icon_coin_change).into(title);
        titleBar.setTitleText(R.string.coin_store);
        btBack.setOnClickListener(this);
        tvCoin.setText(coin);
    }

    /**
     * Appends rows to whatever the layout already holds; it is called once, after a successful
     * load.
     */
    private void showCoupons() {
        for (int i = 0; i < coupons.size(); i++) {
            // Declared final so the click listener below captures this row's own coupon and its
            // ticketid.
            final Coupon coupon = coupons.get(i);
            View item = LayoutInflater.from(CoinCouponActivity.this).inflate(R.layout.item_coin_coupon, null);
            ImageView icon = (ImageView) item.findViewById(R.id.icon);
            TextView title = (TextView) item.findViewById(R.id.title);
            TextView content = (TextView) item.findViewById(R.id.content);
            TextView tvNum = (TextView) item.findViewById(R.id.tv_num);
            TextView btBuy = (TextView) item.findViewById(R.id.bt_buy);

            // An img value of 0 picks the first coupon icon, and any other value picks the second.
            if (coupon.img == 0) {
                icon.setImageResource(R.drawable.icon_coupon1);
            } else {
                icon.setImageResource(R.drawable.icon_coupon2);
            }
            title.setText(coupon.name);
            content.setText(coupon.instructions);
            // The price is the money value followed by "书币" (book coins), so a money of 50 reads
            // "50书币".
            tvNum.setText(coupon.money + "书币");
            btBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exchangeCoupon(coupon.ticketid);
                }
            });
            layout.addView(item);
            // Spacers go only between rows: with 3 coupons, i = 0 and i = 1 each add one and i = 2
            // adds none, giving 2 spacers. Their height of 30 is in pixels.
            if (i < coupons.size() - 1) {
                TextView divider = new TextView(this);
                divider.setBackgroundResource(R.color.white);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30);
                layout.addView(divider, p);
            }
        }

    }

    private void loadCoupons() {
        // Requests the coupon list with the common parameters; the schedulers transformer is
        // applied before subscribing, and onSuccess receives an ApiResponse.
        DownloadClient.create(CoinService.class).getCoupons(RequestHelper.buildCommonParams())
                .compose(RxSchedulers2::applySchedulers)
                .subscribe(new ApiObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        parseCouponList((ApiResponse) o);
                    }

                    @Override
                    public void onError(String msg) {
                    }

                    protected void parseCouponList(ApiResponse response) {
                        // Only a successful response is used; its Content is a JSON array of
                        // Coupon objects. A parse error or an exception while building rows is
                        // caught, leaving any rows already added.
                        if (response.Success) {
                            try {
                                coupons = JSON.parseArray(response.Content, Coupon.class);
                                showCoupons();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }

    private void exchangeCoupon(int ticketid) {
        // Sends the user id stored under "ggid" with the chosen ticketid; the response is handled
        // in handleExchangeResult.
        DownloadClient.create(CoinService.class).exchange(PrefUtil.getString(this, "ggid"), ticketid, RequestHelper.buildCommonParams())
                .compose(RxSchedulers2::applySchedulers)
                .subscribe(new ApiObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        handleExchangeResult((ApiResponse) o);
                    }

                    @Override
                    public void onError(String msg) {
                    }

                    protected void handleExchangeResult(ApiResponse response) {
                        if (response.Success) {
                            // On success Content is a JSON object with "endtime" and "message";
                            // the dialog shows the message, a comma and the end time.
                            JSONObject obj = JSON.parseObject(response.Content);
                            String time = obj.getString("endtime");
                            String msg = obj.getString("message");
                            msg += "," + time;
                            // The end time is turned into a long by TimeUtils.parseMinuteTime and
                            // stored as "freeTime" in the "sign" preferences.
                            long timeStamp = TimeUtils.parseMinuteTime(time);
                            LogUtil.log(timeStamp + "," + time);
                            PrefUtil.putLong(ReaderApplication.getInstance(), "sign", "freeTime", timeStamp);
                            showExchangeSuccess(msg);

                        } else {
                            // On failure, empty Content opens the dialog that finishes the
                            // activity; otherwise only the returned "endtime" is shown in the
                            // failure dialog.
                            if(TextUtils.isEmpty(response.Content)){
                                showFailureAndExit();
                            }else {
                                JSONObject obj = JSON.parseObject(response.Content);
                                String time = obj.getString("endtime");
                                showExchangeFailure(time);
                            }

                        }
                    }
                });
    }

    private void showExchangeFailure(String msg) {
        CommonDialog dialog = new CommonDialog(this, R.style.select_dialog, 23, "兑换失败", 0, msg, new CommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(int which) {

            }
        });
        dialog.show();
    }

    private void showFailureAndExit() {
        // The only one of the three dialogs whose click handler acts: any button closes this
        // screen.
        CommonDialog dialog = new CommonDialog(this, R.style.select_dialog, 23, "兑换失败", 2, null, new CommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(int which) {
                finish();
            }
        });
        dialog.show();
    }

    private void showExchangeSuccess(String msg) {
        CommonDialog dialog = new CommonDialog(this, R.style.select_dialog, 23, "兑换成功", 1, msg, new CommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(int which) {

            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so it is the only case handled.
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
        }
    }


}
