/*
 * Builds a book file path as freeBookDir + bookId + separator + name + ".wy"; getBookFile creates
 * the file if missing, while bookFileExists only checks.
 */
package unnamed;

import java.io.File;

public class BookFileUtils {
    public static File getBookFile(String bookId, String bookName) {
        return FileUtils.createFileIfMissing(AppPaths.freeBookDir + bookId
                + File.separator + bookName + ".wy");
    }

    public static boolean bookFileExists(String bookId, String bookName) {
        File file = new File(AppPaths.freeBookDir + bookId + File.separator + bookName + ".wy");
        return file.exists();
    }
}
