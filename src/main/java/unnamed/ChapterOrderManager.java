/*
 * Requests chapter content ahead of reading and buys chapters on demand. preloadChapters snapshots
 * settings from AppConfig and passes them to submitPreload, which queues a job on a shared
 * single-thread executor. The job walks a run of chapter ids and calls orderChapter for each one
 * not yet in the static requestedChapters map. orderChapter skips chapters already stored locally,
 * otherwise requests them and records the ones that succeed. purchaseBook instead runs its request
 * on the caller's thread and turns the response into an OrderResult.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.UserLoginActivity;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChapterOrderManager {
    /**
     * One thread serves all instances, so queued preload jobs run one at a time in submission
     * order.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Keyed "bookId_menuId"; entries are only ever added, on a local hit or a successful order, so
     * a recorded chapter is skipped by every later preload while the process lives.
     */
    public static HashMap<String,Integer> requestedChapters = new HashMap<>();
    private Context context;

    public ChapterOrderManager(Context context){
        // The application context is kept so a queued job does not hold on to the Activity that
        // created the manager.
        this.context = context.getApplicationContext();
    }

    /**
     * 预加载章节
     */
    public void preloadChapters(final int bookId, final int chapterId, final boolean flag) {
        AppConfig configManager = AppConfig.getInstance();

        // These values are read on the caller's thread and captured as finals, so the job sees
        // them as they were at this call.
        final int versionCode = configManager.getPackageInfo2().versionCode;
        final String channelId = configManager.getChannel();
        final String userId = AppConfig.deviceId;
        final String sessionKey = configManager.sessionId;
        final int buyFlag = AppConfig.sourceType;

        submitPreload(bookId, chapterId, versionCode, flag, channelId, buyFlag, userId, sessionKey);
    }

    /**
     * 批量请求章节内容，由线程池控制并发数
     * @param bookId 书Id
     * @param chapterId 章节Id
     * @param versionCode 版本号
     * @param flag 登录状态
     * @param channelId 渠道号
     * @param buyFlag 购买标志
     * @param userId 用户Id
     * @param sessionKey 登录key
     */
    public void submitPreload(final int bookId, final int chapterId, final int versionCode, final boolean flag, final String channelId, final int buyFlag, final String userId, final String sessionKey){
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // A missing or empty preference keeps the default of 5; a non-integer value makes
                // parseInt throw and ends the job with nothing loaded.
                String chapters = PrefUtil.getString(context, "USER_CONFIG", "ADVACNED_READ");
                int chaptersInt = 5;
                if (chapters != null && !chapters.equals("")) {
                    chaptersInt = Integer.parseInt(chapters);
                }
                Log.i("loadNextMenueCount", "chapters:" + chaptersInt);

                if (chaptersInt <= 0) {
                    return;
                }

                // Covers chaptersInt ids starting at chapterId: chapterId 10 with a count of 5
                // visits 10 to 14.
                for (int menuId = chapterId; menuId < chapterId + chaptersInt; menuId++) {
                    if (!requestedChapters.containsKey(bookId + "_" + menuId)) {
                        Log.i("3GBook",bookId + "_" + menuId);
                        orderChapter(bookId, menuId, versionCode, flag, channelId, buyFlag, userId, sessionKey);
                    }
                }
            }
        });
    }

    /**
     * 调用API真正的请求章节内容
     * @param bookId 书Id
     * @param menuId 章节Id
     * @param versionCode 版本号
     * @param flag 登录状态
     * @param channelId 渠道号
     * @param buyFlag 购买标志
     * @param userId 用户Id
     * @param sessionKey 登录key
     */
    private void orderChapter(int bookId, int menuId, int versionCode, boolean flag, String channelId, int buyFlag, String userId, String sessionKey) {

        /*
         * 已有章节内容，不需要再请求
         */
        if (new MenuLoader2().downloadBookContent(context,bookId,menuId)) {
            // Content already present locally counts as requested, so no network call is made for
            // this chapter now or later.
            requestedChapters.put(bookId + "_" + menuId,bookId);
            return;
        }

        /*
         * 增加ggid字段
         */
        String ggid = "";
        try {
            ggid = PrefUtil.getString(context,"ggid");
        } catch (Exception e) {
            e.printStackTrace();
        }


        String is_auto_buy = PrefUtil.getString(context,"USER_CONFIG","IS_AUTO_BUY"+bookId);
        // With no stored auto-buy value for this book, "2" is sent.
        if(StringUtils.isEmpty(is_auto_buy)){
            is_auto_buy = "2";
        }
        Log.i("buy", "is_auto_buy--->" + is_auto_buy);

        ApiResponse response = new MenuLoader2().requestBookContent(false, userId, versionCode, bookId, menuId, flag, channelId, buyFlag, ggid, is_auto_buy, "1");
        // Only a successful response records the chapter; a null or failed one leaves it out of
        // the map, so the next preload asks again.
        if (response != null) {
            if (response.Success) {
                requestedChapters.put(bookId + "_" + menuId,bookId);
                new MenuLoader2().markMenuOrdered(context, bookId, menuId);
            }
        }

    }

    /**
     * 购买书籍
     */
    public OrderResult purchaseBook(Activity activty, BookInfo bookInfo, boolean updateWithUI, int currentChapterId, String message, int REQUEST_CODE) {
        AppConfig configManager = AppConfig.getInstance();

        int versionCode = configManager.getPackageInfo2().versionCode;
        String channelId = configManager.getChannel();
        String userId = AppConfig.deviceId;
        boolean flag = configManager.isNetworkAvailable();
        int buyFlag = AppConfig.sourceType;

        String is_auto_buy = PrefUtil.getString(activty, "USER_CONFIG", "IS_AUTO_BUY" + bookInfo.BookId);
        if (StringUtils.isEmpty(is_auto_buy)) {
            is_auto_buy = "2";
        }

        // The request blocks the calling thread; flag here comes from the current network check
        // rather than from the caller.
        ApiResponse response = new MenuLoader2().requestBookContent(updateWithUI, userId, versionCode, bookInfo.BookId, currentChapterId, flag, channelId, buyFlag, message, is_auto_buy, "1");
        if (response == null) {
            return OrderResult.Error;
        }

        if (!response.Success) {
            // A failure whose content is "no_login" opens the login screen for result with the
            // book attached, so the caller learns the outcome through REQUEST_CODE.
            if (response.Content.equals("no_login")) {
                Intent loginIntent = new Intent(activty, UserLoginActivity.class);
                loginIntent.putExtra("bookInfo", bookInfo);
                loginIntent.putExtra("frompage", "read");
                activty.startActivityForResult(loginIntent, REQUEST_CODE);
                activty.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                return OrderResult.NO_LOGIN;
            }
        }

        if (response.Success) {
            new MenuLoader2().markMenuOrdered(activty, bookInfo.BookId, currentChapterId);
            return OrderResult.SUCESS;
        } else {
            Log.i("order", "订阅失败信息--->" + response.ErrorMsg);
            // Any ErrorMsg other than these three maps to Error.
            if (response.ErrorMsg.equals("nonet")) {
                return OrderResult.NO_Net;
            } else if (response.ErrorMsg.equals("noorder")) {
                return OrderResult.NO_ORDER;
            } else if (response.ErrorMsg.equals("no_money")) { // 余额不足
                return OrderResult.NO_MONEY;
            }
            return OrderResult.Error;
        }

    }
}
