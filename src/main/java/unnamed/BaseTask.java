package unnamed;

import android.os.AsyncTask;

/**
 * 应用中所有异步任务的基类
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
