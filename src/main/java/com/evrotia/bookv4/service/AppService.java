/*
 * Keeps app-wide data fresh in the background and syncs favorites: onCreate schedules three jobs
 * on one handler, TicketRecordListTask at 500 ms, the ggid report at 1 s and HandlerTask at 6 s.
 * Tasks given this handler post messages back, and its callback dispatches by message code: a
 * domain list becomes ReaderApplication.sections with the base URL appended, a picture size goes
 * to picConfig and preferences, a launch-image JSON is compared by pid with the cached copy, and
 * code 1013 clears the collect cache. syncFavorites merges guest and account favorites, drops
 * those flagged deleted and uploads the result through the same handler.
 */
package com.evrotia.bookv4.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evrotia.bookv4.common.ReaderApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiPaths;
import unnamed.BookInfo;
import unnamed.DomainInfo;
import unnamed.ApiResponse;
import unnamed.CacheManager;
import unnamed.AppConfig;
import unnamed.Logger;
import unnamed.PrefUtil;
import unnamed.HandlerTask;
import unnamed.CollectBookTask;
import unnamed.BookHistoryTask;
import unnamed.TicketRecordListTask;

public class AppService extends Service {

    private AppConfig appConfig;
    private int versionCode;
    private static final String TAG = AppService.class.getSimpleName();
    private String json;
    private CacheManager cacheManager;
    private String ggid;

    public static Map<Long, String> nameById = new HashMap<Long, String>();

    /**
     * Built during construction with no explicit Looper, so it uses the creating thread's looper;
     * both the delayed jobs and every task result run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // A null or empty list leaves the existing sections untouched.
                    if (msg.obj != null && !((List<DomainInfo>) msg.obj).isEmpty()) {
                        // The received list itself becomes the shared sections and the base URL
                        // entry with id "1" is appended last, so three server domains give four
                        // sections with baseUrl at index 3.
                        ReaderApplication.sections = (List<DomainInfo>) msg.obj;
                        DomainInfo info = new DomainInfo();
                        info.domain_name = ApiPaths.baseUrl;
                        info.id = "1";
                        if (ReaderApplication.sections != null) {
                            ReaderApplication.sections.add(info);
                            for (int i = 0; i < ReaderApplication.sections.size(); i++) {
                                Log.i("domain", ReaderApplication.sections.get(i).domain_name);
                            }
                        }
                    }
                    break;
                case 1006:
                    if (msg.obj != null) {
                        ApiResponse response = (ApiResponse) msg.obj;
                        // Only a successful, non-empty value replaces the size, and it is also
                        // stored under "bigPicSize" so it persists in preferences.
                        if (response.Success && response.Content != null
                                && !response.Content.equals("")) {
                            ReaderApplication.picConfig.size = response.Content;
                            PrefUtil.putString(AppService.this, "bigPicSize",
                                    response.Content);
                        }
                    }
                    break;
                case 3000:
                    json = (String) msg.obj;
                    System.out.println("后台得到了json--->" + json);
                    try {
                        // The cached value must have the same shape as the new payload, because
                        // the pid is read from data[0].hvalue in both.
                        String launchImage = cacheManager.get("launchImage");
                        JSONObject data = new JSONObject(json);
                        JSONArray dataArray = new JSONArray(data.get("data").toString());
                        // Only the first array element is read; an empty array or a missing key
                        // throws JSONException, which is caught below and ends handling of this
                        // message.
                        String pid = dataArray.getJSONObject(0).getJSONObject("hvalue")
                                .getString("pid");
                        String imgUrl = dataArray.getJSONObject(0).getJSONObject("hvalue")
                                .getString("imgurl");
                        if (!TextUtils.isEmpty(launchImage)) {
                            JSONObject cData = new JSONObject(launchImage);
                            JSONArray cDataArray = new JSONArray(cData.get("data").toString());
                            String localPId = cDataArray.getJSONObject(0).getJSONObject("hvalue")
                                    .getString("pid");
                            // A matching pid means the cached launch image is current, so the
                            // service stops itself; the cache entry is not rewritten here.
                            if (pid.equals(localPId)) {
                                stopSelf();
                            } else {
                                // 加载启动页图片
                                loadLaunchImage(imgUrl);
                            }
                        } else {
                            loadLaunchImage(imgUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1013:
                    CacheManager.getInstance().deleteCache("tours_book_collect");
                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appConfig = AppConfig.getInstance();
        versionCode = appConfig.getPackageInfo2().versionCode;
        cacheManager = CacheManager.getInstance();

        // Read once at creation; reportGgid uses this snapshot even if the preference changes
        // later.
        ggid = PrefUtil.getString(AppService.this, "ggid");
        // The three delays fix the run order: runPreloadTask at 500 ms, reportGgid at 1000 ms,
        // startPreload at 6000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportGgid();
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runPreloadTask();
            }
        }, 500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPreload();
            }
        }, 6000);

    }

    private void reportGgid() {
        // With no stored ggid nothing is reported; when one exists, the task's messages go to a
        // callback that ignores them.
        if (ggid != null) {
            new BookHistoryTask(new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    return false;
                }

            })).execute(9, ggid);
        }
    }

    private void startPreload() {
        // HandlerTask gets the shared handler, so its results land in the switch above.
        new HandlerTask(this, handler).execute();

    }

    // 目前不做任何处理
    private void loadLaunchImage(String imgUrl) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The result comes from the base Service implementation, which returns START_STICKY for
        // current target SDKs, so the system may restart the service with a null intent.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        // Removes any foreground notification before the destroy broadcast tells listeners the
        // service is ending.
        stopForeground(true);
        sendBroadcast(new Intent("com.evrotia.bookv4.destroy"));
        super.onDestroy();
    }

    /**
     * 开启线程执行预读取和打点
     */
    private void runPreloadTask() {
        new TicketRecordListTask(AppService.this, handler).execute();
    }

    public void syncFavorites(Context context) {

        Log.e("AppService", "asynCollection....");
        // 检查游客模式的收藏列表
        List<BookInfo> imFavorites = new CollectBookTask(context,
                "tourist").getCollections();

        // 每次都检查下当前ggid的收藏列表
        String ggid = PrefUtil.getString(context, "ggid");
        // This local ggid is read fresh from preferences on each call, unlike the field set once
        // in onCreate.
        List<BookInfo> remoteFavorites = new CollectBookTask(context, ggid)
                .getCollections();

        // Nothing is uploaded unless the account already has favorites; guest favorites alone are
        // never synced here.
        if (remoteFavorites != null && !remoteFavorites.isEmpty()) {

            // 进到这里说明有账户的收藏列表
            if (imFavorites != null && !imFavorites.isEmpty()) {
                // Guest entries are appended as they are, so a book present in both lists appears
                // twice.
                remoteFavorites.addAll(imFavorites);
            }

            // The loop walks this copy because removing from remoteFavorites while iterating it
            // would throw ConcurrentModificationException.
            List<BookInfo> compare = new ArrayList<BookInfo>();
            compare.addAll(remoteFavorites);

            for (BookInfo info : compare) {

                // Each flagged entry removes one entry with the same BookId, the earliest one in
                // the list; with two entries for BookId 5 and only the second flagged, one entry
                // remains.
                if (info.isDelete) {
                    // find the book that tag to be deleted
                    for (BookInfo param : remoteFavorites) {

                        if (param.BookId == info.BookId) {
                            remoteFavorites.remove(param);
                            break;
                        }
                    }
                }
            }

            List<BookInfo> favorites = remoteFavorites;

            Logger.debug(TAG, "进来就要同步数据收藏数据");
            // The shared handler is passed so any message the upload posts is dispatched by the
            // switch above.
            new CollectBookTask(context, favorites, ggid, handler).execute(1);
        }
    }

}
