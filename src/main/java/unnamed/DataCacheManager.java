/*
 * Tracks open activities in a static stack and shuts the app down. pushActivity adds each
 * activity, getTopActivity returns the latest, and removeActivity drops and finishes one. exitApp
 * stops two services, finishes every tracked activity and then ends the process.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.service.AppService;
import com.evrotia.bookv4.service.PlayService;

import java.util.Stack;

/**
 * 管理Activity栈，并负责退出应用
 *
 */
public class DataCacheManager {
    private final static String TAG = "aqn";

    private static Stack<Activity> activityStack;
    private static DataCacheManager instance;
    private static final int KILL_PROCESS = 1001;
    /**
     * Bound to the creating thread's Looper, so the first getInstance call must run on a thread
     * that has one; returning false lets normal Handler dispatch continue after the callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case KILL_PROCESS:
                    killProcess();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    private DataCacheManager() {
    }

    public static DataCacheManager getInstance() {
        if (instance == null) {
            instance = new DataCacheManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    public Activity getTopActivity() {
        // Returns the most recently pushed activity; this throws if nothing has been pushed yet.
        Activity activity = activityStack.lastElement();
        return activity;
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            // Expects pushActivity to have run at least once, since the stack is created there.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束所有的Activity.
     */
    public void finishAllActivities() {
        if (activityStack != null) {
            // Size is read once before the loop; each non-null activity is finished before the
            // stack is cleared.
            for (int i = 0, size = activityStack.size(); i < size; i++) {
                if (null != activityStack.get(i)) {
                    activityStack.get(i).finish();
                }
            }
            activityStack.clear();
        }
    }

    /**
     * 退出应用
     */
    public void exitApp() {
        try {
            ReaderApplication.getInstance().stopService(new Intent(ReaderApplication.getInstance(), AppService.class));
            ReaderApplication.getInstance().stopService(new Intent(ReaderApplication.getInstance(), PlayService.class));
            finishAllActivities();
            // The process is ended last, so the services are stopped and the activities finished
            // first.
            this.killProcess();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void killProcess() {
        Logger.debug(TAG, "killProcess");
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
