/*
 * Fetches a UserProfile for the stored "ggid" from ApiPaths.areaListUrl and posts it to a Handler
 * as message code 289. fetchProfile builds the common parameters plus ggid and parses Content as a
 * single JSON object into UserProfile. It returns null when there is no response or parsing
 * throws. onPostExecute casts the result, and sendResult calls the base onPostExecute before
 * posting.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class ProfileTask extends BaseTask {

    private Handler handler;
    private Context context;
    private Gson gson = new GsonBuilder().create();

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchProfile();
    }

    @Override
    protected void onPostExecute(Object result) {
        sendResult((UserProfile) result);
    }

    public ProfileTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected UserProfile fetchProfile(Void... params) {
        Map<String, Object> args = RequestHelper.buildCommonParams();
        args.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));

        // Stays null unless a response arrived and Gson parsed it; a null Content also leaves it
        // null.
        UserProfile profile = null;
        ApiResponse response = RequestHelper.requestCached(ApiPaths.areaListUrl, args, false, null);
        if (response != null) {
            try {
                Type type = new TypeToken<UserProfile>() {
                }.getType();
                profile = gson.fromJson(response.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return profile;
    }

    protected void sendResult(UserProfile profile) {
        super.onPostExecute(profile);
        handler.obtainMessage(289, profile).sendToTarget();
    }
}
