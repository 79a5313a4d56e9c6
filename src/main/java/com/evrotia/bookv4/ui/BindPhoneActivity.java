/*
 * Collects a mobile number and an SMS code, requests the code through VerifyCodeTask, and binds
 * the number through MobileAccountTask. Both tasks reply through the shared handler, with what 21
 * for the code request and 22 for the submit. Subclasses reuse the flow by overriding the layout,
 * title, code type and failure text hooks, and onSubmitSuccess. On success the app's user state
 * and a task flag are updated, a PhoneBoundEvent is posted, and RESULT_OK is returned. On back,
 * RESULT_CANCELED is returned with the number currently known.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.Analytics;
import unnamed.ApiPaths;
import unnamed.ApiResponse;
import unnamed.MobileAccountTask;
import unnamed.PhoneBoundEvent;
import unnamed.PrefUtil;
import unnamed.RxBus;
import unnamed.StringUtils;
import unnamed.VerifyCodeTask;

/**
 * 绑定手机号：输入手机号，获取短信验证码，提交绑定。
 * 返回结果 hasSuccess（是否绑定成功）和 phone（显示的手机号）。
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    protected EditText phoneEdit;
    protected EditText codeEdit;
    protected Button codeButton;
    protected Button submitButton;
    /** 提交的手机号 */
    protected String phone;
    /**
     * Non-null only while a countdown runs; stopCodeTimer resets it to null.
     */
    private CountDownTimer codeTimer;

    /**
     * Built when the activity is constructed on the main thread, so task replies run there and can
     * change views directly.
     */
    protected Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 21: {// 发送验证码
                    ApiResponse response = (ApiResponse) msg.obj;
                    // On success the server's message is toasted and the countdown keeps running.
                    // On failure the button is re-enabled at once so the user can retry.
                    if (response != null && response.Success) {
                        Toast.makeText(BindPhoneActivity.this, response.Content, Toast.LENGTH_SHORT).show();
                    } else {
                        stopCodeTimer();
                        showError(response, R.string.code_failed);
                    }
                }
                    break;
                case 22: {// 提交
                    // The dialog and button are restored before the result is checked, so a failed
                    // submit leaves the form usable.
                    dismissProgressDialog();
                    submitButton.setEnabled(true);
                    ApiResponse response = (ApiResponse) msg.obj;
                    // Success also needs non-empty Content, which becomes the toast text. A
                    // success reply with empty Content is handled as a failure.
                    if (response != null && response.Success && !StringUtils.isEmpty(response.Content)) {
                        onSubmitSuccess(response.Content);
                    } else {
                        showError(response, getFailedText());
                    }
                }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(getTitleText());

        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        codeEdit = (EditText) findViewById(R.id.ed_code);
        codeButton = (Button) findViewById(R.id.bt_get_code);
        submitButton = (Button) findViewById(R.id.bt_submit);
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    protected int getTitleText() {
        return R.string.bind_phone;
    }

    /** 验证码的用途 */
    protected String getCodeType() {
        // Passed to VerifyCodeTask as the purpose of the code; subclasses override it.
        return "bind";
    }

    protected int getFailedText() {
        return R.string.bind_phone_failed;
    }

    /**
     * 手机号、验证码已填好，提交给服务器
     */
    protected void submit(String mobile, String code) {
        // Stored before the request so onSubmitSuccess reports the number that was sent, whatever
        // the field holds by then.
        phone = mobile;
        // Stays disabled until message 22 arrives, so a double tap cannot send two bind requests.
        submitButton.setEnabled(false);
        showProgressDialog();
        new MobileAccountTask(handler, ApiPaths.bindPhoneUrl).execute(mobile, code);
    }

    /**
     * 绑定成功：更新用户信息，通知“我的”页面，完成绑定手机任务，带回手机号
     */
    protected void onSubmitSuccess(String content) {
        ReaderApplication app = ReaderApplication.getInstance();
        if (app.userInfo != null) {
            app.userInfo.mobile = phone;
            app.userInfo.isBindMobile = 1;
        }
        app.mobileBound = true;
        // The flag key is ggid followed by _5; for example, a ggid of abc gives abc_5. Without a
        // stored ggid, no flag is written.
        String ggid = PrefUtil.getString(this, "ggid");
        if (ggid != null) {
            PrefUtil.putBoolean(this, "task", ggid + "_5", true);
        }
        if (RxBus.getInstance().hasObservers()) {
            RxBus.getInstance().post(new PhoneBoundEvent(phone));
        }
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        Intent data = new Intent();
        data.putExtra("hasSuccess", true);
        data.putExtra("phone", phone);
        setResult(RESULT_OK, data);
        finish();
        // Called after finish so that this exit slides out to the right.
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCodeTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_get_code: {
                String mobile = phoneEdit.getText().toString().trim();
                // Accepts exactly 11 digits starting with 1, for example 13800138000. Outer spaces
                // are trimmed first, and inner ones fail the match.
                if (!mobile.matches("1\\d{10}")) {
                    Toast.makeText(this, R.string.phone_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The timer starts before the request so the button stays locked while it is in
                // flight. A failed reply stops the timer early.
                startCodeTimer();
                new VerifyCodeTask(handler, getCodeType()).execute(new String[]{mobile});
            }
                break;
            case R.id.bt_submit: {
                String mobile = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                if (!mobile.matches("1\\d{10}")) {
                    Toast.makeText(this, R.string.phone_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(code)) {
                    Toast.makeText(this, R.string.code_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                submit(mobile, code);
            }
                break;
            default:
                break;
        }
    }

    /**
     * 未绑定就返回：带回原来的手机号显示
     */
    @Override
    public void onBackPressed() {
        ReaderApplication app = ReaderApplication.getInstance();
        // Bound means the cached user has a non-empty mobile. For example, with no userInfo it is
        // false, and the phone_not_bound text is sent back as the phone.
        boolean bound = app.userInfo != null && !StringUtils.isEmpty(app.userInfo.mobile);
        Intent data = new Intent();
        data.putExtra("hasSuccess", bound);
        data.putExtra("phone", bound ? app.userInfo.mobile : getString(R.string.phone_not_bound));
        // The result is set before super.onBackPressed finishes the activity, since a result set
        // later does not reach the caller.
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    private void showError(ApiResponse response, int defaultText) {
        // The server's text is used over the default whenever it is present.
        if (response != null && !StringUtils.isEmpty(response.Content)) {
            Toast.makeText(this, response.Content, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, defaultText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 验证码按钮倒计时60秒，期间不能再次获取
     */
    private void startCodeTimer() {
        codeButton.setEnabled(false);
        // Runs 60000 ms with a tick every 1000 ms. The label shows whole seconds left, so 59500 ms
        // shows 59.
        codeTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeButton.setText(getString(R.string.code_wait, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                stopCodeTimer();
            }
        }.start();
    }

    /**
     * Also called from onDestroy and from a failed code reply. With no timer running it only
     * resets the button.
     */
    private void stopCodeTimer() {
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        codeButton.setEnabled(true);
        codeButton.setText(R.string.code_get);
    }
}
