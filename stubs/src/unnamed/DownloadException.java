// Stand-in for MultiThreadDownload's DownloadException (com.aspsine.multithreaddownload), not on
// Maven Central: why a DownloadManager download failed.
package unnamed;

public class DownloadException extends Exception {

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
