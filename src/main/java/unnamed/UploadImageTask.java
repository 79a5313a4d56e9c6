/*
 * Uploads one image file for a user id in the background and passes the raw ApiResponse to a
 * Handler as message 10004. uploadImage first checks network connectivity and returns null when
 * offline. Otherwise it builds the form with the Kuaikan parameter helper, adds the ggid given to
 * the constructor and attaches the file under "uploadImg". Any exception during the upload is
 * printed and yields null.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadImageTask extends BaseTask{
    private File file;
    /**
     * Supplied by the caller instead of being read from preferences, unlike the other request
     * tasks.
     */
    private String ggid;
    private Handler handler;
    
    public UploadImageTask(Context context, Handler handler, String ggid, File file) {
        this.handler = handler;
        this.file = file;
        this.ggid = ggid;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return uploadInBackground();
    }
    
    /**
     * Public and free of task state beyond the fields, so it can also be called directly off the
     * main thread.
     */
    public ApiResponse uploadImage() { 
        if(!AppConfig.isNetworkConnected(ReaderApplication.getInstance())){
            return null;
        }
        
        ApiResponse result = null;
        
        try{
            Map<String,Object> formData=RequestHelper.buildKuaikanParams();
            formData.put(ApiPaths.paramGgid, ggid);
            
            Map<String,File> fileData=new HashMap<String, File>();
            // "uploadImg" is the form field name under which the server receives the file.
            fileData.put("uploadImg", file);
            
            result = RequestHelper.uploadFiles(ApiPaths.updateUserImgUrl,formData, fileData, false, "");
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return result;
    }
    
    protected ApiResponse uploadInBackground(Void... params) {
        return uploadImage();
    }
    
    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ApiResponse) result);
    }  
    
    /**
     * Runs the base onPostExecute, then sends the response, or null when offline or failed, as
     * message 10004.
     */
    protected void deliverResult(ApiResponse result) {
        super.onPostExecute(result);       
        handler.obtainMessage(10004, result).sendToTarget();
    }
}
