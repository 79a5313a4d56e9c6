// Stand-in for RxHttpUtils' DownloadObserver (com.allen.library.download), not on Maven Central:
// writes the downloaded body into dir/name and reports progress (in hundredths of a percent,
// 0..10000) and failures on the main thread.
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import okhttp3.ResponseBody;

public abstract class DownloadSubscriber extends DisposableSingleObserver<ResponseBody> {

    private final String fileName;
    private final String destFileDir;

    public DownloadSubscriber(String fileName, String destFileDir) {
        this.fileName = fileName;
        this.destFileDir = destFileDir;
    }

    public abstract void onFailure(String errorInfo);

    public abstract void onProgress(long readLength, long countLength, float progress, boolean completed, String fileName);

    /** The name this download is logged under. */
    public abstract String getTag();

    @Override
    public void onSuccess(ResponseBody body) {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, fileName);
        long total = body.contentLength();
        long read = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                postProgress(read, total, total > 0 ? read * 10000f / total : 0, false, file.getAbsolutePath());
            }
        } catch (IOException e) {
            onError(e);
            return;
        }
        postProgress(read, total, 10000f, true, file.getAbsolutePath());
    }

    @Override
    public void onError(final Throwable e) {
        Log.w(getTag(), "download of " + fileName + " failed", e);
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                onFailure(e.getMessage());
            }
        });
    }

    private void postProgress(final long read, final long total, final float progress,
                              final boolean completed, final String path) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                onProgress(read, total, progress, completed, path);
            }
        });
    }
}
