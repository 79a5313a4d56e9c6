/*
 * Singleton over the SQLite file music.db with one table keyed by (book_id, music_id). Every
 * public method is synchronized, so calls through the one instance never interleave. saveMusics
 * inserts or updates episode data. savePosition stamps listen_time, which getMusicList uses to
 * pick each book's latest episode. readMusics turns rows into AudioInfo and maps the stored status
 * to the display status.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 听书的本地记录：每本有声书的分集、下载状态和收听位置
 */
public class DownloadDao {

    private static final String DB_NAME = "music.db";
    /**
     * onUpgrade drops the table, so raising this number erases all saved positions and download
     * states.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "music";

    /** 已下载 */
    public static final int STATUS_DOWNLOADED = 1;

    /**
     * One instance per process; it is built from the application context so no Activity is held.
     */
    private static DownloadDao instance;
    private DbHelper helper;

    private DownloadDao(Context context) {
        helper = new DbHelper(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads can't each create an instance and helper.
     */
    public static synchronized DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context);
        }
        return instance;
    }

    /**
     * 保存一本书的分集列表：新的分集插入，已有的更新名称和地址，下载状态和收听位置不变
     */
    public synchronized void saveMusics(int bookId, List<AudioInfo> musics) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A single transaction commits the whole list together; if anything throws, no row of the
        // batch is kept.
        db.beginTransaction();
        try {
            for (AudioInfo music : musics) {
                ContentValues values = new ContentValues();
                values.put("music_index", music.index);
                values.put("name", music.mp3Name);
                values.put("url", music.mp3URL);
                // Update first and insert only when no row matched, so re-saving never resets
                // status, position or listen_time. Example: episode 5 saved with status 1 keeps
                // status 1 and only gets its name, url and index changed; a new episode 9 is
                // inserted with zeros.
                int rows = db.update(TABLE, values, "book_id=? and music_id=?",
                        new String[]{String.valueOf(bookId), String.valueOf(music.id)});
                if (rows == 0) {
                    values.put("book_id", bookId);
                    values.put("music_id", music.id);
                    values.put("status", 0);
                    values.put("position", 0);
                    values.put("listen_time", 0);
                    db.insert(TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // Reaching endTransaction without setTransactionSuccessful rolls the batch back.
            db.endTransaction();
        }
    }

    /** 一本书的全部分集，按集数排列 */
    public synchronized List<AudioInfo> getMusics(int bookId) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "book_id=?",
                new String[]{String.valueOf(bookId)}, null, null, "music_index");
        return readMusics(cursor);
    }

    /** 听过的书：每本书最近收听的一集，最近听的在前 */
    public synchronized List<AudioInfo> getMusicList() {
        // The subquery keeps, for each book, the rows whose listen_time equals that book's
        // maximum; listen_time > 0 drops episodes never played. Example: times 0, 100 and 250 for
        // one book return only the 250 row. Two episodes tied at the maximum are both returned.
        Cursor cursor = helper.getReadableDatabase().rawQuery("select * from " + TABLE
                + " m where listen_time > 0 and listen_time = (select max(listen_time) from " + TABLE
                + " where book_id = m.book_id) order by listen_time desc", null);
        return readMusics(cursor);
    }

    /** 一集上次听到的位置，毫秒 */
    public synchronized int getSavedPosition(int bookId, int id) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"position"},
                "book_id=? and music_id=?", new String[]{String.valueOf(bookId), String.valueOf(id)},
                null, null, null);
        try {
            // No row gives 0, so an unknown episode starts from the beginning.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** 记下一集听到的位置（毫秒）和收听时间 */
    public synchronized void savePosition(int bookId, int id, int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        // listen_time is wall-clock milliseconds; this only updates, so nothing is stored for an
        // episode saveMusics never added.
        values.put("listen_time", System.currentTimeMillis());
        helper.getWritableDatabase().update(TABLE, values, "book_id=? and music_id=?",
                new String[]{String.valueOf(bookId), String.valueOf(id)});
    }

    /** 更新一集的下载状态 */
    public synchronized void updateStatus(int id, int bookId, int status) {
        // Also update-only; note the parameter order (id, bookId) differs from the other methods.
        ContentValues values = new ContentValues();
        values.put("status", status);
        helper.getWritableDatabase().update(TABLE, values, "book_id=? and music_id=?",
                new String[]{String.valueOf(bookId), String.valueOf(id)});
    }

    private List<AudioInfo> readMusics(Cursor cursor) {
        List<AudioInfo> musics = new ArrayList<AudioInfo>();
        try {
            while (cursor.moveToNext()) {
                AudioInfo music = new AudioInfo();
                // Columns are looked up by name, which works since both callers select every
                // column.
                music.bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
                music.id = cursor.getInt(cursor.getColumnIndex("music_id"));
                music.index = cursor.getInt(cursor.getColumnIndex("music_index"));
                music.mp3Name = cursor.getString(cursor.getColumnIndex("name"));
                music.mp3URL = cursor.getString(cursor.getColumnIndex("url"));
                music.currentPosition = cursor.getInt(cursor.getColumnIndex("position"));
                // 已下载的显示为下载完成（与DownloadService的状态一致）
                music.status = cursor.getInt(cursor.getColumnIndex("status")) == STATUS_DOWNLOADED ? 6 : 0;
                // Progress is derived from status: 100 when downloaded, otherwise 0.
                music.progress = music.status == 6 ? 100 : 0;
                musics.add(music);
            }
        } finally {
            // The cursor is always closed here, so callers must pass a fresh one and not use it
            // afterwards.
            cursor.close();
        }
        return musics;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE + " (book_id integer, music_id integer, music_index integer,"
                    + " name text, url text, status integer, position integer, listen_time integer,"
                    + " primary key (book_id, music_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is no migration; an upgrade recreates an empty table.
            db.execSQL("drop table if exists " + TABLE);
            onCreate(db);
        }
    }
}
