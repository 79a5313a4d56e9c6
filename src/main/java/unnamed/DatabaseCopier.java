/*
 * Copies a database shipped in assets into the app's database directory under the same name,
 * SearchHistoryDb.DB_NAME. The data is first written to a temporary file, which is then renamed
 * over the target. I/O errors are printed, not thrown, so callers get no failure signal.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把随应用发布的搜索联想词库（assets/search_key.db）复制到应用的数据库目录
 */
public class DatabaseCopier {

    private Context context;

    public DatabaseCopier(Context context) {
        this.context = context;
    }

    public void copy() {
        File target = context.getDatabasePath(SearchHistoryDb.DB_NAME);
        File dir = target.getParentFile();
        // The database directory may not exist before any database has been opened.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // 先写临时文件，写完再改名，查询不会打开复制了一半的库
        File temp = new File(dir, SearchHistoryDb.DB_NAME + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(SearchHistoryDb.DB_NAME);
            out = new FileOutputStream(temp);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Close before renaming so every byte is flushed; nulling out keeps the finally block
            // from closing it again.
            out.close();
            out = null;
            // The rename is reached only after a full copy; an IOException skips it and leaves the
            // temporary file.
            temp.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes whichever stream is still open when the copy stopped partway.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
