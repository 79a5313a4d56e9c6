/*
 * Runs a ReadTimeTask on a java.util.Timer every period milliseconds, with the first run one
 * period after start. pause cancels and drops the task, whose own cancel saves its minutes, and
 * stores the pause timestamps in the "Periodic" preferences. A later start builds a fresh task
 * because a TimerTask can be scheduled only once. stop cancels both the task and the timer, and a
 * cancelled Timer rejects further schedule calls.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.evrotia.bookv4.ui.BookReadActivity;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicReadTimer implements ReadTimeTask.Listener
{
    private ReadTimeTask task;
    private Timer timer;
    private boolean running;
    private long baseTime;
    private long period;
    private int scheduleType;
    private long lastTime;
    private long currTime;
    private long durationTime;
    private String bookId;
    private Context context;
    
    public PeriodicReadTimer(final Context context, final int type, final long period, final String bookId) {
        this.task = null;
        this.timer = null;
        this.running = false;
        this.baseTime = 0L;
        this.period = 0L;
        this.scheduleType = 0;
        this.lastTime = 0L;
        this.currTime = 0L;
        this.durationTime = 0L;
        this.scheduleType = type;
        this.period = period;
        this.timer = new Timer();
        this.bookId = bookId;
        this.context = context;
    }
    
    public void start() {
        Log.e("PeriodicTimerSchedule", "task \u542f\u52a8");
        if (this.timer == null) {
            this.timer = new Timer();
        }
        else {
            this.timer.purge();
        }
        // A period of zero or less schedules nothing and leaves running false.
        if (this.period <= 0L) {
            return;
        }
        this.ensureTask();
        this.timer.schedule(this.task, this.period, this.period);
        this.running = true;
    }
    
    public void pause() {
        if (this.task != null) {
            this.running = false;
            Log.e("PeriodicTimerSchedule", "task \u6682\u505c");
            this.currTime = System.currentTimeMillis();
            // lastTime is set only on the first pause, so durationTime is the millisecond gap
            // since that pause: pauses at 1000 and 61000 store 0, then 60000.
            if (this.lastTime > 0L) {
                this.durationTime = this.currTime - this.lastTime;
            }
            else {
                this.lastTime = this.currTime;
                this.durationTime = 0L;
            }
            Log.e("PeriodicTimerSchedule", "task \u6682\u505c ==> currTime : " + this.currTime + " lastTime : " + this.lastTime + " - durationTime : " + this.durationTime + "\u79d2");
            PrefUtil.putLong(this.context, "Periodic", "currSchedule", this.currTime);
            PrefUtil.putLong(this.context, "Periodic", "lastDuration", this.durationTime);
            this.task.cancel();
            // Dropping the reference lets ensureTask build a new task on the next start; purge
            // removes the cancelled one from the timer queue.
            this.task = null;
            this.timer.purge();
        }
    }
    
    public void stop() {
        this.running = false;
        if (this.task != null) {
            this.task.cancel();
        }
        if (this.timer != null) {
            this.timer.cancel();
        }
    }
    
    private void ensureTask() {
        // Only schedule type 1 creates a task, and only when none is held.
        if (this.scheduleType == 1 && this.task == null) {
            if (this.baseTime < 0L) {
                this.baseTime = BookReadActivity.readStartTime;
            }
            (this.task = new ReadTimeTask(this.context, this.bookId)).setListener(this);
        }
    }
}
