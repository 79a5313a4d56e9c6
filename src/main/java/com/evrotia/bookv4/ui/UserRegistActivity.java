/*
 * Adapts BindPhoneActivity for sign-up by supplying its layout, title, the code type "register"
 * and the failure text. submit adds a password length check, then starts MobileAccountTask against
 * the register URL with the mobile, code and password. onSubmitSuccess stores the new ggid and the
 * login flags and logs the user in. It then records the bound mobile, notifies others by broadcast
 * and RxBus, and finishes with RESULT_OK.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import unnamed.ApiPaths;
import unnamed.AppPaths;
import unnamed.MobileAccountTask;
import unnamed.PrefUtil;
import unnamed.RxBus;
import unnamed.UserChangedEvent;

/**
 * 用手机号注册：手机号、短信验证码（与绑定手机号相同）再加密码，注册成功即登录
 */
public class UserRegistActivity extends BindPhoneActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist;
    }

    @Override
    protected int getTitleText() {
        return R.string.regist;
    }

    @Override
    protected String getCodeType() {
        return "register";
    }

    @Override
    protected int getFailedText() {
        return R.string.regist_failed;
    }

    @Override
    protected void submit(String mobile, String code) {
        String password = ((EditText) findViewById(R.id.ed_password)).getText().toString();
        // Only the length is checked; a short password returns here before the button is disabled,
        // so the user can correct it and retry.
        if (password.length() < 6) {
            Toast.makeText(this, R.string.password_short, Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept in phone so onSubmitSuccess can copy the number into the user info after login.
        phone = mobile;
        submitButton.setEnabled(false);
        showProgressDialog();
        new MobileAccountTask(handler, ApiPaths.registerUrl).execute(mobile, code, password);
    }

    /**
     * 注册成功（content 为新账号的ggid）：与登录成功一样保存ggid和登录状态，通知用户中心刷新
     */
    @Override
    protected void onSubmitSuccess(String ggid) {
        PrefUtil.putString(this, "ggid", ggid);
        AppPaths.getInstance(this).putBoolean("sdk", false);
        PrefUtil.putBoolean(this, "attend", "login", true);
        PrefUtil.putBoolean(this, "usercenter", "login", true);
        PrefUtil.putBoolean(this, "usercenter", "exit", false);
        ReaderApplication app = ReaderApplication.getInstance();
        app.onUserLogin(ggid, 1);
        // The mobile is written only when onUserLogin left userInfo set for this same ggid;
        // otherwise the binding fields are left as they are.
        if (app.userInfo != null && ggid.equals(app.userInfo.ggid)) {
            app.userInfo.mobile = phone;
            app.userInfo.isBindMobile = 1;
            app.mobileBound = true;
        }
        sendBroadcast(new Intent("register"));
        // The event is posted only when something is subscribed.
        if (RxBus.getInstance().hasObservers()) {
            RxBus.getInstance().post(new UserChangedEvent());
        }
        Toast.makeText(this, R.string.regist_success, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
