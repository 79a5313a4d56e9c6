// Stand-in for MultiThreadDownload's DownloadConfiguration (com.aspsine.multithreaddownload), not on
// Maven Central: how many downloads DownloadManager runs at once and how often it retries one.
package unnamed;

public class PushConfig {

    private int maxTaskCount;
    private int maxRetryCount;

    public int getMaxTaskCount() {
        return maxTaskCount;
    }

    public void setMaxTaskCount(int maxTaskCount) {
        this.maxTaskCount = maxTaskCount;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }
}
