/*
 * SQLite store for shelved books, held as one helper per application instance. It keeps a single
 * table keyed by _id. findBookById maps a row to a CollBookBean, and saveBook and removeBook write
 * or delete by id. Every data method is synchronized on the helper.
 */
package com.evrotia.bookv4.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.db.entity.CollBookBean;

/**
 * 本地书籍库（SQLite）：书架上每本书的记录，加入书架时写入、移出书架时删除
 */
public class CollBookHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "coll_book.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "CollBookBean";

    /**
     * Rebuilt whenever ReaderApplication.getInstance() returns a different object, so the helper
     * is never tied to a stale application context.
     */
    private static CollBookHelper instance;
    private final Context context;

    private CollBookHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static synchronized CollBookHelper getsInstance() {
        ReaderApplication app = ReaderApplication.getInstance();
        if (instance == null || instance.context != app) {
            instance = new CollBookHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the primary key, so there is at most one row per book; isUpdate is stored as 0 or
        // 1.
        db.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY, title TEXT, isUpdate INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored book and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * @return 书的记录，书架上没有这本书时为null
     */
    public synchronized CollBookBean findBookById(String id) {
        // The first call opens or creates the database file, which runs onCreate.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "title", "isUpdate"},
                "_id = ?", new String[]{id}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CollBookBean bean = new CollBookBean();
            bean.set_id(cursor.getString(0));
            bean.setTitle(cursor.getString(1));
            // Only a stored 1 counts as true.
            bean.setIsUpdate(cursor.getInt(2) == 1);
            return bean;
        } finally {
            cursor.close();
        }
    }

    public synchronized void saveBook(CollBookBean bean) {
        ContentValues values = new ContentValues();
        values.put("_id", bean._id);
        values.put("title", bean.title);
        values.put("isUpdate", bean.isUpdate ? 1 : 0);
        // CONFLICT_REPLACE lets saving a book that is already shelved overwrite its row instead of
        // failing on the primary key.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void removeBook(String id) {
        // An id that is not on the shelf deletes nothing and does not throw.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{id});
    }
}
