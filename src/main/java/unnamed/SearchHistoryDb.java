/*
 * Looks up search suggestions in a read-only SQLite file in the app's database directory.
 * needsCopy reports whether that file is still absent. queryKeys opens the file on each call,
 * returns up to ten keyStr values that contain the input, ordered by hits descending, and closes
 * the cursor and database before returning.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联想词库：随应用发布的 SQLite 数据库（assets 下的 search_key.db，由 DatabaseCopier 复制到应用的数据库目录），
 * 输入搜索词时查出包含它的词
 */
public class SearchHistoryDb {
    public static final String DB_NAME = "search_key.db";
    private static final String TABLE = "search_key";
    /**
     * Passed as the query's LIMIT clause, so at most ten rows come back.
     */
    private static final String LIMIT = "10";

    private Context context;

    public SearchHistoryDb(Context context) {
        this.context = context;
    }

    /**
     * 词库还没有复制到数据库目录
     */
    public boolean needsCopy() {
        return !context.getDatabasePath(DB_NAME).exists();
    }

    /**
     * 包含 key 的联想词，热度高的在前；词库还没复制好时为空列表
     */
    public List<SearchKey> queryKeys(String key) {
        List<SearchKey> keys = new ArrayList<SearchKey>();
        File file = context.getDatabasePath(DB_NAME);
        if (!file.exists()) {
            return keys;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // The input is wrapped in % on both sides, so ab matches xaby. A % or _ inside the
            // input also acts as a wildcard.
            cursor = db.query(TABLE, new String[]{"keyStr"}, "keyStr LIKE ?", new String[]{"%" + key + "%"},
                    null, null, "hits DESC", LIMIT);
            while (cursor.moveToNext()) {
                SearchKey searchKey = new SearchKey();
                searchKey.keyStr = cursor.getString(0);
                keys.add(searchKey);
            }
        } catch (SQLiteException e) {
            // On a SQLite error, the rows read so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return keys;
    }
}
