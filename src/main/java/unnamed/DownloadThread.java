/*
 * Downloads a range of chapters of one book on a worker thread and reports progress to the caller.
 * run hands the constructor's string parameters to doDownload. When the mode is "1", doDownload
 * first places an order with buyMenu. It then adds the book to the shelf if needed and requests
 * each chapter with fetchMenu, which writes the chapter text to disk. Results go to the caller's
 * Handler as what -2 on failure, -1 on completion and 10033 after a successful order, and also out
 * as broadcasts named "download" plus the book id. setBookItem must be called before start, or
 * saveBookToShelf does nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evrotia.bookv4.common.ReaderApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DownloadThread extends Thread {
    private String[] taskParams;// 下载参数 开始章节ID，结束章节ID，ggid,书id
    private AppConfig session;
    private String channel;
    private int userId;
    private BookInfo bookItem;
    /**
     * Set by this thread when a step fails, or from outside through setCancelled. It is read only
     * at the top of each chapter iteration, so a chapter request already in flight still runs to
     * the end.
     */
    private boolean cancelled = false;
    private Handler handler;
    private Context context;
    /**
     * Overwritten from params[6] in doDownload; the value "1" makes the thread place an order
     * before any chapter is fetched.
     */
    private String downloadMode = "1";
    /**
     * Each chapter ends up at BOOK_CONTENT_DIR + bookId + "/" + menuId + ".t".
     */
    public static final String BOOK_CONTENT_DIR = AppPaths.basePath + "bookcon/";

    public DownloadThread(Context context, Handler handler,
                          String[] taskParams) {

        this.taskParams = taskParams;
        session = AppConfig.getInstance();
        channel = session.getChannel();
        // Taken from the static AppConfig.sourceType and used only inside the fetchMenu signature.
        userId = AppConfig.sourceType;
        this.handler = handler;
        this.context = context;
    }

    public void setBookItem(BookInfo bookItem) {
        this.bookItem = bookItem;
    }

    @Override
    public void run() {
        // 执行下载任务
        super.run();
        doDownload(taskParams);
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void doDownload(String... params) {
        // params[5] is passed back untouched as message.obj, params[7] may be null and then counts
        // as 0, and params[8] is the ticket id. A non-numeric id makes parseInt throw, and the
        // thread then ends without sending any message.
        int startId = Integer.parseInt(params[0]);
        int endId = Integer.parseInt(params[1]);
        String ggid = params[2];
        int bookId = Integer.parseInt(params[3]);
        String usetype = params[4];
        int i;
        downloadMode = params[6];
        int allCartState = (params[7] != null) ? Integer.parseInt(params[7]) : 0;

        // 下载要使用卷书券
        if (downloadMode.equals("1")) {
            // The order covers menu_id startId with type usetype; params[2] is the same value as
            // ggid.
            ApiResponse orderResp = buyMenu(params[2], bookId, startId, usetype, params[8]);
            // A null response, which comes from a swallowed ApiException, and a response with
            // Success false are handled alike: cancel, report -2, and return before any shelf or
            // chapter work.
            if (orderResp == null) {
                cancelled = true;
                Message message = new Message();
                message.obj = params[5];
                message.what = -2;
                handler.sendMessage(message);
                return;
            } else if (!orderResp.Success) {
                cancelled = true;
                Message message = new Message();
                message.obj = params[5];
                message.what = -2;
                handler.sendMessage(message);
                return;
            } else {
                if ("all".equals(usetype)) {
                    // Only a full purchase with allCartState > 0 sets the "_33" task flag, and it
                    // is set once per ggid.
                    if (allCartState > 0) {
                        if(!PrefUtil.getBoolean(context, "task",
                                ggid + "_33") && ggid != null){
                            //大于0，证明点了全部购买的
                            PrefUtil.putBoolean(context, "task",
                                    ggid + "_33", true);
                        }
                    }

                }
                handler.sendEmptyMessage(10033);
            }
        }
        // The book is collected before any chapter is downloaded, so the shelf entry exists even
        // if the loop later stops.
        if (!AppConstants.isBookCollected(context, bookId)) {
            saveBookToShelf();
        }
        if(!PrefUtil.getBoolean(context, "task",
                ggid + "_17") && ggid != null){
            PrefUtil.putBoolean(context, "task",
                    ggid + "_17", true);
        }

        // The range includes both ends: start 5 and end 7 make three requests, for 5, 6 and 7.
        for (i = startId; i <= endId; i++) {
            if (cancelled)
                break;

            ApiResponse menuResp;
            // Only the first request sends menunum = endId; passing 0 afterwards makes fetchMenu
            // leave the key out.
            if (i == startId) {
                // 下载第一章
                menuResp = fetchMenu(ggid, bookId, i, endId);
            } else {
                menuResp = fetchMenu(ggid, bookId, i, 0);// 大limit=0不能传
            }
            // Only a null response stops the loop. A response with Success false still broadcasts
            // progress and the loop goes on to the next chapter.
            if (menuResp == null) {
                // 网络请求失败，按下载失败处理
                cancelled = true;
                handler.obtainMessage(-2, params[5]).sendToTarget();
                break;
            }

            // 通知更新章节页进度
            Intent intent = new Intent("download" + bookId);
            // "index" holds the chapter id i, not a count of chapters done.
            intent.putExtra("index", i);
            intent.putExtra("bookid", bookId);
            intent.putExtra("downFinish", false);
            ReaderApplication.getInstance().sendBroadcast(intent);
        }
        if (!cancelled) {
            // Completion path: reload the chapter menu, send -1, broadcast downFinish true, then
            // remove the book id from the pending request tasks and from AppPaths.
            MenuLoader loader = new MenuLoader(context, bookId, handler, true);
            loader.runLoad();
            Message message = new Message();
            message.obj = params[5];
            message.what = -1;
            handler.sendMessage(message);

            // 通知可以刷新书架上对应的item下载状态为0
            Intent intent = new Intent("download" + bookId);
            intent.putExtra("bookid", bookId);
            intent.putExtra("downFinish", true);
            ReaderApplication.getInstance().sendBroadcast(intent);

            ReaderApplication.getInstance().getRequestTasks().remove(params[3]);
            AppPaths.getInstance(context).remove("" + params[3]);
        }
        // Sent after both completion and a cancelled loop, but not after the early return on a
        // failed order.
        Intent intent = new Intent("download_action");
        ReaderApplication.getInstance().sendBroadcast(intent);

        // first_3_2 and refresh_lead_tips are set only the first time; refresh_bookrack is set on
        // every pass that reaches here.
        if (!PrefUtil.getBoolean(ReaderApplication.getInstance(), "bookrack",
                "first_3_2")) {
            PrefUtil.putBoolean(ReaderApplication.getInstance(), "bookrack",
                    "first_3_2", true);
            PrefUtil.putBoolean(ReaderApplication.getInstance(), "bookrack",
                    "refresh_lead_tips", true);
        }
        PrefUtil.putBoolean(ReaderApplication.getInstance(), "bookrack",
                "refresh_bookrack", true);
    }

    private void saveBookToShelf() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Stamps addTime with the current local time and clears isDelete, then collects a one-item
        // list in auto mode. An empty or missing stored ggid falls back to "tourist".
        if (bookItem != null) {
            bookItem.addTime = formatter.format(new Date());
            bookItem.isDelete = false;
            List<BookInfo> items = new ArrayList<BookInfo>();
            items.add(bookItem);
			String ggid = PrefUtil.getString(context, "ggid");
            if(ggid == null || ggid.equals("")){
                ggid = "tourist";
            }
            CollectBookTask task = new CollectBookTask(context, ggid, handler);
            task.setAutoMode(true);
            task.collect(items);
        }
    }

    /**
     * 下载具体某一章的内容，这里没有层层传递，而是立即写入文件了
     * */
    public ApiResponse fetchMenu(String ggid,int bookId, int menuId, int menuNum) {
        Md5Util md5 = new Md5Util();
        // The digits are joined with no separator, so bookId 12 with menuId 3 starts the hashed
        // string with "123", followed by channel, userId and the fixed suffix.
        String pass = md5.md5("" + bookId + menuId + channel + userId + "3gbook");
        ApiResponse resp = null;

        Map<String, Object> map = RequestHelper.buildCommonParams();
        map.put("ggid", ggid);
        map.put("bookid", bookId);
        map.put("menuid", menuId);

        if (menuNum != 0) {
            map.put("menunum", menuNum);
        }
        map.put(ApiPaths.paramPass, pass);
        // An ApiException is only printed and resp stays null; doDownload treats that null as a
        // network failure.
        try {
            resp = ApiClient.request(ApiPaths.menuContentByDownUrl, map, true, false);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        if (resp == null)
            return null;
        // A file is written only for a successful, non-empty Content; otherwise nothing is
        // written, but the response is still returned.
        if (resp.Success && !StringUtils.isEmpty(resp.Content)) {
            FileUtil.writeFile(BOOK_CONTENT_DIR + bookId + "/", menuId + ".t", resp.Content, false);
        }
        return resp;
    }

    public ApiResponse buyMenu(String ggid, int bookId, int menuId, String type, String ticketId) {
        ApiResponse resp = null;

        Map<String, Object> map = RequestHelper.buildCommonParams();
        map.put("ggid", ggid);
        // These keys are book_id and menu_id, unlike bookid and menuid in fetchMenu; isDown and
        // doudou are always sent as 1.
        map.put("book_id", bookId);
        map.put("menu_id", menuId);
        map.put("type", type);
        map.put("isDown", 1);
        map.put("doudou", 1);
        map.put("ticketid", ticketId);
        try {
            resp = ApiClient.request(ApiPaths.orderPayAltUrl, map, true, false);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        if (resp == null)
            return null;
        return resp;
    }
}
