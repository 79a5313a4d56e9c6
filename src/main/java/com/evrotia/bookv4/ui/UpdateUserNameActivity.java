/*
 * Edits the user's display name, prefilled from the "name" intent extra, and submits it through
 * ApiService.updateUserName. The request carries a sign built by MD5-hashing the user id, the name
 * and a fixed suffix. It is sent through RxSchedulers2 and an ApiObserver; on success it toasts
 * the server's Content, stores the name in the application's userInfo and closes. Saving rejects
 * empty names and names over 10 characters, and hides the soft keyboard before sending. A Handler
 * also reacts to message 10001 by setting a per-user task flag in preferences and updating
 * userInfo.last_name.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.ApiResponse;
import unnamed.ApiService;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.LogUtil;
import unnamed.RequestHelper;
import unnamed.Analytics;
import unnamed.DownloadClient;
import unnamed.RxSchedulers2;
import unnamed.ApiObserver;
import unnamed.Md5Util;

public class UpdateUserNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private ImageView clearIcon;
    private Button saveButton;

    /**
     * Read from the "ggid" preference in initViews. It feeds the request's signature and prefixes
     * the task flag key.
     */
    private String userId;
    /**
     * Application singleton whose userInfo receives the saved name on success.
     */
    private ReaderApplication app;

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Expects obj to be an ApiResponse. A null obj is treated as a failure and shows
                // the generic modify_name_tip3 text.
                case 10001: {
                    if (msg.obj != null) {
                        ApiResponse response = (ApiResponse) msg.obj;
                        if (response.Success) {
                            Toast.makeText(UpdateUserNameActivity.this, response.Content,
                                    Toast.LENGTH_LONG).show();

                            // Marks the per-user key userId + "_5" in the "task" preferences. For
                            // example, user id 42 writes "42_5" = true. It is written only when it
                            // is not already set and userId is non-null.
                            if (!PrefUtil.getBoolean(UpdateUserNameActivity.this, "task",
                                    userId + "_5") && userId != null) {
                                PrefUtil.putBoolean(
                                        UpdateUserNameActivity.this,
                                        "task",
                                        userId + "_5", true);
                            }
                            // The screen closes only if the field still holds a non-empty name;
                            // otherwise it stays open after the toast.
                            if (nameEdit.getText() != null) {
                                if (!StringUtils.isEmpty(nameEdit.getText().toString())) {
                                    app.userInfo.last_name = nameEdit.getText().toString();
                                    finish();
                                }
                            }

                        } else {
                            Toast.makeText(UpdateUserNameActivity.this, response.ErrorMsg,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(UpdateUserNameActivity.this,
                                getResources().getString(R.string.modify_name_tip3),
                                Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_update_name);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.update_name);

        Intent intent = getIntent();
        String lastName = intent.getStringExtra("name");
        app = ReaderApplication.getInstance();

        clearIcon = (ImageView) findViewById(R.id.iv_u_clear);
        saveButton = (Button) findViewById(R.id.bt_save);
        nameEdit = (EditText) findViewById(R.id.ed_bind_username);

        saveButton.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        // A null extra leaves the field empty. The cursor is moved to the end only when a name was
        // passed; for example, "Anna" puts it at index 4.
        nameEdit.setText(lastName);
        if (lastName != null) {
            nameEdit.setSelection(lastName.length());
        }

        userId = PrefUtil.getString(this, "ggid");

        // The watcher is added after the prefill, so the initial setText does not trigger it. The
        // clear icon's first visibility comes from the layout.
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (nameEdit.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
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

    private void updateName(String name) {
        // The user id, name and suffix are joined in that order before hashing. Any change to the
        // order, the name or the suffix produces a different sign.
        String password = userId + name + "YOUR_SIGN_SECRET";
        String sign = new Md5Util().md5(password);
        LogUtil.log(sign + "," + userId + "," + name);

        // The user id, the name and the sign go in together with RequestHelper's common
        // parameters. The stream goes through RxSchedulers2.applySchedulers before the observer
        // subscribes.
        DownloadClient.create(ApiService.class)
                .updateUserName(userId, name, sign, RequestHelper.buildCommonParams())
                .compose(RxSchedulers2::applySchedulers)
                .subscribe(new ApiObserver() {
                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((ApiResponse) t);
                    }

                    // A failure reported through onError shows the generic modify_name_tip3 text
                    // and leaves the screen open.
                    @Override
                    public void onError(String message) {
                        Toast.makeText(UpdateUserNameActivity.this,
                                getResources().getString(R.string.modify_name_tip3),
                                Toast.LENGTH_SHORT).show();
                    }

                    // An unsuccessful response shows nothing on this path. A successful one writes
                    // userInfo.name, whereas the handler path writes userInfo.last_name.
                    protected void handleResponse(ApiResponse info) {
                        if (info.Success) {
                            Toast.makeText(UpdateUserNameActivity.this, info.Content,
                                    Toast.LENGTH_LONG).show();
                            if (nameEdit.getText() != null) {
                                if (!StringUtils.isEmpty(nameEdit.getText().toString())) {
                                    app.userInfo.name = nameEdit.getText().toString();
                                    finish();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_u_clear: {
                nameEdit.setText("");
            }
                break;
            case R.id.bt_save: {
                // Both checks run before the keyboard is hidden, so a rejected name leaves the
                // keyboard up for correction.
                if (StringUtils.isEmpty(nameEdit.getText().toString())) {
                    Toast.makeText(UpdateUserNameActivity.this,
                            getResources().getString(R.string.modify_name_tip0), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Counts UTF-16 chars: a 10-character name passes and an 11-character name is
                // rejected.
                if (nameEdit.getText().toString().length() > 10) {
                    Toast.makeText(UpdateUserNameActivity.this,
                            getResources().getString(R.string.modify_name_tip1), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                ((InputMethodManager) UpdateUserNameActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                // The keyboard is hidden first using the focused view's window token. The name is
                // read again from the field when the request is sent.
                updateName(nameEdit.getText().toString());
            }
                break;
            case R.id.bt_back: {
                onBackPressed();
                // The result is set after onBackPressed has already been called.
                setResult(RESULT_OK);
            }
                break;

            default:
                break;
        }
    }

}
