/*
 * Shows a list of recommended apps that a loader fetches on a background thread and posts to a
 * main-thread Handler as message 49, which fills the header text and the list. On each resume, a
 * stored "app_guli_new" entry holding app name, price and package, separated by commas, is
 * checked; once that package is installed, the entry is removed and loadRecommend sends a gift
 * request on another thread through the same handler. Message 50 carries a Boolean that, when
 * true, sets a login flag in preferences.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.RecommendAdapter;
import unnamed.RecommendInfo;
import unnamed.Logger;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.RecommendAppLoader;
import unnamed.GiftTask;
import unnamed.Analytics;

public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RecommendActivity.class.getSimpleName();
    private ListView recommendList;
    private RecommendAdapter recommendAdapter;
    private RecommendInfo recommendData;
    private TextView infoText;
    private ProgressBar progressBar;

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
        // 是否有自动领取古里
        String giftNum = PrefUtil.getString(RecommendActivity.this, "app_guli_new");
        // The stored entry must have at least three comma-separated parts: name, price, package.
        if (!StringUtils.isEmpty(giftNum)) {
            String[] num = giftNum.split(",");
            String appName = num[0];
            String price = num[1];
            String packageName = num[2];
            if (ReaderApplication.getInstance().isAppInstalled(packageName)) {
                // Removing the entry before sending means a later resume does not send the gift
                // request again.
                PrefUtil.remove(this, "app_guli_new");
                loadRecommend(appName, price);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initView();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The loader gets the handler so results come back on the main thread; 49 matches
                // the case that fills the list.
                RecommendAppLoader userCenter = new RecommendAppLoader(RecommendActivity.this, handler);
                userCenter.request(49);
            }
        }).start();
    }

    private void initView() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.usercenter_recomment);
        recommendList = (ListView) findViewById(R.id.recommend_list);
        // The title bar's progress bar shows loading and is hidden when message 49 arrives, even
        // if it carries no data.
        progressBar = titleBar.getRightBar();
        View view = LayoutInflater.from(this).inflate(R.layout.recommend_top, null);
        infoText = (TextView) view.findViewById(R.id.tv_info);
        recommendList.addHeaderView(view);
    }

    private void updateList() {
        // A response without a list leaves the current list unchanged.
        if (recommendData.list == null) {
            return;
        }
        // The adapter is created on the first response and refreshed with updateApps on later
        // ones.
        if (recommendAdapter == null) {
            recommendAdapter = new RecommendAdapter(recommendData.list, this, handler);
            recommendList.setAdapter(recommendAdapter);
        } else {
            recommendAdapter.updateApps(recommendData.list);
        }
    }

    /**
     * Created with a callback on the activity's thread, so handleMessage runs on the main thread
     * and may update views.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Logger.debug(TAG, "所有推荐 ：" + msg.obj);
            switch (msg.what) {
                case 49:
                    progressBar.setVisibility(View.GONE);
                    if (msg.obj != null) {
                        recommendData = (RecommendInfo) msg.obj;
                        if (recommendData != null) {
                            if (!TextUtils.isEmpty(recommendData.explain)) {
                                infoText.setText(recommendData.explain);
                            }
                            updateList();
                        }
                    }
                    break;
                case 50:
                    if (msg.obj != null) {
                        Boolean isFacebook = (Boolean) msg.obj;
                        if (isFacebook) {
                            PrefUtil.putBoolean(RecommendActivity.this, "usercenter", "login", true);
                        }
                    }
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends the gift request off the main thread; its results also go to handler.
     */
    public void loadRecommend(final String appName, final String price) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                GiftTask gift = new GiftTask(RecommendActivity.this, handler);
                gift.sendGift(appName, price);
            }
        }).start();
    }
}
