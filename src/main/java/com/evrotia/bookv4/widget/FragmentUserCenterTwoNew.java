package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.ConsumerRechargeActivity;
import com.evrotia.bookv4.ui.DailyTaskActivity;
import com.evrotia.bookv4.ui.GiftActivity;
import com.evrotia.bookv4.ui.ImageViewZoomActivity;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.MyCouponActivity;
import com.evrotia.bookv4.ui.MyMonthAreaActivity;
import com.evrotia.bookv4.ui.SettingActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserFeedbackActivity;
import com.evrotia.bookv4.ui.UserInfoActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.VIPActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.io.File;
import java.util.List;

import unnamed.RewardInfo;
import unnamed.UserInfo;
import unnamed.ApiResponse;
import unnamed.CacheManager;
import unnamed.AppPaths;
import unnamed.Logger;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.GgidReportTask;
import unnamed.UserInfoTask;
import unnamed.GgidQueryTask;
import unnamed.UploadImageTask;
import unnamed.CommonDialog;
import unnamed.Analytics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class FragmentUserCenterTwoNew extends BaseFragment implements View.OnClickListener {
    private final String TAG = FragmentUserCenterTwoNew.class.getSimpleName();

    private View mainView = null;

    private ReaderApplication readerApplication;

    private Activity activity;

    private ImageView userIcon;

    private TextView userNameTv;

    private TextView guliTv;

    private TextView doudouTv;

    private boolean isExit;

    private LinearLayout bt_msg_center;

    private TextView tv_VIP;

    private RelativeLayout headUser;

    private TextView tv_GG;

    private ImageView tipIv;

    private String cacheRefresh = "";

    private TextView unreadCount;

    private LinearLayout giftBt;

    public static final int USER_CAMERA = 40;

    public static final int USER_GALLERY = 41;

    public static final int IMAGECROP = 49;

    public static final int RESULT_LOGIN = 50;

    private GgidQueryTask noticeUnReadUtil;

    public boolean isModifyName = false; // 是否修改昵称

    private List<RewardInfo> activityGiftList;

    private ImageView iv_gift;

    private TextView tv_gift;

    private String ggid;

    private CommonDialog imageDialog;

    private volatile int count = 0;

    private boolean hasInit = true;

    public static final int ATTEND_MONEY = 48;

    public static final int GIFT_RESULT = 51;

    /** 跳转使用 */
    public static final int UPDATE_USER = 52;

    private String resCount = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.usercenter_two_new, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentView(mainView);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("userCenterTwo");
        //检测是否显示小红点
        if (PrefUtil.getBoolean(activity, "message", "tip2")) {
            setMessageGone();
            PrefUtil.putBoolean(activity, "message", "tip2", false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("userCenterTwo");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    public void setHasExit(boolean isExit) {
        this.isExit = isExit;
    }

    public boolean getHasExit() {
        return this.isExit;
    }

    private void init() {
        readerApplication = ReaderApplication.getInstance();
        isExit = PrefUtil.getBoolean(activity, "usercenter", "exit");
        userIcon = (ImageView) mainView.findViewById(R.id.user_icon_iv);
        userNameTv = (TextView) mainView.findViewById(R.id.tv_username);
        guliTv = (TextView) mainView.findViewById(R.id.guli_count);
        doudouTv = (TextView) mainView.findViewById(R.id.doudou_count);
        LinearLayout rechargeBt = (LinearLayout) mainView.findViewById(R.id.bt_recharge);
        LinearLayout userAttendanceBy = (LinearLayout) mainView.findViewById(R.id.bt_user_attendence);
        bt_msg_center = (LinearLayout) mainView.findViewById(R.id.bt_msg_center);
        LinearLayout consumerBt = (LinearLayout) mainView.findViewById(R.id.bt_consumer);
        LinearLayout settingBt = (LinearLayout) mainView.findViewById(R.id.bt_setting);
        LinearLayout  myMouthBt = (LinearLayout) mainView.findViewById(R.id.bt_my_mouth);
        LinearLayout myCouponBt = (LinearLayout) mainView.findViewById(R.id.bt_my_coupon);
        LinearLayout userMissionBt = (LinearLayout) mainView.findViewById(R.id.bt_user_mission);
        LinearLayout userFeedBack = (LinearLayout) mainView.findViewById(R.id.bt_feed_back);
        giftBt = (LinearLayout) mainView.findViewById(R.id.bt_gift);
        tv_VIP = (TextView) mainView.findViewById(R.id.level_count);
        tv_gift = (TextView) mainView.findViewById(R.id.tv_gift);
        iv_gift = (ImageView) mainView.findViewById(R.id.iv_gift);
        tipIv = (ImageView) mainView.findViewById(R.id.iv_new_msg);
        headUser = (RelativeLayout) mainView.findViewById(R.id.layout_user_head);
        tv_GG = (TextView) mainView.findViewById(R.id.gg_num);
        unreadCount = (TextView) mainView.findViewById(R.id.user_unread_count);
        rechargeBt.setOnClickListener(this);
        userAttendanceBy.setOnClickListener(this);
        bt_msg_center.setOnClickListener(this);
        consumerBt.setOnClickListener(this);
        settingBt.setOnClickListener(this);
        myMouthBt.setOnClickListener(this);
        myCouponBt.setOnClickListener(this);
        giftBt.setOnClickListener(this);
        userNameTv.setOnClickListener(this);
        tv_VIP.setOnClickListener(this);
        headUser.setOnClickListener(this);
        userMissionBt.setOnClickListener(this);
        userFeedBack.setOnClickListener(this);
    }

    private void requestData() {
        setLogining();
        getUserInfo();
        getActivityList();
        getUnreadCount();
    }

    private void getUnreadCount() {
        noticeUnReadUtil = new GgidQueryTask(activity, handler);
        noticeUnReadUtil.execute(new Void[0]);
    }

    public void setLogining() {
        userNameTv.setText(getResources().getString(R.string.logining));
    }

    private synchronized void hasShow() {
        if (count == 2) {
            setContentShown(true);
            count = 0;
            hasInit = true;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 37: {
                if (msg.obj != null) {
                    String count = (String) msg.obj;
                    readerApplication.unreadCountText = count;
                    refreshMessage(count);
                }
            }
                break;
            case 10004: {
                if (null != msg.obj) {
                    ApiResponse feedback = (ApiResponse) msg.obj;
                    if (feedback.Success) {
                        Toast.makeText(activity, feedback.ErrorMsg, Toast.LENGTH_LONG).show();
                        cacheRefresh = "cacheRefresh";
                        getUserInfo();
                    } else {
                        Toast.makeText(activity, feedback.ErrorMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
                break;
            default:
                break;
            }
            return false;
        }
    });

    public void getActivityList() {
        String ggid = PrefUtil.getString(getActivity(), "ggid");
        if (ggid != null && !ggid.equals("")) {
            GgidReportTask ggidReportTask = new GgidReportTask(activity, new Handler(new Handler.Callback() {

                @SuppressWarnings("unchecked")
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1003) {
                        activityGiftList = (List<RewardInfo>) msg.obj;
                        if (activityGiftList != null && !activityGiftList.isEmpty()) {
                            setGiftState(1);
                        } else {
                            setGiftState(0);
                        }
                        if (hasInit) {
                            count++;
                            hasShow();
                        }
                    }
                    return false;
                }
            }));
            ggidReportTask.execute(ggid);
        } else {
            tv_gift.setTextColor(activity.getResources().getColor(R.color._202020));
            iv_gift.setBackgroundResource(R.drawable.user_new_package);
            giftBt.setEnabled(true);
            if (hasInit) {
                count++;
                hasShow();
            }
        }
    }

    public void setGiftState(int state) {
        if (activity == null) {
            return;
        }
        if (state == 0) {
            tv_gift.setTextColor(activity.getResources().getColor(R.color._b2b2b2));
            iv_gift.setBackgroundResource(R.drawable.user_new_package_);
            giftBt.setEnabled(false);
        } else if (state == 1) {
            tv_gift.setTextColor(activity.getResources().getColor(R.color._202020));
            iv_gift.setBackgroundResource(R.drawable.user_new_package);
            giftBt.setEnabled(true);
        }
    }

    public void getUserInfo() {
        ggid = PrefUtil.getString(getActivity(), "ggid");
        Logger.debug(TAG, "ggid:" + ggid);
        if (ggid != null && !ggid.equals("")) {
            UserInfoTask bookUserTask = new UserInfoTask(activity, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1001) {
                        if (msg.obj != null) {
                            cacheRefresh = "";
                            readerApplication.userInfo = (UserInfo) msg.obj;
                            refreshUI();
                        }

                        if (hasInit) {
                            count++;
                            hasShow();
                        }
                    }

                    return false;
                }
            }), false);
            bookUserTask.execute(new String[]{ggid, cacheRefresh});
        } else {
            if (isAdded()) {
                userNameTv.setText(getResources().getString(R.string.user_tourist));
                tv_VIP.setVisibility(View.GONE);
                tv_GG.setVisibility(View.GONE);
                guliTv.setText("0");
                doudouTv.setText("0");
                userIcon.setImageResource(R.drawable.user_head_rect);
                if (hasInit) {
                    count++;
                    hasShow();
                }
            }
        }

    }

    public void refreshUI() {
        if (readerApplication.userInfo != null) {
            String userPrefix = getResources().getString(R.string.user_book_friend);
            if (TextUtils.isEmpty(readerApplication.userInfo.site_nick_name)
                    || readerApplication.userInfo.site_nick_name.equals(readerApplication.userInfo.ggid)) {
                userNameTv.setText(userPrefix + readerApplication.userInfo.ggid);
            } else {
                userNameTv.setText(readerApplication.userInfo.site_nick_name);
            }
            tv_GG.setVisibility(View.VISIBLE);
            guliTv.setText("" + readerApplication.userInfo.charge_money);
            doudouTv.setText("" + readerApplication.userInfo.gift_money);
            tv_GG.setText("GG号:" + readerApplication.userInfo.ggid);
            // 加载头像
            String filePath = AppPaths.getInstance(activity).getString2(ggid + "avtar", "");
            if (CacheManager.getInstance().isExpired(filePath, 60 * 24)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                AppPaths.getInstance(activity).remove(ggid + "avtar");
            }
            if (!CacheManager.getInstance().isExpired(filePath, 60 * 24)) {
                if (new File(filePath).exists()) {
                    Glide.with(getActivity()).load(filePath)
                            .apply(new RequestOptions().placeholder(R.drawable.user_head).error(R.drawable.user_head)
                                    .transform(new GlideCircleTransform()))
                            .into(userIcon);
                }
            } else {
                if (readerApplication.userInfo.face_pic.equals("")) {
                    userIcon.setImageResource(R.drawable.user_head_rect);
                } else {
                    Glide.with(getActivity()).load(readerApplication.userInfo.face_pic)
                            .apply(new RequestOptions().placeholder(R.drawable.user_head).error(R.drawable.user_head)
                                    .transform(new GlideCircleTransform()))
                            .into(userIcon);
                }
            }

            if (readerApplication.userInfo.level > 0) {
                tv_VIP.setText(getResources().getString(R.string.VIP) + readerApplication.userInfo.level);
                tv_VIP.setVisibility(View.VISIBLE);
            } else {
                tv_VIP.setVisibility(View.GONE);
            }
            /* 修改书城小红点显示 */
            if (readerApplication.tipRead) {
                tipIv.setVisibility(View.GONE);
                if ("".equals(resCount) || "0".equals(resCount)) {
                    if (getParentFragment() != null) {
                        ((FragmentBookStore) getParentFragment()).setTipDotVisiable(true);
                    }
                }
            } else {
                tipIv.setVisibility(View.VISIBLE);
                if (getParentFragment() != null) {
                    ((FragmentBookStore) getParentFragment()).setTipDotVisiable(false);
                }
            }

            if (!readerApplication.unreadCountText.equals("") && !readerApplication.unreadCountText.equals("0")) {
                unreadCount.setText(readerApplication.unreadCountText);
                unreadCount.setVisibility(View.VISIBLE);

                if (getParentFragment() != null) {
                    ((FragmentBookStore) getParentFragment()).setTipDotVisiable(false);
                }
            }
        } else {
            tipIv.setVisibility(View.GONE);
            userNameTv.setText(getString(R.string.user_tourist));
            tv_VIP.setVisibility(View.GONE);
            tv_GG.setVisibility(View.GONE);
            guliTv.setText("");

            doudouTv.setText("");
            userIcon.setImageResource(R.drawable.user_head_rect);
            unreadCount.setVisibility(View.GONE);
            ((FragmentBookStore) getParentFragment()).setTipDotVisiable(true);
        }
    }

    public void setMessageGone() {
        unreadCount.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (R.id.bt_recharge == v.getId()) {
            Analytics.onEvent(activity, "recharge", "mine_recharge");
            Intent intent = new Intent(activity, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("pageid", 4); // 充值界面
            bundle.putString("from", "usercenter_activity");
            intent.putExtras(bundle);
            getParentFragment().startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (R.id.bt_user_attendence == v.getId()) {// 签到
            if (readerApplication.userInfo == null || readerApplication.userInfo.ggid == null
                    || readerApplication.userInfo.ggid.equals("")) {
                Analytics.onEvent(activity, "login_center");
                skipLogin();
            } else {
                Analytics.onEvent(activity, "sign_in_mine");
                Intent intent = new Intent(activity, UserAttendanceActivity.class);
                getParentFragment().startActivityForResult(intent, ATTEND_MONEY);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        } else if (R.id.bt_msg_center == v.getId()) {// 消息中心
            Intent intent = new Intent(activity, MessageActivity.class);
            getParentFragment().startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (R.id.bt_consumer == v.getId()) {// 消费记录
            if (readerApplication.userInfo == null || readerApplication.userInfo.ggid == null
                    || readerApplication.userInfo.ggid.equals("")) {
                Analytics.onEvent(activity, "login_center");
                skipLogin();
            } else {
                Analytics.onEvent(activity, "record_consumer_center");
                getParentFragment().startActivity(new Intent(activity, ConsumerRechargeActivity.class));
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (R.id.bt_setting == v.getId()) {// 设置
            Analytics.onEvent(activity, "reading_setting", "mine");
            getParentFragment().startActivityForResult(new Intent(activity, SettingActivity.class), RESULT_LOGIN);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (R.id.bt_gift == v.getId()) {// 礼包
            if (readerApplication.userInfo == null || readerApplication.userInfo.ggid == null
                    || readerApplication.userInfo.ggid.equals("")) {
                Analytics.onEvent(activity, "login_center");
                skipLogin();
            } else {
                getParentFragment().startActivityForResult(new Intent(activity, GiftActivity.class), GIFT_RESULT);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        } else if (R.id.level_count == v.getId()) {
            getParentFragment().startActivity(new Intent(activity, VIPActivity.class));
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (R.id.layout_user_head == v.getId()) {// 用户头像，昵称等信息
            // 如果用户未登录，跳转到登录界面
            if (readerApplication.userInfo == null || readerApplication.userInfo.ggid == null) {
                skipLogin();
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, UserInfoActivity.class);
                activity.startActivityForResult(intent, UPDATE_USER);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        } else if (v.getId() == R.id.bt_my_mouth) {// 我的包月专区
            Analytics.onEvent(activity, "into_my_monthly");
            startActivity(new Intent(activity, MyMonthAreaActivity.class));
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (v.getId() == R.id.bt_my_coupon) {// 我的卡券
            if (readerApplication.userInfo == null || readerApplication.userInfo.ggid == null
                    || readerApplication.userInfo.ggid.equals("")) {
                Intent intent = new Intent(activity, UserLoginActivity.class);
                intent.putExtra("frompage", "usercenter");
                activity.startActivity(intent);
            } else {
                Analytics.onEvent(activity, "click_reading_coupon");
                startActivity(new Intent(activity, MyCouponActivity.class));
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        } else if (v.getId() == R.id.bt_user_mission) {// 每日任务
            if (!StringUtils.isEmpty(ggid)) {
                Analytics.onEvent(activity, "into_task");
                activity.startActivity(new Intent(activity, DailyTaskActivity.class));
            } else {
                Analytics.onEvent(activity, "login_left");
                Intent intent = new Intent(activity, UserLoginActivity.class);
                intent.putExtra("frompage", "usercenter");
                activity.startActivity(intent);
            }
        } else if (v.getId() == R.id.tv_username) {// 未登录则跳转登录界面
            ggid = PrefUtil.getString(getActivity(), "ggid");
            if (StringUtils.isEmpty(ggid)) {
                skipLogin();
            }
        } else if (v.getId() == R.id.bt_feed_back) {// 用户反馈
            startActivity(new Intent(getActivity(), UserFeedbackActivity.class));
        }
    }

    private void skipLogin() {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        intent.putExtra("frompage", "usercenter_activity");
        activity.startActivityForResult(intent, RESULT_LOGIN);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }

    public void setModifyGone() {
        isModifyName = false;
    }

    public void btnUploadPicture(View v) {
        if (PhotoUtil.isSDCardReady()) {
            try {
                ggid = PrefUtil.getString(getActivity(), "ggid");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String str = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK";
            File f = new File(str);
            if (!f.exists()) {
                f.mkdir();
            }

            str = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/user";
            f = new File(str);
            if (!f.exists()) {
                f.mkdir();
            }

            str = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/user/images";
            f = new File(str);
            if (!f.exists()) {
                f.mkdir();
            }

            CommonDialog.OnDialogClickListener clickListener = new CommonDialog.OnDialogClickListener() {

                @Override
                public void onDialogClick(int which) {
                    String imagePath = Environment.getExternalStorageDirectory().getPath()
                            + "/3GBOOK/user/images/" + System.currentTimeMillis()
                            + ".jpg";
                    AppPaths.getInstance(activity).putString("avtarO", imagePath);
                    if (which == 10001) {
                        imageDialog.dismiss();
                        PackageManager pm = activity.getPackageManager();
                        if (pm.hasSystemFeature("android.hardware.camera")) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                    activity, activity.getPackageName() + ".fileprovider", new File(imagePath)));
                            getParentFragment().startActivityForResult(intent, USER_CAMERA);
                        } else {
                            Toast.makeText(activity, getResources().getString(R.string.selectcameraapp_none),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else if (which == 10002) {
                        imageDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        getParentFragment().startActivityForResult(intent, USER_GALLERY);
                    }
                }
            };
            imageDialog = new CommonDialog(activity, R.style.select_dialog, 6,
                    getResources().getString(R.string.dialog_change_avtar_title), R.drawable.dialog_tip_icon, "",
                    clickListener);
            imageDialog.setCanceledOnTouchOutside(true);
            imageDialog.show();
        } else {
            Toast.makeText(activity, getResources().getString(R.string.selectsdkapp_none), Toast.LENGTH_SHORT).show();
        }
    }

    public void setAvatar() {
        // 更换头像成功,完成更换头像的任务
        if (!PrefUtil.getBoolean(activity, "task", ggid + "_7") && ggid != null) {
            PrefUtil.putBoolean(activity, "task", ggid + "_7", true);
        }

        // 上传头像
        String imagePath = AppPaths.getInstance(activity).getString2(ggid + "avtar", "");
        File file = new File(imagePath);
        if (file.exists()) {
            UploadImageTask feedTask = new UploadImageTask(activity, handler, ggid, file);
            feedTask.execute(new Void[0]);
        }
        refreshUI();
    }

    private void refreshMessage(String msg) {
        if (!"".equals(msg) && !"0".equals(msg)) {
            if (getTargetFragment() instanceof FragmentBookStore) {
                ((FragmentBookStore) getTargetFragment()).setTipDotVisiable(false);
            }
            unreadCount.setVisibility(View.VISIBLE);
            unreadCount.setText("" + msg);
        } else {
            if (readerApplication.userInfo != null && readerApplication.userInfo.isBindMobile == 1
                    && getTargetFragment() instanceof FragmentBookStore) {
                ((FragmentBookStore) getTargetFragment()).setTipDotVisiable(true);
            }
            unreadCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case USER_CAMERA: {
            String imagePath = AppPaths.getInstance(activity).getString2("avtarO", "");
            if (resultCode == Activity.RESULT_OK) {
                if (imagePath != null) {
                    PhotoUtil.compressImage(imagePath, 100, activity.getWindowManager()
                            .getDefaultDisplay());
                    Intent intent = new Intent();
                    intent.setClass(activity, ImageViewZoomActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    getParentFragment().startActivityForResult(intent, IMAGECROP);
                }
            }
        }
            break;
        case USER_GALLERY: {
            String imagePath = AppPaths.getInstance(activity).getString2("avtarO", "");
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri originalUri = data.getData(); // 获得图片的uri
                Display display;
                display = activity.getWindowManager().getDefaultDisplay();
                String path = PhotoUtil.getPath(activity, originalUri);
                Bitmap bitmap = PhotoUtil.getBitpMap(activity, path, display);
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    int degree = PhotoUtil.readPictureDegree(path);
                    matrix.setRotate(degree);
                    Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    PhotoUtil.writeToFile(imagePath, adjustedBitmap, 100);
                    bitmap.recycle();
                    Intent intent = new Intent(activity, ImageViewZoomActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    getParentFragment().startActivityForResult(intent, IMAGECROP);
                }
            }
        }
            break;
        case RESULT_LOGIN:
            setLogining();
            getUserInfo();
            getActivityList();
            break;
        case IMAGECROP:
            if (resultCode == 11000) {
                setAvatar();
            }
            break;
        case UPDATE_USER:
            Log.e("UserCenterTwo", "UPDATE_USER");
            refreshUI();
            break;
        case GIFT_RESULT:
            boolean isFresh = data != null && data.getBooleanExtra("result", false);
            if (isFresh) { // 领取成功刷新礼包领取状态
                getActivityList();
            }
            break;
        case ATTEND_MONEY:
            if (resultCode == 1000) { // 签到成功更新角豆
                int code = data.getExtras().getInt("money_kind");
                int count = data.getExtras().getInt("money_count");
                if (code == 1) { // 赠金
                    ReaderApplication.getInstance().userInfo.gift_money += count;
                    doudouTv.setText("" + ReaderApplication.getInstance().userInfo.gift_money);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void showData() {
        setContentShown(false);
        init();
        requestData();
    }
}
