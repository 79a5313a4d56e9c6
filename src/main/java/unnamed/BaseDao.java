/*
 * All DAOs share one SQLiteOpenHelper. The first constructor creates it from the application
 * context under a class lock, so every subclass opens the same database file. Creating the schema
 * makes NoteManager's table, and an upgrade drops and recreates it, which discards its rows.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite DAO基类：打开应用数据库，建表交给各DAO的createTable
 */
public abstract class BaseDao<T> {
    private static final String DB_NAME = "reader.db";
    private static final int DB_VERSION = 1;
    private static DbHelper helper;

    protected BaseDao(Context context) {
        synchronized (BaseDao.class) {
            if (helper == null) {
                helper = new DbHelper(context.getApplicationContext());
            }
        }
    }

    protected SQLiteDatabase getDatabase() {
        // getWritableDatabase opens or creates the file and runs onCreate or onUpgrade on first
        // use.
        return helper.getWritableDatabase();
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            NoteManager.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            NoteManager.dropTable(db);
            NoteManager.createTable(db);
        }
    }
}
