/*
 * Confirms the purchase of the monthly package passed in the data extra. onCreate shows its title
 * and price and asks AreaInfoTask for the order summary, which answers with message 307; the
 * submit button starts AreaDataTask, which answers with 323. Both replies arrive on one handler,
 * which hides the progress bar and shows the recharge entry when the response reports no_money.
 * The ordering flag allows only one purchase request at a time and is cleared only when 323
 * arrives.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.Analytics;
import unnamed.ApiResponse;
import unnamed.AreaDataTask;
import unnamed.AreaInfoTask;
import unnamed.MonthArea;
import unnamed.ToastUtils;

/**
 * 包月购买：显示包月的价格和账户余额，确认后用余额购买；余额不足时提示去充值
 */
public class MonthOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Must be present in the intent; its area_id identifies the package in both requests.
     */
    private MonthArea month;
    private TextView tipText;
    private Button submitButton;
    private TextView rechargeButton;
    private ProgressBar progressBar;
    /**
     * True from the submit tap until the purchase reply, so extra taps send nothing.
     */
    private boolean ordering;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_order);

        month = (MonthArea) getIntent().getSerializableExtra("data");

        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.month_confir);
        progressBar = titleBar.getRightBar();

        TextView titleText = (TextView) findViewById(R.id.month_order_title);
        TextView priceText = (TextView) findViewById(R.id.month_order_price);
        tipText = (TextView) findViewById(R.id.month_order_tip);
        submitButton = (Button) findViewById(R.id.month_order_submit);
        rechargeButton = (TextView) findViewById(R.id.month_order_recharge);
        submitButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);

        titleText.setText(month.title);
        // With no price, the price view keeps its layout text.
        if (month.price != null) {
            priceText.setText(getString(R.string.price_text, month.price));
        }

        progressBar.setVisibility(View.VISIBLE);
        new AreaInfoTask(this, handler, month.area_id).execute();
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
            // Hidden for every message, including codes that are not handled below.
            progressBar.setVisibility(View.GONE);
            ApiResponse response = (ApiResponse) msg.obj;
            switch (msg.what) {
                case 307:// 订单信息：价格和余额
                    if (response == null) {
                        tipText.setText(R.string.error_03_str);
                        break;
                    }
                    // Content is shown whether or not the request succeeded, so the same text
                    // covers both the summary and any problem.
                    tipText.setText(response.Content);
                    // The recharge entry stays hidden for any other failure, and nothing hides it
                    // again once it is shown.
                    if (!response.Success && "no_money".equals(response.ErrorMsg)) {
                        rechargeButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 323:// 购买结果
                    ordering = false;
                    // A null response means no usable reply; the user can tap submit again because
                    // ordering was reset above.
                    if (response == null) {
                        ToastUtils.showToast(getString(R.string.error_03_str));
                    } else if (response.Success) {
                        ToastUtils.showToast(response.Content);
                        // RESULT_OK is sent without data, so the caller only learns that the
                        // purchase succeeded.
                        setResult(Activity.RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.alpha_in, R.anim.push_up_out);
                    } else if ("no_money".equals(response.ErrorMsg)) {
                        tipText.setText(R.string.month_order_no_money);
                        rechargeButton.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showToast(response.Content);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 余额不足：打开充值页面
     */
    private void openRechargePage() {
        Intent intent = new Intent(this, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pageid", 4);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.month_order_submit:
                // Checking the flag and setting it before the task starts stops a second purchase
                // while one is running.
                if (!ordering) {
                    ordering = true;
                    Analytics.onEvent(this, "button_buymonthly");
                    progressBar.setVisibility(View.VISIBLE);
                    new AreaDataTask(this, handler, month.area_id).execute();
                }
                break;
            case R.id.month_order_recharge:
                openRechargePage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_up_out);
    }
}
