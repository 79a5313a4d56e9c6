/*
 * Builds fixed external-storage paths for the app's folders, formats millisecond durations as
 * mm:ss, guesses whether a text file is GBK or UTF-8 from its bytes, and creates files or
 * directories on demand. The path constants are joined once, when the class loads, from the
 * storage root. createFileIfMissing relies on createDirectory to make the parent folders before it
 * creates the file itself.
 */
package unnamed;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    // 存储卡
    public static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    public static final String appDir = "mp3player" + File.separator;// 根目录
    public static final String mp3Dir = "mp3" + File.separator;// sd卡下存放mp3
    public static final String lyricDir = "lyric" + File.separator;// sd卡下存放歌词
    public static final String imageDir = "images" + File.separator;// sd卡下存放图片
    public static final String crashDir = "crash" + File.separator;// 应用程序崩溃日志存放地址

    /**
     * Each piece ends with File.separator, so every path here also ends with one and a file name
     * can be appended directly, as in mp3DirPath + name.
     */
    public static final String appDirPath = storageRoot + appDir;
    public static final String mp3DirPath = storageRoot + appDir + mp3Dir;// sd卡下mp3文件存放地址
    public static final String lyricDirPath = storageRoot + appDir + lyricDir;
    public static final String imageDirPath = storageRoot + appDir + imageDir;
    public static final String crashDirPath = storageRoot + appDir + crashDir;

    /**
     * Takes milliseconds. For 125000, minute is 2 and second is 5, giving "02:05". Minutes are
     * padded only below 10 and are not capped at 59, so 4000000 gives "66:40".
     */
    public static String formatDuration(int duration) {
        String time;
        int minute = duration / 60 / 1000;// 分钟
        int second = duration % (60 * 1000) / 1000;// 秒
        if (minute > 9) {
            time = minute + ":" + (second > 9 ? second : "0" + second);
        } else {
            time = "0" + minute + ":" + (second > 9 ? second : "0" + second);
        }
        return time;
    }


    /**
     * Returns GBK unless the file starts with the UTF-8 byte-order mark or the scan finds a
     * three-byte UTF-8 sequence. Read errors are printed and the current guess is returned.
     */
    public static TextEncoding detectCharset(String filePath) {// 文件字符编码格式的判断
        TextEncoding charset = TextEncoding.GBK; // 默认以GBK格式进行解码
        byte[] first3Bytes = new byte[3]; // 获得文件里前3个字母判断编码格式
        BufferedInputStream bis = null;
        try {
            boolean checked = false;
            bis = new BufferedInputStream(new FileInputStream(filePath));
            bis.mark(0);
            int read = bis.read(first3Bytes, 0, 3);
            // An empty file returns GBK straight away, and the finally block still closes the
            // stream.
            if (read == -1)
                return charset;
            if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {// utf-8
                charset = TextEncoding.UTF8;
                checked = true;
            }
            bis.mark(0);
            if (!checked) {
                // Bytes below 0x80 match no branch, so plain ASCII keeps the loop going and a
                // pure-ASCII file ends as GBK. A byte of 0xF0 or more, or a stray 0x80–0xBF byte,
                // stops the scan with the current guess.
                while ((read = bis.read()) != -1) {
                    if (read >= 0xF0)
                        break;
                    if (0x80 <= read && read <= 0xBF)
                        break;
                    // A two-byte pattern is valid in both encodings, so it is skipped without
                    // deciding. Only a lead byte E0–EF followed by two 80–BF bytes selects UTF8.
                    if (0xC0 <= read && read <= 0xDF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF)// 双字节(0xC0 - 0xDF)(0x80
                            // - 0xBF),也可能在GBK编码内
                            continue;
                        else
                            break;
                    } else if (0xE0 <= read && read <= 0xEF) {// 也有可能出錯
                        // ，但是几率较小
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                charset = TextEncoding.UTF8;
                                break;
                            } else
                                break;
                        } else
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(bis);
        }
        return charset;
    }

    /**
     * 创建文件
     *
     * @param filePath
     * @description 该方法返回一个文件对象, 如果传入的文件名父目录不存在，会先去创建父级目录， 如果文件不存在，会去创建文件
     */
    public synchronized static File createFileIfMissing(String filePath) {
        // The method is synchronized on the class, so callers of this method run one at a time
        // between the exists check and createNewFile. An IOException is printed and the File is
        // returned anyway, so callers must not assume it exists.
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                createDirectory(file.getParent());
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 创建目录
     *
     * @param dirPath 目录路径
     * @description 该方法返回一个目录对象， 如果该目录不存在，会去创建此目录
     */
    public static File createDirectory(String dirPath) {
        // mkdirs also creates missing ancestors. Its result is not checked, so the same File is
        // returned whether or not creation succeeded.
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
