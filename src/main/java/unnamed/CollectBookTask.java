/*
 * Adds books to, removes them from, or updates their add time on the user's shelf, a LinkedHashMap
 * of BookInfo keyed by book id that BookrackDb loads and saves. Each constructor fills the fields
 * one mode needs, and setters adjust prompts and flags before execute. doInBackground dispatches
 * on the mode to addBooks, removeBooks or updateAddTime; each one loads the map, changes it and
 * saves it through saveShelf. onPostExecute shows messages based on the flags and the result,
 * reorders the page's list after a time update and reports to the handler. collect() runs the add
 * path synchronously on the caller's thread.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.db.helper.CollBookHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 书架收藏：把书加入书架、移出书架、更新书的加入时间，读取某个用户的书架。
 * 书架是本地书架文件（AppConstants.cacheDir 下的 用户_AppConstants.cacheSuffix，由 BookrackDb 读写），
 * 书的记录同时写入本地书籍库 CollBookHelper。
 * execute(mode)：1 加入书；2 删除书架编辑时选中的书（网络书、插件书、转码书）；3 移出书；4 更新一本书的加入时间。
 * 加入后向 handler 发送 1013（书已在书架上），每次完成后发送 1005。
 */
public class CollectBookTask extends BaseTask<Integer, Void, Boolean> {
    public static final int MODE_ADD = 1;
    public static final int MODE_DELETE_SELECTED = 2;
    public static final int MODE_REMOVE = 3;
    public static final int MODE_UPDATE_TIME = 4;
    public static final int MSG_DONE = 1005;
    /**
     * MSG_ON_SHELF carries addedCount as obj; MSG_DONE carries the Boolean save result.
     */
    public static final int MSG_ON_SHELF = 1013;

    private Context context;
    private String user;
    private Handler handler;
    /**
     * These lists start empty, so modes whose constructor leaves them unset iterate over nothing.
     */
    private List<BookInfo> books = new ArrayList<BookInfo>();
    private List<BookInfo> pluginBooks = new ArrayList<BookInfo>();
    private List<BookInfo> nativeBooks = new ArrayList<BookInfo>();
    /** 更新加入时间的书及书架页正在显示的列表 */
    private BookInfo book;
    private List<BookInfo> shelfBooks;

    /** 执行时显示等待框 */
    private boolean showLoading;
    /** 要加入的书都已在书架上时弹框提示 */
    private boolean showDialog = true;
    /** 书架保存失败时提示 */
    private boolean showMessage = true;
    /** 加入成功后提示 */
    private boolean showTip;
    /** 移出时保留记录并标记为已删除（同步时不再从服务器恢复），否则直接去掉记录 */
    private boolean deleteMode;
    /** 批量加入：已在书架上的书用这次给出的信息覆盖 */
    private boolean batchMode;
    /** 后台自动加入（下载、同步）：不显示任何提示 */
    private boolean autoMode;
    /** 用户收藏的书：加入的书标记为云书架的书（type 1） */
    private boolean collect;

    private int mode;
    /**
     * Counts books newly put on the shelf by the latest add. Books already there are not counted,
     * even when batch mode overwrites them.
     */
    private int addedCount;
    private ProgressDialog loadingDialog;

    /**
     * @param books 为null时（如推荐书没取到）没有要处理的书
     */
    public CollectBookTask(Context context, List<BookInfo> books, String user, Handler handler) {
        this.context = context;
        if (books != null) {
            this.books = books;
        }
        this.user = user;
        this.handler = handler;
    }

    public CollectBookTask(Context context, List<BookInfo> books, List<BookInfo> pluginBooks,
                           List<BookInfo> nativeBooks, String user) {
        this.context = context;
        this.books = books;
        this.pluginBooks = pluginBooks;
        this.nativeBooks = nativeBooks;
        this.user = user;
    }

    public CollectBookTask(Context context, String user, BookInfo book, List<BookInfo> shelfBooks) {
        this.context = context;
        this.user = user;
        this.book = book;
        this.shelfBooks = shelfBooks;
    }

    public CollectBookTask(Context context, String user) {
        this.context = context;
        this.user = user;
    }

    public CollectBookTask(Context context, String user, Handler handler) {
        this.context = context;
        this.user = user;
        this.handler = handler;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    /**
     * 用户的书架（不含已删除的书），没有书架文件时为空列表
     */
    public List<BookInfo> getCollections() {
        List<BookInfo> list = new ArrayList<BookInfo>();
        // Reads the user_suffix file directly rather than through BookrackDb. If parsing throws,
        // the list is returned as filled so far.
        String json = FileUtil.readFile(AppConstants.cacheDir + user + "_" + AppConstants.cacheSuffix);
        if (StringUtils.isEmpty(json)) {
            return list;
        }
        try {
            Gson gson = new GsonBuilder().create();
            LinkedHashMap<String, BookInfo> map = gson.fromJson(json,
                    new TypeToken<LinkedHashMap<String, BookInfo>>() {
                    }.getType());
            for (BookInfo info : map.values()) {
                if (!info.isDelete) {
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 在当前线程把书加入书架（下载等后台流程用），书在书架上后向 handler 发送 1013
     */
    public void collect(List<BookInfo> items) {
        this.books = items;
        // Setting mode lets saveShelf raise the refresh flag; a failed save sends no message.
        mode = MODE_ADD;
        if (addBooks() && handler != null) {
            handler.obtainMessage(MSG_ON_SHELF, addedCount).sendToTarget();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // autoMode suppresses the dialog even when showLoading is set.
        if (showLoading && !autoMode) {
            loadingDialog = ProgressDialogFactory.createProgressDialog(context);
            loadingDialog.setMessage(context.getString(R.string.consumer_loading));
            loadingDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // mode is stored for onPostExecute. An unknown mode returns false, which shows the
        // save-failed toast.
        mode = params[0];
        switch (mode) {
            case MODE_ADD:
                return addBooks();
            case MODE_DELETE_SELECTED:
                // Copying into a new list leaves books untouched while the plugin and native lists
                // are appended.
                List<BookInfo> selected = new ArrayList<BookInfo>(books);
                selected.addAll(pluginBooks);
                selected.addAll(nativeBooks);
                return removeBooks(selected);
            case MODE_REMOVE:
                return removeBooks(books);
            case MODE_UPDATE_TIME:
                return updateAddTime();
            default:
                return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        super.onPostExecute(saved);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (!saved) {
            if (showMessage && !autoMode) {
                Toast.makeText(context, R.string.bookrack_save_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (mode == MODE_ADD) {
            if (!autoMode) {
                // An addedCount of 0 after a successful save means every book was already on the
                // shelf, hence the already-collected dialog.
                if (addedCount == 0 && showDialog) {
                    new CommonDialog(context, R.style.readerDialog, CommonDialog.DIALOG_TEXT_ONE_BUTTON,
                            context.getString(R.string.tips), context.getString(R.string.book_had_collected)).show();
                } else if (addedCount > 0 && showTip) {
                    Toast.makeText(context, R.string.had_add_bookself, Toast.LENGTH_SHORT).show();
                }
            }
            if (handler != null) {
                handler.obtainMessage(MSG_ON_SHELF, addedCount).sendToTarget();
            }
        } else if (mode == MODE_UPDATE_TIME && shelfBooks != null && shelfBooks.remove(book)) {
            // 刚打开的书排到最前
            shelfBooks.add(0, book);
        }
        // Sent after every run, whether it succeeded or failed; for adds it follows the on-shelf
        // message.
        if (handler != null) {
            handler.obtainMessage(MSG_DONE, saved).sendToTarget();
        }
    }

    private BookrackDb db() {
        return BookrackDb.getInstance(context);
    }

    private LinkedHashMap<String, BookInfo> loadShelf() {
        LinkedHashMap<String, BookInfo> shelf = db().loadBookMap(AppConstants.cacheDir, AppConstants.cacheSuffix);
        // A missing shelf becomes an empty map, so the first add creates it.
        return shelf == null ? new LinkedHashMap<String, BookInfo>() : shelf;
    }

    private boolean saveShelf(LinkedHashMap<String, BookInfo> shelf) {
        boolean saved = db().saveBooks(AppConstants.cacheDir, AppConstants.cacheSuffix,
                new ArrayList<BookInfo>(shelf.values()));
        // Time updates skip the refresh flag; onPostExecute reorders the page's own list instead.
        if (saved && mode != MODE_UPDATE_TIME) {
            // 书架页回到前台时重新读取书架
            PrefUtil.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
        }
        return saved;
    }

    private boolean addBooks() {
        LinkedHashMap<String, BookInfo> shelf = loadShelf();
        // One timestamp covers the whole batch.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        addedCount = 0;
        for (BookInfo info : books) {
            String id = String.valueOf(info.BookId);
            BookInfo old = shelf.get(id);
            boolean onShelf = old != null && !old.isDelete;
            // Example: A is absent, B is on the shelf and C is marked deleted. Without batchMode,
            // B is skipped while A and C are added (addedCount 2). With batchMode, B is also
            // overwritten, but addedCount stays 2.
            if (onShelf && !batchMode) {
                continue;
            }
            // An addTime the book already has is kept.
            if (StringUtils.isEmpty(info.addTime)) {
                info.addTime = now;
            }
            info.isDelete = false;
            if (collect) {
                info.type = 1;
            }
            // Removing before put moves the entry to the end of the LinkedHashMap's insertion
            // order; put alone would keep the old position.
            shelf.remove(id);
            shelf.put(id, info);
            // Each added or overwritten book is also written to the local book store.
            CollBookHelper.getsInstance().saveBook(info.getCollBookBean());
            if (!onShelf) {
                addedCount++;
            }
        }
        return saveShelf(shelf);
    }

    private boolean removeBooks(List<BookInfo> list) {
        LinkedHashMap<String, BookInfo> shelf = loadShelf();
        for (BookInfo info : list) {
            String id = String.valueOf(info.BookId);
            BookInfo old = shelf.get(id);
            // Books not on the shelf are skipped and stay in CollBookHelper.
            if (old == null) {
                continue;
            }
            if (deleteMode) {
                old.isDelete = true;
            } else {
                shelf.remove(id);
            }
            // The local book record is removed whether the shelf entry is kept as deleted or
            // dropped.
            CollBookHelper.getsInstance().removeBook(id);
        }
        return saveShelf(shelf);
    }

    private boolean updateAddTime() {
        LinkedHashMap<String, BookInfo> shelf = loadShelf();
        // A book missing from the shelf gives false, which shows the save-failed toast; only
        // addTime is copied from the given book.
        BookInfo old = shelf.get(String.valueOf(book.BookId));
        if (old == null) {
            return false;
        }
        old.addTime = book.addTime;
        return saveShelf(shelf);
    }
}
