/*
 * Reads the current user's local bookshelf from BookrackDb on a background thread and posts the
 * sorted list to a Handler. It also answers whether one book is on the shelf. The task keeps the
 * caller's flag from doInBackground and uses it with hasInternet in onPostExecute to pick the
 * message code.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.widget.FragmentBookself;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 本地书架：书架文件的位置、书是否在书架上的判断，以及读取书架书籍列表的异步任务
 */
public class AppConstants extends BaseTask<Integer, Void, List<BookInfo>> {

    /** 书架文件所在的目录，书架文件名为 用户_cacheSuffix */
    public static String cacheDir = AppPaths.basePath + "user/";
    public static String cacheSuffix = "bookrack";

    private Context context;
    private Handler handler;
    private boolean hasInternet;
    private int localFlag;

    /**
     * @param hasInternet 有网络时，书架为空会由书架页去取推荐书
     */
    public AppConstants(Context context, Handler handler, boolean hasInternet) {
        this.context = context;
        this.handler = handler;
        this.hasInternet = hasInternet;
    }

    /** 书是否在当前用户的书架上 */
    public static boolean isBookCollected(Context context, int bookId) {
        LinkedHashMap<String, BookInfo> books = BookrackDb.getInstance(context).loadBookMap(cacheDir, cacheSuffix);
        if (books == null) {
            return false;
        }
        BookInfo book = books.get(String.valueOf(bookId));
        // A null map gives false, and a book counts only if it is found under its id as a string
        // and is not marked deleted.
        return book != null && !book.isDelete;
    }

    /**
     * @param params params[0]：书架页已有书时为1
     */
    @Override
    protected List<BookInfo> doInBackground(Integer... params) {
        localFlag = params[0];
        BookrackDb db = BookrackDb.getInstance(context);
        return db.sortBooks(db.loadBookList(cacheDir, cacheSuffix));
    }

    @Override
    protected void onPostExecute(List<BookInfo> books) {
        super.onPostExecute(books);
        // BOOKSELF_LIST_SUCESS is sent only when online with flag 0; for example hasInternet true
        // with flag 1 sends BOOKSELF_LIST.
        int what = hasInternet && localFlag == 0 ? FragmentBookself.BOOKSELF_LIST_SUCESS : FragmentBookself.BOOKSELF_LIST;
        handler.obtainMessage(what, books).sendToTarget();
    }
}
