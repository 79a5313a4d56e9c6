/*
 * Helpers that write null as SQL NULL and store dates as epoch milliseconds, so bindDate and
 * getDate round-trip a Date, including null.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * SQLite绑定与读取工具：null值绑定为NULL，日期以毫秒数保存
 */
public class SqlUtils {

    public static void bindString(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public static void bindDate(SQLiteStatement statement, int index, Date value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindLong(index, value.getTime());
        }
    }

    public static Date getDate(Cursor cursor, int index) {
        // getLong does not report NULL, so without this check a missing date would not come back
        // as null.
        if (cursor.isNull(index)) {
            return null;
        }
        return new Date(cursor.getLong(index));
    }
}
