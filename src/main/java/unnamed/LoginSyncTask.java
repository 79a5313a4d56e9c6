/*
 * Fetches the account's remote shelf by ggid in the background and parses it with Gson. It merges
 * in books whose id is not yet a key in the local shelf map, then reloads and sorts the local
 * shelf. On the main thread it can post the sorted list to the shelf page's handler, then starts
 * BookshelfSyncTask to upload. A failed request or parse returns null, which skips both of those
 * steps.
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
 * 登录后的书架同步：取回账号的云书架，把本地书架上没有的书加入本地书架（本地删除过的书不恢复），
 * 然后把合并后的书架上传（BookshelfSyncTask）。execute(ggid)
 */
public class LoginSyncTask extends BaseTask<String, Void, List<BookInfo>> {

    private Context context;
    private Handler handler;
    /** 合并完成后把书架发给书架页 */
    private boolean notifyShelf;
    private Gson gson = new GsonBuilder().create();

    public LoginSyncTask(Context context, Handler handler, boolean notifyShelf) {
        this.context = context;
        this.handler = handler;
        this.notifyShelf = notifyShelf;
    }

    @Override
    protected List<BookInfo> doInBackground(String... params) {
        Map<String, Object> map = RequestHelper.buildCommonParams();
        // params[0] is the ggid, so execute must be given at least one argument.
        map.put(ApiPaths.paramGgid, params[0]);
        ApiResponse response = RequestHelper.requestCached(ApiPaths.userBookrackUrl, map, false, null);
        // A null response or Success false ends the sync with null.
        if (response == null || !response.Success) {
            return null;
        }
        List<BookInfo> remote;
        try {
            remote = gson.fromJson(response.Content, new TypeToken<List<BookInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BookrackDb db = BookrackDb.getInstance(context);
        // The local shelf is keyed by book id as a string; a null load is treated as an empty
        // shelf.
        LinkedHashMap<String, BookInfo> shelf = db.loadBookMap(AppConstants.cacheDir, AppConstants.cacheSuffix);
        if (shelf == null) {
            shelf = new LinkedHashMap<String, BookInfo>();
        }
        boolean added = false;
        if (remote != null) {
            for (BookInfo book : remote) {
                String id = String.valueOf(book.BookId);
                // Only ids missing from the local map are added; an existing local entry wins over
                // the remote one, whatever its flags.
                if (!shelf.containsKey(id)) {
                    // New books are marked not deleted and given type 1 before they are stored.
                    book.isDelete = false;
                    book.type = 1;
                    shelf.put(id, book);
                    added = true;
                }
            }
        }
        // Writes back only when something was added.
        if (added) {
            db.saveBooks(AppConstants.cacheDir, AppConstants.cacheSuffix, new ArrayList<BookInfo>(shelf.values()));
        }
        // Returns the list reloaded from storage, not the in-memory map, ordered by sortBooks.
        return db.sortBooks(db.loadBookList(AppConstants.cacheDir, AppConstants.cacheSuffix));
    }

    @Override
    protected void onPostExecute(List<BookInfo> books) {
        super.onPostExecute(books);
        if (books == null) {
            return;
        }
        if (notifyShelf) {
            handler.obtainMessage(FragmentBookself.BOOKSELF_LIST, books).sendToTarget();
        }
        // The upload runs even when notifyShelf is false, but only after a successful merge.
        new BookshelfSyncTask(context, handler).execute();
    }
}
