/*
 * Posts the old password, the new password and its confirmation to the password-update endpoint on
 * a background thread, then hands the raw ApiResponse to the caller's Handler as message 100011.
 * doInBackground calls postChange, and onPostExecute passes the result to deliverResult, which
 * runs the base-class hook before sending the message.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class ChangePasswordTask extends BaseTask {

    private static CacheManager cache = CacheManager.getInstance();

    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    
    public ChangePasswordTask(Context context,Handler handler,String oldPassword,String newPassword,String confirmPassword) {
        this.context =context;
        this.handler = handler;
        this.oldPassword=oldPassword;
        this.newPassword=newPassword;
        this.confirmPassword=confirmPassword;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return postChange();
    }
    
    protected ApiResponse postChange(Void... params) {
        // The form starts from the shared common parameters and adds the stored ggid preference.
        // No local check compares newPassword with confirmPassword; both are sent as given.
        Map<String, Object> formData=RequestHelper.buildCommonParams();
        formData.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
        formData.put("oldpwd", oldPassword);
        formData.put("newpwd", newPassword);
        formData.put("newpwdtwo",confirmPassword);
        
        ApiResponse apiResponse = RequestHelper.requestCached(ApiPaths.updatePwdUrl,formData, false, null);
        
        return apiResponse;
         
    }
    
    @Override
    protected void onPostExecute(Object result) {
        
        // A null response is still cast and forwarded, so the Handler has to accept a null obj.
        deliverResult((ApiResponse) result);
    }

    protected void deliverResult(ApiResponse result) {
        super.onPostExecute(result);
        handler.obtainMessage(100011,result).sendToTarget();
    }

}
