/*
 * Shows the signed-in user's avatar, nickname, ggid and phone from the shared
 * ReaderApplication.userInfo, and lets the user change them through child screens. Each row click
 * starts another activity with a request code, and onActivityResult updates the matching views
 * when that activity returns. Changing the avatar is a chain: the picker dialog saves a new file
 * path under "avtarO", the camera or gallery image is written to that path, ImageViewZoomActivity
 * follows, and refreshAvatar then loads the path stored under ggid + "avtar". Avatar and nickname
 * changes are also posted on RxBus when it has observers.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.evrotia.bookv4.view.TitleBar;

import java.io.File;
import java.lang.ref.WeakReference;

import unnamed.NicknameChangedEvent;
import unnamed.ApiResponse;
import unnamed.UserInfo;
import unnamed.CacheManager;
import unnamed.AppPaths;
import unnamed.PrefUtil;
import unnamed.LogUtil;
import unnamed.RxBus;
import unnamed.CommonDialog;
import unnamed.Analytics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.AvatarChangedEvent;

public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ReaderApplication app;
    /**
     * Set from userInfo.mobile in refreshUserInfo or from the bind-phone result; while true,
     * tapping the phone row does nothing.
     */
    private boolean hasBoundPhone;
    private RelativeLayout nickNameLayout, userGgLayout, phoneNumLayout, updatePasswordLayout;
    private ImageView userIconView, newMsgIcon, phoneArrowIcon;
    private CommonDialog uploadDialog;
    /**
     * Static, so every instance shares it and each initViews call replaces it; it holds the
     * activity only weakly, so a queued message cannot keep a finished screen in memory.
     */
    private static UserInfoActivityHandler handler;
    /**
     * avatarPath is filled only by refreshAvatar and is what the handler later posts in its
     * AvatarChangedEvent; ggid comes from preferences and prefixes the key under which the avatar
     * path is stored.
     */
    private String avatarPath, ggid;
    private TextView nickNameText, ggidText, phoneNumText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        // Views must be bound and ggid read before refreshUserInfo runs, because it uses both.
        initViews();
        refreshUserInfo();
    }

    private void initViews() {
        // With no looper argument the Handler binds to the thread running onCreate, the main
        // thread, so handleMessage may touch views directly.
        handler = new UserInfoActivityHandler(this);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.user_info);
        app = ReaderApplication.getInstance();
        nickNameLayout = (RelativeLayout) findViewById(R.id.bt_nick_name);
        userGgLayout = (RelativeLayout) findViewById(R.id.bt_user_gg);
        phoneNumLayout = (RelativeLayout) findViewById(R.id.bt_phone_num);
        updatePasswordLayout = (RelativeLayout) findViewById(R.id.bt_update_password);
        userIconView = (ImageView) findViewById(R.id.user_icon_iv);
        newMsgIcon = (ImageView) findViewById(R.id.iv_new_msg);
        phoneArrowIcon = (ImageView) findViewById(R.id.iv_user_phone_arrow);
        nickNameText = (TextView) findViewById(R.id.user_nick_name);
        ggidText = (TextView) findViewById(R.id.user_gg);
        phoneNumText = (TextView) findViewById(R.id.user_phone_num);
        nickNameLayout.setOnClickListener(this);
        userGgLayout.setOnClickListener(this);
        phoneNumLayout.setOnClickListener(this);
        updatePasswordLayout.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        ggid = PrefUtil.getString(this, "ggid");
    }

    public void refreshUserInfo() {
        // Without a logged-in user nothing is filled in and the layout's default texts and images
        // stay.
        if (app.userInfo != null) {
            UserInfo userInfo = app.userInfo;
            String avatapStr = AppPaths.getInstance(this).getString2(ggid + "avtar", "");
            // a local avatar older than one day is replaced by the remote one
            if (CacheManager.getInstance().isExpired(avatapStr, 24 * 60)) {
                Glide.with(this).load(userInfo.imgUrl).apply(new RequestOptions().placeholder(R.drawable.user_head).error(R.drawable.user_head).transform(new GlideCircleTransform())).into(userIconView);
            } else {
                // If the stored path is still fresh but the file is gone, no image is loaded, so
                // the view keeps what it already shows.
                File file = new File(avatapStr);
                if (file.exists()) {
                    Log.e("UserInfo", "refreshUI:" + userIconView);
                    Glide.with(this).load(avatapStr).apply(new RequestOptions().placeholder(R.drawable.user_head).error(R.drawable.user_head).transform(new GlideCircleTransform())).into(userIconView);
                }
            }
            // A bound phone hides the arrow with INVISIBLE, which keeps its space in the row, and
            // removes the new-message dot; an unbound phone shows both as a prompt to bind.
            if (!TextUtils.isEmpty(userInfo.mobile)) {
                phoneNumText.setText(userInfo.mobile);
                hasBoundPhone = true;
                phoneArrowIcon.setVisibility(View.INVISIBLE);
                newMsgIcon.setVisibility(View.GONE);
            } else {
                hasBoundPhone = false;
                newMsgIcon.setVisibility(View.VISIBLE);
                phoneArrowIcon.setVisibility(View.VISIBLE);
                String noPhone = "未绑定手机号";
                phoneNumText.setText(noPhone);
            }
            // Falls back to last_name when name is null or empty.
            nickNameText.setText(TextUtils.isEmpty(userInfo.name) ? userInfo.last_name : userInfo.name);
            ggidText.setText(userInfo.ggid);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped first; the cancelled flag then makes the handler ignore any
        // message that still arrives after this instance is gone.
        handler.removeCallbacksAndMessages(null);
        handler.setCancelled(true);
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
    public void onBackPressed() {
        // Every back exit, including the title bar button that routes here, returns RESULT_OK to
        // the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_nick_name:
                Intent updateUserNameIntent = new Intent(this, UpdateUserNameActivity.class);
                // Passes the nickname currently shown, as a CharSequence, so the edit screen
                // starts from it.
                updateUserNameIntent.putExtra("name", nickNameText.getText());
                // Request 34 is shared with the password screen below, so either result runs the
                // same nickname refresh in onActivityResult.
                startActivityForResult(updateUserNameIntent, 34);
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_phone_num:
                if (!hasBoundPhone) {
                    Intent phoneIntent = new Intent(this, BindPhoneActivity.class);
                    startActivityForResult(phoneIntent, 33);
                    overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
                break;
            case R.id.bt_update_password:
                Intent updatePwdIntent = new Intent(this, UpdatePasswordActivity.class);
                startActivityForResult(updatePwdIntent, 34);
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.user_icon_iv:
                // A logged-out user is sent to login with request 50 instead of the avatar picker.
                if (app.userInfo != null) {
                    btnUploadPicture(userIconView);
                } else {
                    Analytics.onEvent(this, "login_center");
                    startLoginActivity();
                }
                break;
        }

    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        intent.putExtra("frompage", "usercenter_activity");
        startActivityForResult(intent, 50);
        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }

    public void btnUploadPicture(View v) {

        // Everything below needs external storage; without it only a toast is shown.
        boolean isMount = PhotoUtil.isSDCardReady();
        if (isMount) {
            String path = AppPaths.sdcardRoot + "/3GBOOK";
            File dirFile = new File(path);
            // mkdir creates only the last path segment, so 3GBOOK, user and images are created one
            // level at a time in this order; skipping a level would make the deeper mkdir fail.
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            String userPath = AppPaths.sdcardRoot + "/3GBOOK/user";
            dirFile = new File(userPath);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            final String imagesPath = AppPaths.sdcardRoot + "/3GBOOK/user/images/";
            File file = new File(imagesPath);
            if (!file.exists()) {
                file.mkdir();
            }

            CommonDialog.OnDialogClickListener listener = new CommonDialog.OnDialogClickListener() {
                @Override
                public void onDialogClick(int buttonClickId) {
                    // A fresh path, imagesPath + currentTimeMillis + ".jpg", is saved under
                    // "avtarO" on any dialog click before the branch, so the camera and gallery
                    // results later read the same key.
                    String imgPath = imagesPath + System.currentTimeMillis() + ".jpg";
                    AppPaths.getInstance(UserInfoActivity.this).putString("avtarO", imgPath);
                    // Button 10001 takes a photo and 10002 picks from the gallery; the camera
                    // writes its full image straight to the saved path through the FileProvider
                    // authority, package name + ".fileprovider".
                    if (buttonClickId == 10001) {
                        uploadDialog.dismiss();
                        // On a device without a camera only a toast appears and no request 40
                        // result will come back.
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                    UserInfoActivity.this, getPackageName() + ".fileprovider", new File(imgPath)));
                            startActivityForResult(intent, 40);
                        } else {
                            Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.selectcameraapp_none), Toast.LENGTH_LONG).show();
                        }
                    } else if (buttonClickId == 10002) {
                        uploadDialog.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            pickImageFromGallery();
                        } else {
                            pickImageFromGallery();
                        }
                    }

                }


            };


            // Kept in a field so the listener above can dismiss it; touching outside also closes
            // it without choosing.
            uploadDialog = new CommonDialog(this, R.style.select_dialog, 6, getResources().getString(R.string.dialog_change_avtar_title), R.drawable.dialog_tip_icon, "", listener);
            uploadDialog.setCanceledOnTouchOutside(true);
            uploadDialog.show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.selectsdkapp_none), Toast.LENGTH_SHORT).show();
        }
    }

    private void pickImageFromGallery() {
        // Picks from the external image store; the chosen image comes back as request 41 with a
        // content Uri in data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 41);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String outPathString;
        switch (requestCode) {
            // A null intent means the bind screen closed without a result. Otherwise the phone
            // text is set from the extra whatever hasSuccess says, but the icons are hidden only
            // on success.
            case 33://绑定手机
                if (data == null) break;
                hasBoundPhone = data.getBooleanExtra("hasSuccess", false);
                String phone = data.getStringExtra("phone");
                phoneNumText.setText(phone);
                if (hasBoundPhone) {
                    phoneArrowIcon.setVisibility(View.INVISIBLE);
                    newMsgIcon.setVisibility(View.GONE);
                }
                break;
            case 34://更新用户名
                // The new name is read from the shared app.userInfo, not from the returned intent,
                // and is posted on RxBus only when someone is listening.
                if (app.userInfo == null) break;
                if (RxBus.getInstance().hasObservers()) {
                    RxBus.getInstance().post(new NicknameChangedEvent(app.userInfo.name));
                }
                nickNameText.setText(app.userInfo.name);
                break;
            case 40:
                // Camera result: the photo was written to the path saved under "avtarO", which is
                // passed with the display to PhotoUtil.compressImage before the zoom screen opens
                // with request 49.
                outPathString = AppPaths.getInstance(this).getString2("avtarO", "");
                if (resultCode == RESULT_OK) {
                    if (outPathString != null) {
                        PhotoUtil.compressImage(outPathString, 100, getWindowManager().getDefaultDisplay());
                        Intent intent = new Intent();
                        intent.setClass(this, ImageViewZoomActivity.class);
                        intent.putExtra("imagePath", outPathString);
                        startActivityForResult(intent, 49);

                    }
                }
                break;
            case 41:
                outPathString = AppPaths.getInstance(this).getString2("avtarO", "");
                // Gallery result: the picked Uri is resolved to a file path and decoded against
                // the display; the bitmap is then rotated by the degree read from that file, so 90
                // turns a sideways photo upright, and written to the saved "avtarO" path.
                if (resultCode == RESULT_OK && data != null) {
                    LogUtil.log("USER_GALLERY:" + outPathString);
                    Uri selectedImage = data.getData();
                    Display display = getWindowManager().getDefaultDisplay();
                    String picPath = PhotoUtil.getPath(this, selectedImage);
                    Bitmap bitmap = PhotoUtil.getBitpMap(this, picPath, display);

                    // If decoding fails nothing more happens and no message is shown.
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        int degree = PhotoUtil.readPictureDegree(picPath);
                        matrix.setRotate(degree);
                        PhotoUtil.writeToFile(outPathString, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), 100);
                        // The source bitmap is freed only after the rotated copy has been written
                        // to the file.
                        bitmap.recycle();

                        Intent intent = new Intent(this, ImageViewZoomActivity.class);
                        intent.putExtra("imagePath", outPathString);
                        startActivityForResult(intent, 49);
                    }
                }
                break;
            case 49:
                // Only result code 11000 from the zoom screen reloads the avatar; any other
                // result, including a back press, leaves the old one.
                if (resultCode == 11000) {
                    LogUtil.log("IMAGECROP");
                    refreshAvatar();
                }
                break;
        }
    }

    public void refreshAvatar() {
        // ggid is read again because the stored avatar path sits under ggid + "avtar"; if that
        // file does not exist only a log line results.
        ggid = PrefUtil.getString(this, "ggid");
        avatarPath = AppPaths.getInstance(UserInfoActivity.this).getString2(ggid + "avtar", "");
        LogUtil.log("path:" + avatarPath);
        File file = new File(avatarPath);
        if (file.exists()) {
            // On success the user sees a toast, listeners get the new path, and the view loads it
            // with the same circle crop and fallback image as refreshUserInfo.
            Toast.makeText(UserInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
            if (RxBus.getInstance().hasObservers()) {
                RxBus.getInstance().post(new AvatarChangedEvent(avatarPath));
            }
            Glide.with(this).load(avatarPath).apply(new RequestOptions().placeholder(R.drawable.user_head).error(R.drawable.user_head).transform(new GlideCircleTransform())).into(userIconView);
        } else {
            LogUtil.log("file is null");
        }
    }

    /**
     * Runs on the main thread and reaches the activity through a weak reference, so a message
     * arriving after the screen is destroyed does nothing.
     */
    static class UserInfoActivityHandler extends Handler {
        //弱引用
        WeakReference<UserInfoActivity> activityRef;
        boolean cancelled;

        public UserInfoActivityHandler(UserInfoActivity activity) {
            activityRef = new WeakReference<>(activity);

        }

        public void setCancelled(boolean cancel) {
            this.cancelled = cancel;

        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference or the cancelled flag ends handling before the message is read.
            UserInfoActivity activity = activityRef.get();
            Log.e("UserInfoActivity", "activity:" + activity);
            if (activity == null) {
                return;
            }
            if (cancelled) {
                return;
            }

            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // 10004 carries an ApiResponse in obj; both outcomes toast its ErrorMsg, and only
                // success posts the avatarPath last set by refreshAvatar and reloads the user
                // info.
                case 10004:
                    if (msg.obj != null) {
                        ApiResponse apiResponse = (ApiResponse) msg.obj;
                        if (apiResponse.Success) {
                            Toast.makeText(activity, apiResponse.ErrorMsg, Toast.LENGTH_LONG).show();
                            if (RxBus.getInstance().hasObservers()) {
                                RxBus.getInstance().post(new AvatarChangedEvent(activity.avatarPath));
                            }
                            activity.refreshUserInfo();
                        } else {
                            Toast.makeText(activity, apiResponse.ErrorMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    }
}
