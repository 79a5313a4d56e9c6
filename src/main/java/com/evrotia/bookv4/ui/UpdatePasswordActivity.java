/*
 * Collects the current password and a new password typed twice, checks them when save is clicked,
 * and hands them to ChangePasswordTask along with this activity's handler. The task's outcome
 * comes back to that handler as a message whose what is 100011 and whose obj is an ApiResponse.
 * The handler shows that response's Content and closes the screen on success. Three text watchers
 * keep each field's clear icon visible only while that field has text. The clear icons empty their
 * fields through the same onClick that also handles back and save.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.ApiResponse;
import unnamed.ChangePasswordTask;
import unnamed.Analytics;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView firstClearIcon;
    private ImageView secondClearIcon;
    private ImageView thirdClearIcon;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText newPasswordAgainEdit;
    private Button saveButton;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, which is
     * the main thread, so the toast and finish below run on the UI thread. Returning false lets
     * Handler's own handleMessage run after this callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Only this code is handled; any other what value is ignored, and a null obj shows
                // nothing at all.
                case 100011:
                    if (msg.obj != null) {
                        ApiResponse response = (ApiResponse) msg.obj;
                        if (response.Success) {
                            // On success the screen closes. The toast below runs in both cases, so
                            // on failure the server's Content is shown while the user stays on the
                            // form to try again.
                            finish();
                        }
                        Toast.makeText(UpdatePasswordActivity.this, response.Content,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Replaced by a new task on each accepted save click; only the most recent submission is
     * referenced.
     */
    private ChangePasswordTask changePasswordTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.update_password);

        oldPasswordEdit = (EditText) findViewById(R.id.ed_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.ed_new_password);
        newPasswordAgainEdit = (EditText) findViewById(R.id.ed_new_password_again);
        firstClearIcon = (ImageView) findViewById(R.id.iv_first_clear);
        secondClearIcon = (ImageView) findViewById(R.id.iv_second_clear);
        thirdClearIcon = (ImageView) findViewById(R.id.iv_third_clear);
        saveButton = (Button) findViewById(R.id.bt_save);

        saveButton.setOnClickListener(this);
        firstClearIcon.setOnClickListener(this);
        secondClearIcon.setOnClickListener(this);
        thirdClearIcon.setOnClickListener(this);

        oldPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the widget's own length rather than s. For example, deleting the last
                // character gives 0, and GONE hides the icon and frees its layout space.
                if (oldPasswordEdit.length() > 0) {
                    firstClearIcon.setVisibility(View.VISIBLE);
                } else {
                    firstClearIcon.setVisibility(View.GONE);
                }
            }
        });

        newPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (newPasswordEdit.length() > 0) {
                    secondClearIcon.setVisibility(View.VISIBLE);
                } else {
                    secondClearIcon.setVisibility(View.GONE);
                }
            }
        });

        newPasswordAgainEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (newPasswordAgainEdit.length() > 0) {
                    thirdClearIcon.setVisibility(View.VISIBLE);
                } else {
                    thirdClearIcon.setVisibility(View.GONE);
                }
            }
        });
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
        // One listener serves the title bar's back button, the three clear icons and save, told
        // apart by view id.
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.iv_first_clear:
                // Setting empty text fires this field's watcher, which then hides the first clear
                // icon.
                oldPasswordEdit.setText("");
                break;
            case R.id.iv_second_clear:
                newPasswordEdit.setText("");
                break;
            case R.id.iv_third_clear:
                newPasswordAgainEdit.setText("");
                break;
            case R.id.bt_save: {
                String oldPwd = oldPasswordEdit.getText().toString();
                String newPwd = newPasswordEdit.getText().toString();
                String newPwd2 = newPasswordAgainEdit.getText().toString();
                // Checks run in field order and stop at the first failure, moving focus to that
                // field. The current password is only tested for emptiness, not for length.
                if (TextUtils.isEmpty(oldPwd)) {
                    Toast.makeText(this, "密码不能低于6位数", Toast.LENGTH_SHORT).show();
                    oldPasswordEdit.requestFocus();
                    return;
                }
                // For example, "abc12" has length 5 and is rejected, while "abc123" has length 6
                // and passes.
                if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6) {
                    Toast.makeText(this, "新密码不能低于6位数", Toast.LENGTH_SHORT).show();
                    newPasswordEdit.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(newPwd2) || newPwd2.length() < 6) {
                    Toast.makeText(this, "新密码不能低于6位数", Toast.LENGTH_SHORT).show();
                    newPasswordAgainEdit.requestFocus();
                    return;
                }
                // Both values already have at least 6 characters here. The comparison is exact and
                // case sensitive, with no trimming.
                if (!newPwd.equals(newPwd2)) {
                    Toast.makeText(this, "两次密码必须一样", Toast.LENGTH_SHORT).show();
                    newPasswordAgainEdit.requestFocus();
                    return;
                }
                // Both new values are passed on even though they are known to be equal at this
                // point.
                submitPassword(oldPwd, newPwd, newPwd2);
            }
                break;
            default:
                break;
        }
    }

    private void submitPassword(String oldPwd, String newPwd, String newPwd2) {
        // The handler passed here is the one that later receives the 100011 result message.
        changePasswordTask = new ChangePasswordTask(this, handler, oldPwd, newPwd, newPwd2);
        changePasswordTask.execute(new Void[0]);
    }


}
