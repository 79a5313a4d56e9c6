/*
 * Keeps API response text in one properties file under cacheDir, storing each key next to a
 * key.time entry that holds the save time in milliseconds. A lazily created singleton holds the
 * loaded Properties. load() rereads the file when nothing is loaded or the file has vanished; put
 * and deleteCache write the whole set back, and isExpired compares the time entry against a limit
 * in minutes. The class also checks file ages, looks up downloaded fonts and deletes a book's
 * chapter folder recursively.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * 接口返回内容的缓存：按键保存内容和保存时间，存于 cacheDir + cacheFileName
 */
public class CacheManager {

    public static String cacheDir = FileUtil.getCacheDirPath() + "/cache/";
    public static String cacheFileName = "response.cache";
    /**
     * Suffix for the save-time entry; key "home" is accompanied by "home.time".
     */
    private static final String TIME_SUFFIX = ".time";
    private static CacheManager instance;

    private Properties store;

    private CacheManager() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances with separate in-memory
     * stores.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /** 缓存文件被删除后（例如提交反馈后）内存中的内容一并作废 */
    private Properties load() {
        File file = new File(cacheDir + cacheFileName);
        if (store == null || !file.exists()) {
            store = new Properties();
            // When the file is missing the store stays empty. A read error is only printed, and
            // the store is returned anyway.
            if (file.exists()) {
                Reader reader = null;
                try {
                    reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                    store.load(reader);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(reader);
                }
            }
        }
        return store;
    }

    private void save() throws IOException {
        // The folder is created first so the stream can open on the first save; each save rewrites
        // the whole file.
        new File(cacheDir).mkdirs();
        Writer writer = new OutputStreamWriter(new FileOutputStream(cacheDir + cacheFileName), "UTF-8");
        try {
            store.store(writer, null);
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    /** 清空内存中的缓存内容，下次读取时重新加载缓存文件 */
    public synchronized void clear() {
        store = null;
    }

    /** 缓存的内容，没有时为null */
    public synchronized String get(String key) {
        return load().getProperty(key);
    }

    public synchronized void put(String key, String value) throws IOException {
        Properties props = load();
        // isExpired reads this time entry later. If save throws, the in-memory store already holds
        // the new value and the exception reaches the caller.
        props.setProperty(key, value);
        props.setProperty(key + TIME_SUFFIX, String.valueOf(System.currentTimeMillis()));
        save();
    }

    /** 没有缓存或缓存已超过minutes分钟 */
    public synchronized boolean isExpired(String key, int minutes) {
        String time = load().getProperty(key + TIME_SUFFIX);
        if (time == null) {
            return true;
        }
        // Example: with minutes 30 the limit is 1,800,000 ms, so a key saved 31 minutes ago counts
        // as expired. The long constant keeps minutes*60000 from overflowing int.
        return System.currentTimeMillis() - Long.parseLong(time) > minutes * 60000L;
    }

    /** 文件不存在或最后修改已超过minutes分钟 */
    public boolean isFileExpired(String path, int minutes) {
        File file = new File(path);
        return !file.exists() || System.currentTimeMillis() - file.lastModified() > minutes * 60000L;
    }

    /**
     * 删除缓存
     *
     * @return 是否有这条缓存
     */
    public synchronized boolean deleteCache(String key) {
        Properties props = load();
        // Both the content and its time entry are dropped. A failed save is only printed, and the
        // result still reports whether the key existed.
        boolean existed = props.remove(key) != null;
        props.remove(key + TIME_SUFFIX);
        try {
            save();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return existed;
    }

    /**
     * 已下载字体的文件路径
     *
     * @param fontName 字体文件名
     * @return 字体文件不存在时为null
     */
    public String getFontPath(String fontName) {
        if (StringUtils.isEmpty(fontName)) {
            return null;
        }
        // Fonts are looked up by file name in the download folder under AppPaths.basePath.
        File file = new File(AppPaths.basePath + "download", fontName);
        return file.exists() ? file.getPath() : null;
    }

    /** 删除书籍已下载的章节 */
    public void deleteBook(int bookId) {
        deleteFiles(new File(AppPaths.basePath + "bookcon/" + bookId));
    }

    /**
     * Depth-first, so children are removed before their folder. For a plain file or a missing
     * path, listFiles returns null and only delete runs on the path itself.
     */
    private void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}
