// Stands in for the store of the statistics SDK of com.cs.statistic, behind its StatisticContentProvider: one SQLite
// table per uri path (its first segment), made on first use, with a column for each key inserted.
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class StatisticDelegate {
    private final Context context;
    private SQLiteDatabase db;

    public StatisticDelegate(Context context) {
        this.context = context;
    }

    public boolean onCreate() {
        db = context.openOrCreateDatabase("statistic_sdk.db", Context.MODE_PRIVATE, null);
        return true;
    }

    public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri, null);
        return db.query(table, columns, selection, selectionArgs, null, null, sortOrder);
    }

    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + uri.getPathSegments().get(0);
    }

    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri, values), null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri, null), selection, selectionArgs);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri, values), values, selection, selectionArgs);
    }

    public Bundle call(String method, String arg, Bundle extras) {
        // the SDK's provider serves no call methods here (ContentProvider's own answer)
        return null;
    }

    /** The table of the uri, made if missing, with a column for each key of values. */
    private String table(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        if (values != null) {
            Set<String> columns = new HashSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
            cursor.close();
            for (String key : values.keySet()) {
                if (!columns.contains(key)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
                }
            }
        }
        return table;
    }
}
