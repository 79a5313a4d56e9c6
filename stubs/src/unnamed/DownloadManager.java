// Stand-in for MultiThreadDownload's DownloadManager (com.aspsine.multithreaddownload, by Aspsine), not
// on Maven Central: runs downloads by tag on a pool of PushConfig's max task count, retrying a broken
// transfer up to its max retry count; pause keeps the partial file and a later download of the same
// tag resumes it with a Range request; cancel deletes it. Listeners are called on the main thread.
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {

    private static DownloadManager instance;

    private final Map<String, Task> tasks = new HashMap<>();
    private final OkHttpClient client = new OkHttpClient();
    private ExecutorService executor;
    private Handler handler;
    private int maxRetryCount;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void init(Context context, PushConfig config) {
        executor = Executors.newFixedThreadPool(config.getMaxTaskCount());
        maxRetryCount = config.getMaxRetryCount();
        handler = new Handler(context.getMainLooper());
    }

    /** Starts (or, after a pause or failure of the same tag, resumes) a download; ignored while the tag runs. */
    public synchronized void download(DownloadRequest request, String tag, DownloadListener listener) {
        Task old = tasks.get(tag);
        if (old != null && old.isActive()) {
            return;
        }
        // Resume needs an earlier Task of this tag still in the in-memory map. A completed tag has
        // been removed, so its file is fetched again from byte 0, and nothing carries over to a
        // new process, whereas the library keeps each thread's progress in a database.
        Task task = new Task(tag, request, listener, old != null);
        tasks.put(tag, task);
        handler.post(listener::onStart);
        executor.execute(task);
    }

    public synchronized void pause(String tag) {
        Task task = tasks.get(tag);
        if (task != null) {
            task.pause();
        }
    }

    public synchronized void cancel(String tag) {
        Task task = tasks.remove(tag);
        if (task != null) {
            task.cancel();
        }
    }

    public synchronized void pauseAll() {
        for (Task task : tasks.values()) {
            task.pause();
        }
    }

    public synchronized void cancelAll() {
        for (Task task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
    }

    private synchronized void completed(Task task) {
        if (tasks.get(task.tag) == task) {
            tasks.remove(task.tag);
        }
    }

    private class Task implements Runnable {

        private static final int WAITING = 0, RUNNING = 1, PAUSED = 2, CANCELED = 3, FAILED = 4, COMPLETED = 5;

        private final String tag;
        private final DownloadRequest request;
        private final DownloadListener listener;
        private final File file;
        private boolean append;
        private volatile int state = WAITING;

        Task(String tag, DownloadRequest request, DownloadListener listener, boolean resume) {
            this.tag = tag;
            this.request = request;
            this.listener = listener;
            this.file = request.getFile();
            this.append = resume;
        }

        synchronized boolean isActive() {
            return state == WAITING || state == RUNNING;
        }

        synchronized void pause() {
            if (state == WAITING) {
                state = PAUSED;
                handler.post(listener::onDownloadPaused);
            } else if (state == RUNNING) {
                state = PAUSED; // run() stops at the next read and reports it
            }
        }

        synchronized void cancel() {
            if (state == RUNNING) {
                state = CANCELED; // run() stops at the next read, deletes the file and reports it
            } else if (state != CANCELED && state != COMPLETED) {
                state = CANCELED;
                file.delete();
                handler.post(listener::onDownloadCanceled);
            }
        }

        @Override
        public void run() {
            synchronized (this) {
                if (state != WAITING) {
                    return;
                }
                state = RUNNING;
            }
            handler.post(listener::onConnecting);
            IOException error = null;
            for (int attempt = 0; state == RUNNING; attempt++) {
                try {
                    // Each task fetches over a single connection, whereas the library splits a
                    // download across several threads that each fetch a byte range.
                    transfer();
                    break;
                } catch (IOException e) {
                    if (attempt >= maxRetryCount) {
                        error = e;
                        break;
                    }
                }
            }
            synchronized (this) {
                if (state == PAUSED) {
                    handler.post(listener::onDownloadPaused);
                } else if (state == CANCELED) {
                    file.delete();
                    handler.post(listener::onDownloadCanceled);
                } else if (error != null) {
                    state = FAILED;
                    final DownloadException e = new DownloadException("download of " + request.getUri() + " failed", error);
                    handler.post(() -> listener.onFailed(e));
                } else {
                    state = COMPLETED;
                    completed(this);
                    handler.post(listener::onCompleted);
                }
            }
        }

        /** Fetches the rest of the file (all of it unless appending); returns early when paused or canceled. */
        private void transfer() throws IOException {
            long finished = append && file.exists() ? file.length() : 0;
            Request.Builder builder = new Request.Builder().url(request.getUri());
            if (finished > 0) {
                builder.header("Range", "bytes=" + finished + "-");
            }
            try (Response response = client.newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + request.getUri());
                }
                final boolean ranged = response.code() == 206;
                if (!ranged) {
                    finished = 0;
                }
                ResponseBody body = response.body();
                final long length = body.contentLength() < 0 ? -1 : finished + body.contentLength();
                final long start = finished;
                handler.post(() -> listener.onConnected(start, ranged));
                file.getParentFile().mkdirs();
                append = true;
                int lastProgress = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, ranged)) {
                    int n;
                    while (state == RUNNING && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        finished += n;
                        final int progress = length > 0 ? (int) (finished * 100 / length) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            final long done = finished;
                            handler.post(() -> listener.onProgress(done, length, progress));
                        }
                    }
                }
            }
        }
    }
}
