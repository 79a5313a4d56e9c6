/*
 * Lazily created singleton that writes one chapter's text into the book file named after that
 * chapter.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class BookSaver
{
    private static volatile BookSaver instance;
    
    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static BookSaver getInstance() {
        if (BookSaver.instance == null) {
            synchronized (BookSaver.class) {
                if (BookSaver.instance == null) {
                    BookSaver.instance = new BookSaver();
                }
            }
        }
        return BookSaver.instance;
    }
    
    public void saveBookText(final String bookId, final String chapterId, final String text) {
        BufferedWriter writer = null;
        final File file = BookFileUtils.getBookFile(bookId, chapterId);
        Log.e("BookSaveUtils", "file:" + file.getAbsolutePath());
        try {
            // FileWriter without append truncates, so each save replaces the whole chapter file;
            // an IOException is only printed, and the writer is still closed quietly.
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(text);
            writer.flush();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            IoUtils.closeQuietly(writer);
        }
    }
}
