/*
 * Tracks reading minutes for a book and uploads them whenever the timer runs it. State persists in
 * the "Periodic" preferences under the current session id as start_minutes_reset. The constructor
 * loads it, cancel adds the whole minutes since lastResumeTime and saves them, and run sends the
 * accumulated minutes plus 2. After a successful upload the counters restart from zero; after a
 * failure the sent total becomes the new accumulated value.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.TimerTask;

public class ReadTimeTask extends TimerTask
{
    private String periodKey;
    private long lastResumeTime;
    public int readCount;
    private long pendingTime;
    private int readDuration;
    private long startMillis;
    private long accumulatedMinutes;
    private boolean needReset;
    private Context context;
    private String bookId;
    private Listener listener;
    
    public ReadTimeTask(final Context context, final String bookId) {
        this.readCount = 0;
        this.pendingTime = 0L;
        this.readDuration = 0;
        this.startMillis = 0L;
        this.accumulatedMinutes = 0L;
        this.needReset = false;
        this.context = context;
        this.bookId = bookId;
        this.lastResumeTime = System.currentTimeMillis();
        this.load();
    }
    
    public String encode(final long time, final long duration, final boolean needReset) {
        // encode(1500, 7, true) gives "1500_7_true", the form that load splits back apart.
        return String.valueOf(time) + "_" + duration + "_" + needReset;
    }
    
    public String[] decode(final String encoded) {
        if (encoded != null) {
            return encoded.split("_");
        }
        return null;
    }
    
    public void load() {
        this.periodKey = AppConfig.getInstance().sessionId;
        // With an empty session id nothing is read and the counters stay 0; a stored value with
        // fewer than three parts, or non-numeric first two, throws.
        if (!TextUtils.isEmpty(this.periodKey)) {
            final String data = PrefUtil.getString(this.context, "Periodic", this.periodKey);
            if (!TextUtils.isEmpty(data)) {
                final String[] parts = this.decode(data);
                this.startMillis = Long.valueOf(parts[0]);
                this.accumulatedMinutes = Long.valueOf(parts[1]);
                this.needReset = Boolean.valueOf(parts[2]);
            }
        }
    }
    
    @Override
    public void run() {
        // A reset set by a successful upload clears the counters before this run counts.
        if (this.needReset) {
            this.startMillis = 0L;
            this.accumulatedMinutes = 0L;
            this.needReset = false;
        }
        // Each run adds 2 to the stored minutes: 3 accumulated minutes upload as 5.
        this.readDuration = (int)(this.accumulatedMinutes + 2L);
        LogUtil.log("\u6267\u884c\u4e0a\u4f20\u4efb\u52a1 : \u603b\u9605\u8bfb\u65f6\u957f = " + this.readDuration);
        this.upload();
    }
    
    @Override
    public boolean cancel() {
        final long now = System.currentTimeMillis();
        // Integer division keeps only whole minutes: 119 seconds add 1, and the rest is lost.
        final long minutes = (now - this.lastResumeTime) / 60000L;
        this.accumulatedMinutes += minutes;
        final String data = this.encode(now, this.accumulatedMinutes, false);
        PrefUtil.putString(this.context, "Periodic", this.periodKey, data);
        this.listener = null;
        return super.cancel();
    }
    
    private void upload() {
        DownloadClient.create(ApiService.class).uploadReadTime(AppConfig.getInstance().sessionId, String.valueOf(this.readDuration), this.bookId, RequestHelper.buildCommonParams()).compose(RxSchedulers2::applySchedulers).subscribe(new ApiObserver() {
            @Override
            protected void onSuccess(final Object o) {
                this.saveReadSuccess((ApiResponse)o);
            }
            
            @Override
            protected void onError(final String msg) {
                final String data = ReadTimeTask.this.encode(ReadTimeTask.this.startMillis, ReadTimeTask.this.readDuration, false);
                PrefUtil.putString(ReadTimeTask.this.context, "Periodic", ReadTimeTask.this.periodKey, data);
                // The failed total becomes the base, so 3 minutes sent as 5 make the next run send
                // 7.
                ReadTimeTask.this.accumulatedMinutes = ReadTimeTask.this.readDuration;
                ReadTimeTask.this.lastResumeTime = System.currentTimeMillis();
            }
            
            protected void saveReadSuccess(final ApiResponse apiResponse) {
                // Saves the reset flag as true so a reload also starts fresh, then zeroes the
                // in-memory minutes and restarts the clock.
                final String data = ReadTimeTask.this.encode(ReadTimeTask.this.startMillis, ReadTimeTask.this.readDuration, true);
                PrefUtil.putString(ReadTimeTask.this.context, "Periodic", ReadTimeTask.this.periodKey, data);
                ReadTimeTask.this.lastResumeTime = System.currentTimeMillis();
                ReadTimeTask.this.startMillis = ReadTimeTask.this.lastResumeTime;
                ReadTimeTask.this.accumulatedMinutes = 0L;
                ReadTimeTask.this.needReset = true;
            }
        });
    }
    
    public void setListener(final Listener listener) {
        this.listener = listener;
    }
    
    /**
     * Has no methods; setListener stores it and cancel clears it.
     */
    public interface Listener
    {
    }
}
