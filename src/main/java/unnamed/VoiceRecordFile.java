/*
 * Builds paths for new voice recordings in a fixed folder on external storage, creating the folder
 * when needed and naming each file from the current time.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class VoiceRecordFile {
    public final static String VOICE_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/3GBOOK/voice/";

    public static String fileName;

    public static String createVoiceFile() {
        try {
            File vFile = new File(VOICE_DIR);
            if (!vFile.exists()) {
                vFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null only when the folder step throws.
            return null;
        }
        return VOICE_DIR + generateFileName();
    }

    public static String generateFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMdd_HHmmss");
        // The yyyyMMdd_HHmmss pattern has second resolution, so two calls in the same second give
        // the same name; the name is also kept in fileName.
        fileName = simpleDateFormat.format(date) + "_sound.amr";
        return fileName;
    }
}
