/*
 * Collects feedback text and an optional mobile number and sends them with SearchSuggestTask,
 * which reports back through the handler. Submitting disables the button and shows a progress
 * dialog. The handler undoes both when a message with what 1001 arrives. On success it closes the
 * page; on failure it shows a toast and leaves the form for another try. The mobile field is
 * filled in from the logged-in user's info when that has a number.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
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
import unnamed.SearchSuggestTask;
import unnamed.StringUtils;

/**
 * 意见反馈：反馈内容和联系手机号提交给服务器
 */
public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText suggestEdit;
    private EditText mobileEdit;
    private Button submitButton;

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only what 1001 is handled; other messages leave the dialog and the disabled button
            // untouched.
            if (msg.what == 1001) {
                dismissProgressDialog();
                submitButton.setEnabled(true);
                // obj is read as a Boolean result; a null obj counts as a failure.
                if (msg.obj != null && (Boolean) msg.obj) {
                    Toast.makeText(UserFeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                } else {
                    Toast.makeText(UserFeedbackActivity.this, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.feedback);

        suggestEdit = (EditText) findViewById(R.id.ed_suggest);
        mobileEdit = (EditText) findViewById(R.id.ed_mobile);
        submitButton = (Button) findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(this);

        ReaderApplication app = ReaderApplication.getInstance();
        // This only fills the field; the user can still edit or clear it before submitting.
        if (app.userInfo != null && !StringUtils.isEmpty(app.userInfo.mobile)) {
            mobileEdit.setText(app.userInfo.mobile);
        }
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_submit: {
                // Trimmed before the emptiness check, so surrounding spaces are neither counted
                // nor sent.
                String suggest = suggestEdit.getText().toString().trim();
                if (StringUtils.isEmpty(suggest)) {
                    Toast.makeText(this, R.string.feedback_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays disabled until the handler answers, so repeated taps cannot
                // start a second task for the same text.
                submitButton.setEnabled(false);
                showProgressDialog();
                // The mobile number is also trimmed and may be empty.
                new SearchSuggestTask(this, handler).execute(suggest, mobileEdit.getText().toString().trim());
            }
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
}
