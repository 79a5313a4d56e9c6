/*
 * Syncs the local bookshelf with the server in the background and hands the refreshed shelf to the
 * shelf page's handler. doInBackground reads ggid from preferences and loads the shelf map from
 * BookrackDb. It sends every non-deleted book as an id,addTime pair, then parses the reply into a
 * list of books carrying their latest chapter. Books whose server chapter number is higher take
 * the new chapter data and may be flagged and counted in the update_books_count preference. Only
 * when something changed is the shelf saved, reloaded and sorted; onPostExecute sends that list,
 * and a null result sends nothing.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.widget.FragmentBookself;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架同步：把本地书架（书号和加入时间）上传到用户的云书架，服务器返回这些书的最新章节；
 * 有新章节的书标记为更新（IsNewUpdate）并计入更新数，书架有变化时把新书架发给书架页（BOOKSELF_LIST）
 */
public class BookshelfSyncTask extends BaseTask<Void, Void, List<BookInfo>> {

    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();

    public BookshelfSyncTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected List<BookInfo> doInBackground(Void... params) {
        String ggid = PrefUtil.getString(context, "ggid");
        // Without a ggid there is nothing to sync; null makes onPostExecute skip the handler
        // message.
        if (StringUtils.isEmpty(ggid)) {
            return null;
        }
        BookrackDb db = BookrackDb.getInstance(context);
        LinkedHashMap<String, BookInfo> shelf = db.loadBookMap(AppConstants.cacheDir, AppConstants.cacheSuffix);
        if (shelf == null) {
            return null;
        }
        // 书号,加入时间|书号,加入时间…
        StringBuilder bookList = new StringBuilder();
        for (BookInfo book : shelf.values()) {
            // Deleted books are left out. For example, book 12 with addTime t followed by book 34
            // with no addTime gives "12,t|34,".
            if (book.isDelete) {
                continue;
            }
            if (bookList.length() > 0) {
                bookList.append('|');
            }
            bookList.append(book.BookId).append(',').append(book.addTime == null ? "" : book.addTime);
        }
        Map<String, Object> map = RequestHelper.buildCommonParams();
        map.put(ApiPaths.paramGgid, ggid);
        map.put("book_list", bookList.toString());
        ApiResponse response = RequestHelper.requestCachedWithFlag(ApiPaths.bookrackSyncUrl, map, false, null, true);
        // A failed or missing response ends the sync with no change to the local shelf.
        if (response == null || !response.Success) {
            return null;
        }
        List<BookInfo> latest;
        try {
            // The TypeToken gives Gson the generic List<BookInfo> type; malformed Content is
            // caught and ends the sync with null.
            latest = gson.fromJson(response.Content, new TypeToken<List<BookInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (latest == null) {
            return null;
        }
        boolean changed = false;
        int updates = 0;
        // Entries not on the shelf, deleted locally or without a higher MaxMenuId are ignored. A
        // shelf MaxMenuId of 40 against a server value of 42 is an update; 42 against 42 is not.
        for (BookInfo info : latest) {
            BookInfo book = shelf.get(String.valueOf(info.BookId));
            if (book == null || book.isDelete || info.MaxMenuId <= book.MaxMenuId) {
                continue;
            }
            // 书架上记下过章节数的书才算有更新
            if (book.MaxMenuId > 0 && book.IsNewUpdate == 0) {
                book.IsNewUpdate = 1;
                updates++;
            }
            // Chapter data is copied even when the book is not flagged, such as one with MaxMenuId
            // 0, so the shelf still records the new chapter.
            book.MaxMenuId = info.MaxMenuId;
            book.NewMenu = info.NewMenu;
            changed = true;
        }
        // Returning null when nothing changed skips both the save and the handler message.
        if (!changed) {
            return null;
        }
        db.saveBooks(AppConstants.cacheDir, AppConstants.cacheSuffix, new ArrayList<BookInfo>(shelf.values()));
        if (updates > 0) {
            // The counter accumulates: a stored 2 plus 3 new updates stores 5.
            int count = PrefUtil.getInt(context, "bookrack", "update_books_count", 0);
            PrefUtil.putInt(context, "bookrack", "update_books_count", count + updates);
        }
        // The list is read back from storage after saving, not taken from the in-memory map, and
        // BookrackDb sorts it.
        return db.sortBooks(db.loadBookList(AppConstants.cacheDir, AppConstants.cacheSuffix));
    }

    @Override
    protected void onPostExecute(List<BookInfo> books) {
        super.onPostExecute(books);
        if (books != null) {
            handler.obtainMessage(FragmentBookself.BOOKSELF_LIST, books).sendToTarget();
        }
    }
}
