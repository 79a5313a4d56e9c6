/*
 * Static helpers for UTF-8 text files and the app's folder on external storage. readFile and
 * writeFile catch IOException and report it as null or false, while readStream lets it propagate.
 */
package unnamed;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件读写工具（UTF-8文本）
 */
public class FileUtil {

    /** 应用在存储卡上的根目录（不带结尾的/） */
    public static String getCacheDirPath() {
        // The path is the external storage root plus a fixed folder name; nothing is created here.
        return Environment.getExternalStorageDirectory().getPath() + "/3GBOOK";
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * 读文本文件，每行以换行结尾
     *
     * @return 文件内容，文件不存在或读取失败时为null
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets '\n' back; CRLF becomes LF and a
                // last line without a newline gains one. An empty file returns "".
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including when the reader was never created.
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * 写文本文件，目录不存在时先创建
     *
     * @param append 为true时追加到文件末尾
     * @return 是否写入成功
     */
    public static boolean writeFile(String dir, String fileName, String content, boolean append) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // The mkdirs result is not checked; if the folder still can't be made, opening the
            // file throws and the method returns false.
            folder.mkdirs();
        }
        Writer writer = null;
        try {
            // With append false the file is truncated first.
            writer = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName), append), "UTF-8");
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    /** 把输入流读成UTF-8字符串 */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // The stream is read to its end but not closed; the caller owns it.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // All bytes are buffered before decoding, so a multi-byte UTF-8 character split across
        // reads is still decoded whole.
        return out.toString("UTF-8");
    }
}
