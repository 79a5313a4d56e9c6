// Stand-in for MultiThreadDownload's CallBack (com.aspsine.multithreaddownload), not on Maven Central:
// what DownloadManager reports about one download, on the main thread.
package unnamed;

public interface DownloadListener {

    void onStart();

    void onConnecting();

    /** finished: bytes already in the file (resumed download); supportRanges: the server answered a range. */
    void onConnected(long finished, boolean supportRanges);

    /** progress in percent of length. */
    void onProgress(long finished, long length, int progress);

    void onCompleted();

    void onDownloadPaused();

    void onDownloadCanceled();

    void onFailed(DownloadException e);
}
