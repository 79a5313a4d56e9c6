/*
 * Runs MP3 downloads into a music folder under AppPaths.basePath and reports their state to
 * in-process receivers. Callers send start intents, built either by the static helpers or with
 * matching extras; onStartCommand reads the action code and dispatches to a single or batch
 * download, to pause or cancel by tag, or to pause or cancel everything. Off wifi, a download
 * starts only when one of two stored preference flags is true; otherwise a single request is
 * broadcast in a waiting state and a batch does nothing. Each request gets its own
 * DownloadNotifier, which updates the shared AudioInfo and broadcasts it locally, throttling
 * progress and recording completion in DownloadDao.
 */
package com.evrotia.bookv4.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrotia.bookv4.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.AudioInfo;
import unnamed.AppPaths;
import unnamed.PrefUtil;
import unnamed.DownloadDao;
import unnamed.DownloadListener;
import unnamed.DownloadException;
import unnamed.DownloadManager;
import unnamed.DownloadRequest;
import unnamed.DownloadLogger;
import unnamed.SizeFormatter;
import unnamed.NetworkUtils;

public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();
    /**
     * Extra keys are shared by start intents and by the outgoing local broadcasts, which reuse
     * EXTRA_POSITION and EXTRA_APP_INFO.
     */
    private static final String ACTION = "action";
    private static final String EXTRA_POSITION = "extra_position";
    private static final String EXTRA_APP_INFO = "extra_app_info";
    private static final String EXTRA_TAG = "extra_tag";
    private static final String EXTRA_BATCH_ARRAY = "batch_info";

    /**
     * Action codes go in the ACTION extra; a missing extra reads as 0, which matches none of them,
     * so that intent is ignored.
     */
    public static final int DOWNLOAD_SINGLE = 0x01;
    public static final int PAUSE_SINGLE = 0x02;
    public static final int CANCEL_SINGLE = 0x03;
    public static final int PAUSE_ALL = 0x04;
    public static final int DOWNLOAD_BATCH = 0x05;
    public static final int CANCEL_ALL = 0x06;

    private DownloadManager downloadManager;
    private NotificationManagerCompat notificationManager;

    private File musicDir;

    public DownloadService() {
    }

    /**
     * The AudioInfo is read back with getSerializableExtra, and the position is echoed in every
     * broadcast for that download.
     */
    public static void startDownload(Context context, int position, String tag, AudioInfo appInfo) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(ACTION, DOWNLOAD_SINGLE);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_APP_INFO, appInfo);
        context.startService(intent);
    }

    /**
     * The tag must equal the one used when the download started: the caller's tag for single
     * downloads, the MP3 URL for batch items.
     */
    public static void pauseDownload(Context context, String tag) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(ACTION, PAUSE_SINGLE);
        intent.putExtra(EXTRA_TAG, tag);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, is skipped entirely.
        if (intent != null) {
            int action = intent.getIntExtra(ACTION, 0);
            int position = intent.getIntExtra(EXTRA_POSITION, 0);
            // Every extra is read whatever the action; absent ones come back as null or 0 and are
            // passed on unchecked.
            AudioInfo appInfo = (AudioInfo) intent.getSerializableExtra(EXTRA_APP_INFO);
            ArrayList<AudioInfo> appInfos = (ArrayList<AudioInfo>) intent
                    .getSerializableExtra(EXTRA_BATCH_ARRAY);
            String tag = intent.getStringExtra(EXTRA_TAG);
            switch (action) {
                case DOWNLOAD_SINGLE:
                    downloadSingle(position, appInfo, tag);
                    break;
                case PAUSE_SINGLE:
                    pauseByTag(tag);
                    break;
                case CANCEL_SINGLE:
                    cancelByTag(tag);
                    break;
                case PAUSE_ALL:
                    pauseAll();
                    break;
                case DOWNLOAD_BATCH:
                    downloadBatch(appInfos);
                    break;
                case CANCEL_ALL:
                    cancelAll();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadBatch(ArrayList<AudioInfo> appInfos) {

        if (NetworkUtils.isNetworkConnected(this)) {
            String netType = NetworkUtils.getNetworkType(this);
            // Only the exact string "wifi" counts as an unmetered network; any other type goes
            // through the preference checks.
            if ("wifi".equals(netType)) {
                // wifi网络直接下载
                enqueueBatch(appInfos);
            } else {
                // If neither preference flag is true, the batch is dropped with no broadcast,
                // unlike downloadSingle, which reports a waiting state.
                boolean isCheck = PrefUtil.getBoolean(this.getApplicationContext(), "check",
                        "download_check");
                Log.e(TAG, "isCheck:" + isCheck);
                if (isCheck) {
                    // 选择"始终允许下载"
                    enqueueBatch(appInfos);
                } else {
                    boolean flag = PrefUtil.getBoolean(this.getApplicationContext(), "check",
                            "download_flag");
                    Log.e(TAG, "flag:" + flag);
                    if (flag) {
                        // 选择"允许当前下载"
                        enqueueBatch(appInfos);
                    }
                }
            }
        } else {
            Toast.makeText(this, R.string.listen_net_error_tip, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The MP3 URL serves as the tag and the item's id is passed where single downloads pass a list
     * position, so receivers get that id in EXTRA_POSITION.
     */
    private void enqueueBatch(ArrayList<AudioInfo> appInfos) {
        for (int i = 0; i < appInfos.size(); i++) {
            AudioInfo appInfo = appInfos.get(i);
            DownloadRequest request = new DownloadRequest.Builder()
                    .setName((CharSequence) (appInfo.getMp3Name() + ".mp3"))
                    .setUri(appInfo.getMp3URL())
                    .setFolder(musicDir)
                    .build();
            downloadManager.download(request, appInfo.getMp3URL(), new DownloadNotifier(appInfo.getId(),
                    appInfo, notificationManager, getApplicationContext()));
        }
    }

    private void downloadSingle(int position, AudioInfo appInfo, String tag) {

        if (NetworkUtils.isNetworkConnected(this)) {
            // Each file is named after the item plus ".mp3" inside musicDir; the request is built
            // before the network type is known.
            DownloadRequest request = new DownloadRequest.Builder()
                    .setName((CharSequence) (appInfo.getMp3Name() + ".mp3"))
                    .setUri(appInfo.getMp3URL())
                    .setFolder(musicDir)
                    .build();
            String netType = NetworkUtils.getNetworkType(this);
            if ("wifi".equals(netType)) {
                // wifi网络直接下载
                downloadManager.download(request, tag, new DownloadNotifier(position, appInfo,
                        notificationManager, getApplicationContext()));
            } else {
                boolean isCheck = PrefUtil.getBoolean(this.getApplicationContext(), "check",
                        "download_check");
                Log.e(TAG, "isCheck:" + isCheck);
                if (isCheck) {
                    // 选择"始终允许下载"
                    downloadManager.download(request, tag, new DownloadNotifier(position, appInfo,
                            notificationManager, getApplicationContext()));
                } else {
                    boolean flag = PrefUtil.getBoolean(this.getApplicationContext(), "check",
                            "download_flag");
                    Log.e(TAG, "flag:" + flag);
                    // Without permission to download off wifi, nothing is queued; the item is only
                    // marked waiting for the UI.
                    if (!flag) {
                        notifyWaiting(appInfo, position);
                    } else {
                        // 选择"允许当前下载"
                        downloadManager.download(request, tag, new DownloadNotifier(position, appInfo,
                                notificationManager, getApplicationContext()));
                    }
                }
            }
        } else {
            Toast.makeText(this, R.string.listen_net_error_tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets status 8 and broadcasts on the same action and extras as DownloadNotifier, so one
     * receiver handles both paths.
     */
    private void notifyWaiting(AudioInfo appInfo, int position) {
        appInfo.setStatus(8);
        android.content.Intent intent = new Intent();
        intent.setAction("com.aspsine.multithreaddownload.demo" + ":action_download_broad_cast");
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_APP_INFO, appInfo);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Single and bulk pause and cancel are passed straight to the DownloadManager singleton, which
     * owns all running tasks.
     */
    private void pauseByTag(String tag) {
        downloadManager.pause(tag);
    }

    private void cancelByTag(String tag) {
        downloadManager.cancel(tag);
    }

    private void pauseAll() {
        downloadManager.pauseAll();
    }

    private void cancelAll() {
        downloadManager.cancelAll();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = DownloadManager.getInstance();
        // 取得NotificationManager对象
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // Created once if absent, so requests always point at an existing folder when mkdir
        // succeeds.
        musicDir = new File(AppPaths.basePath, "music");
        if (!musicDir.exists()) {
            musicDir.mkdir();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Running downloads are paused rather than cancelled, so they are not left running after
        // the service ends.
        downloadManager.pauseAll();
    }

    /**
     * One listener per request; it mutates the AudioInfo it was given, and that same object is
     * sent in every broadcast.
     */
    public static class DownloadNotifier implements DownloadListener {

        private AudioInfo appInfo;
        private int position;
        private Context context;
        /**
         * Zero until the first progress call; it marks when progress was last broadcast.
         */
        private long lastUpdateTime;
        private NotificationManagerCompat notificationManager;

        private LocalBroadcastManager broadcastManager;
        private NotificationCompat.Builder notificationBuilder;

        public DownloadNotifier(int position, AudioInfo appInfo,
                                NotificationManagerCompat notificationManager, Context appContext) {
            this.position = position;
            this.appInfo = appInfo;
            this.notificationManager = notificationManager;
            this.broadcastManager = LocalBroadcastManager.getInstance(appContext);
            this.notificationBuilder = new NotificationCompat.Builder(appContext);
            this.context = appContext;
        }

        @Override
        public void onStart() {
            DownloadLogger.log(TAG, "onStart()");
        }

        @Override
        public void onConnecting() {
            DownloadLogger.log(TAG, "onConnecting()");
            // Broadcasts the item's current state as soon as the connection attempt begins.
            broadcastUpdate(appInfo);
        }

        @Override
        public void onConnected(long finished, boolean supportRanges) {
            DownloadLogger.log(TAG, "onConnected()");
        }

        @Override
        public void onProgress(long finished, long length, int progress) {
            // The first call only starts the clock; later calls broadcast when more than 500 ms
            // have passed, so calls at 0, 200, 600, 900 and 1200 ms broadcast at 600 and 1200
            // only.
            if (lastUpdateTime == 0) {
                lastUpdateTime = System.currentTimeMillis();
            }
            // Status, progress and size are updated on every call, even unbroadcast ones, so the
            // next broadcast carries the latest values.
            appInfo.setStatus(3);
            appInfo.setProgress(progress);
            appInfo.setDownloadPerSize(SizeFormatter.format(finished, length));
            long now = System.currentTimeMillis();
            if (now - lastUpdateTime > 500) {
                DownloadLogger.log(TAG, "onProgress()");
                broadcastUpdate(appInfo);
                lastUpdateTime = now;
            }
        }

        @Override
        public void onCompleted() {
            DownloadLogger.log(TAG, "onCompleted()");
            notificationBuilder.setContentText("Download Complete");
            // The in-memory item gets status 6 and 100% progress, while DownloadDao stores status
            // 1 for the same id and book id.
            appInfo.setStatus(6);
            appInfo.setProgress(100);
            broadcastUpdate(appInfo);

            DownloadDao.getInstance(context).updateStatus(appInfo.getId(), appInfo.getBookId(), 1);
        }

        @Override
        public void onDownloadPaused() {
            DownloadLogger.log(TAG, "onDownloadPaused()");
            appInfo.setStatus(4);
            broadcastUpdate(appInfo);
        }

        @Override
        public void onDownloadCanceled() {
            DownloadLogger.log(TAG, "onDownloadCanceled()");
            // Cancelling clears status, progress and size text, leaving the item as if it had
            // never started.
            appInfo.setStatus(0);
            appInfo.setProgress(0);
            appInfo.setDownloadPerSize("");
            broadcastUpdate(appInfo);
        }

        @Override
        public void onFailed(DownloadException e) {
            DownloadLogger.log(TAG, "onFailed()");
            e.printStackTrace();
            // Failure sets status 5 after the stack trace is printed; nothing is retried here.
            appInfo.setStatus(5);
            broadcastUpdate(appInfo);
        }

        /**
         * LocalBroadcastManager delivers only within this process, and the position comes from the
         * constructor, not from the item.
         */
        private void broadcastUpdate(AudioInfo appInfo) {
            android.content.Intent intent = new android.content.Intent();
            intent.setAction("com.aspsine.multithreaddownload.demo" + ":action_download_broad_cast");
            intent.putExtra(EXTRA_POSITION, position);
            intent.putExtra(EXTRA_APP_INFO, appInfo);
            broadcastManager.sendBroadcast(intent);
        }
    }

}
