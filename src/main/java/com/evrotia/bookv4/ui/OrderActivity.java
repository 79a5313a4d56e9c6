/*
 * Shows one chapter's price and the user's balance, and buys the chapter. onCreate reads the book
 * and chapter from the extras and sets up the per-book auto-order checkbox. It then either opens
 * login when no ggid is stored or starts the price (1003) and balance (1001) requests. Buying runs
 * MenuLoader2 on a worker thread that posts MSG_ORDER_RESULT to the same handler, which then
 * closes with the ordered result, redirects to login or recharge, or shows a toast.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;

import java.util.List;

import unnamed.Analytics;
import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.BookInfo;
import unnamed.MenuLoader2;
import unnamed.OrderTask;
import unnamed.PayResult;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.UserInfo;
import unnamed.UserInfoTask;

/**
 * 订阅章节：显示章节价格(充值谷粒、赠送谷粒)和余额，订阅后返回阅读页(结果 10102，带 menuid)；
 * 可设置自动订阅下一章；余额不足去充值页，未登录去登录页；取消返回 10103
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are the result codes seen by the starting activity: the ordered code carries the
     * menuid extra, and the cancel code is set by back, login and recharge.
     */
    private static final int RESULT_ORDERED = 10102;
    private static final int RESULT_CANCEL = 10103;

    /**
     * The code for the purchase reply posted from the worker thread; it is kept distinct from the
     * task codes 1003 and 1001.
     */
    private static final int MSG_ORDER_RESULT = 1005;

    private BookInfo bookInfo;
    private int bookId;
    private int menuId;
    private String ggid;

    private TextView chapterText, priceText, chargeText, freeText, balanceText;
    private CheckBox autoOrderBox;
    private Button orderButton;
    private ProgressBar loadingBar;

    /** 本章的订购信息 */
    private PayResult payResult;
    /**
     * Set before the worker starts and cleared only in the MSG_ORDER_RESULT branch.
     */
    private boolean ordering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        Intent intent = getIntent();
        bookInfo = (BookInfo) intent.getSerializableExtra("bookInfo");
        // The intent must carry extras; bookid falls back to the BookInfo id or 0, and menuid
        // falls back to 1.
        Bundle bundle = intent.getExtras();
        bookId = bundle.getInt("bookid", bookInfo != null ? bookInfo.BookId : 0);
        menuId = bundle.getInt("menuid", 1);
        String autoOrder = bundle.getString("auto_order");
        // Without a passed BookInfo, a new one is built holding only the book id, so the order
        // task and the login intent still receive one.
        if (bookInfo == null) {
            bookInfo = new BookInfo();
            bookInfo.BookId = bookId;
        }

        chapterText = (TextView) findViewById(R.id.tv_order_chapter);
        priceText = (TextView) findViewById(R.id.tv_order_price);
        chargeText = (TextView) findViewById(R.id.tv_order_charge);
        freeText = (TextView) findViewById(R.id.tv_order_free);
        balanceText = (TextView) findViewById(R.id.tv_order_balance);
        autoOrderBox = (CheckBox) findViewById(R.id.cb_auto_order);
        orderButton = (Button) findViewById(R.id.btn_order);
        loadingBar = (ProgressBar) findViewById(R.id.pb_order_loading);
        orderButton.setOnClickListener(this);
        findViewById(R.id.btn_order_cancel).setOnClickListener(this);

        // The auto-order setting is stored per book, for example under IS_AUTO_BUY42 for book 42,
        // with "1" meaning on and "2" meaning off.
        String autoKey = "IS_AUTO_BUY" + bookId;
        // Checked only when the caller did not pass no_auto_order and the stored value is "1"; any
        // other stored value counts as off.
        autoOrderBox.setChecked(!"no_auto_order".equals(autoOrder)
                && "1".equals(PrefUtil.getString(this, "USER_CONFIG", autoKey)));
        // The listener is attached after setChecked so that the initial state is not written back
        // to preferences.
        autoOrderBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtil.putString(OrderActivity.this, "USER_CONFIG", "IS_AUTO_BUY" + bookId, isChecked ? "1" : "2");
            }
        });

        // No stored ggid is treated as not logged in, so the page goes straight to login and skips
        // loading.
        ggid = PrefUtil.getString(this, "ggid");
        if (StringUtils.isEmpty(ggid)) {
            openLogin();
            return;
        }
        loadOrderInfo();
    }

    private void loadOrderInfo() {
        // Hidden again only when the 1003 price reply arrives; the balance reply does not touch
        // it.
        loadingBar.setVisibility(View.VISIBLE);
        new OrderTask(this, handler, bookInfo).execute("menu_info", ggid, String.valueOf(bookId),
                String.valueOf(menuId), "1");
        new UserInfoTask(this, handler, true).execute(ggid, "cacheRefresh");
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
            case R.id.btn_order:
                // Ignored until the price has loaded and while a purchase is running.
                if (payResult == null || ordering) {
                    return;
                }
                // A no_money value of "1" is the same case in which showPayInfo relabels the
                // button as a recharge action.
                if ("1".equals(payResult.no_money)) {
                    openRecharge();
                } else {
                    Analytics.onEvent(this, "order_chapter");
                    orderChapter();
                }
                break;
            case R.id.btn_order_cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so that the caller receives RESULT_CANCEL instead of the default.
        setResult(RESULT_CANCEL);
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
    }

    /**
     * 订阅本章：请求章节内容(自动购买)，成功后内容写入本地并标记目录已订购
     */
    private void orderChapter() {
        ordering = true;
        orderButton.setEnabled(false);
        loadingBar.setVisibility(View.VISIBLE);
        // Config values are read here on the main thread and handed to the worker as final locals.
        final AppConfig config = AppConfig.getInstance();
        final int versionCode = config.getPackageInfo2().versionCode;
        final String channelId = config.getChannel();
        final boolean netAvailable = config.isNetworkAvailable();
        new Thread() {
            @Override
            public void run() {
                MenuLoader2 loader = new MenuLoader2();
                ApiResponse response = loader.requestBookContent(false, AppConfig.deviceId, versionCode, bookId,
                        menuId, netAvailable, channelId, AppConfig.sourceType, ggid, "1", "1");
                // Only a successful response marks the chapter as ordered, and the mark is made
                // before the result is posted, so it is in place by the time the caller is told.
                if (response != null && response.Success) {
                    loader.markMenuOrdered(OrderActivity.this, bookId, menuId);
                }
                handler.obtainMessage(MSG_ORDER_RESULT, response).sendToTarget();
            }
        }.start();
    }

    private void showPayInfo(PayResult result) {
        payResult = result;
        chapterText.setText(result.data);
        priceText.setText(getString(R.string.order_grains, result.guli));
        chargeText.setText(getString(R.string.grains_charge, result.pay_money));
        freeText.setText(getString(R.string.grains_free, result.gift_money));
        if ("1".equals(result.no_money)) {
            orderButton.setText(R.string.download_tip3);
        } else {
            orderButton.setText(R.string.order_buy);
        }
        orderButton.setEnabled(true);
    }

    private void openRecharge() {
        Intent intent = new Intent(this, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pageid", 4);
        bundle.putInt("bookid", bookId);
        bundle.putInt("menuid", menuId);
        intent.putExtras(bundle);
        startActivity(intent);
        // This page closes as cancelled right after starting the recharge page, so the caller does
        // not wait on it.
        setResult(RESULT_CANCEL);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }

    private void openLogin() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        // The login page gets the book, the chapter and frompage order, and this page then closes
        // as cancelled.
        intent.putExtra("bookInfo", bookInfo);
        intent.putExtra("frompage", "order");
        intent.putExtra("bookid", bookId);
        intent.putExtra("menuid", menuId);
        startActivity(intent);
        setResult(RESULT_CANCEL);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies that arrive after finishing, such as the worker's reply after the user
            // backed out, are dropped so that no views or results are touched.
            if (isFinishing()) {
                return false;
            }
            switch (msg.what) {
                // 订购信息
                case 1003:
                    loadingBar.setVisibility(View.GONE);
                    List<PayResult> list = (List<PayResult>) msg.obj;
                    // Only the first PayResult is used; a null or empty list shows a load failure
                    // and leaves the button as it was.
                    if (list != null && !list.isEmpty()) {
                        showPayInfo(list.get(0));
                    } else {
                        Toast.makeText(OrderActivity.this, R.string.order_load_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 用户余额
                case 1001:
                    if (msg.obj != null) {
                        UserInfo userInfo = (UserInfo) msg.obj;
                        balanceText.setText(getString(R.string.reward_txt2, userInfo.balance + ""));
                    }
                    break;
                // 订阅结果
                case MSG_ORDER_RESULT:
                    ordering = false;
                    loadingBar.setVisibility(View.GONE);
                    // Re-enabled for every outcome so that a failed purchase can be retried.
                    orderButton.setEnabled(true);
                    ApiResponse response = (ApiResponse) msg.obj;
                    if (response == null) {
                        Toast.makeText(OrderActivity.this, R.string.order_failed, Toast.LENGTH_SHORT).show();
                    } else if (response.Success) {
                        Intent data = new Intent();
                        data.putExtra("menuid", menuId);
                        setResult(RESULT_ORDERED, data);
                        finish();
                        overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
                    } else if ("no_login".equals(response.Content)) {
                        openLogin();
                    } else if ("no_money".equals(response.ErrorMsg)) {
                        Toast.makeText(OrderActivity.this, R.string.order_tip_no_money, Toast.LENGTH_SHORT).show();
                        openRecharge();
                    } else {
                        Toast.makeText(OrderActivity.this, R.string.order_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
