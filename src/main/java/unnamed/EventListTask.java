/*
 * Loads the coupons for one use type and reshapes their display fields before posting them to a
 * Handler as message 289. loadEvents sends the stored "ggid" and the use type, then parses the
 * JSON body into Coupon objects. It fills title and content from each name, and trims the start
 * and end times unless the use type is 2. doInBackground calls loadEvents, and onPostExecute casts
 * the result and passes it to deliverResult.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 按使用方式加载券列表的任务
 */
public class EventListTask extends BaseTask {

    private Context context;

    private Handler handler;

    private Gson gson = new GsonBuilder().create();
    
    /* 使用方式字段 */
    private int useType; 

    public EventListTask(Context context, Handler handler, int useType) {
        this.context = context;
        this.handler = handler;
        this.useType = useType;
    }

    protected void deliverResult(List<Coupon> result) {
        super.onPostExecute(result);
        // Receivers must read msg.obj as a List<Coupon> that may be null when the request or the
        // parsing failed.
        handler.obtainMessage(289, result).sendToTarget();
    }

    /**
     * 请求券列表，并把名称拆成标题和内容
     */
    protected List<Coupon> loadEvents(Void... params) {
    	List<Coupon> result = null;
    	
    	Map<String, Object> requestParametersMap = RequestHelper.buildCommonParams();
    	requestParametersMap.put(ApiPaths.paramGgid, PrefUtil.getString(context,
				"ggid"));
        // The same useType value also decides the trimming below: only 2 keeps the full time
        // strings.
        requestParametersMap.put("usetype", useType);
    	
    	ApiResponse response = RequestHelper.requestCached(ApiPaths.couponListUrl,
    	            requestParametersMap, false, null);
        
        if(response != null) {
			try {
				Type type = new TypeToken<List<Coupon>>() {}.getType();
				result = gson.fromJson(response.Content, type);
			} catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if(result != null) {
     	   // 名称按空格分成标题和内容；useType 不为 2 时时间只保留第一个空格前的部分
     	   for(Coupon coupon: result) {
     		  // Example: name "Gift Bonus" gives title "Gift" and content "Bonus". With three
     		  // words, only the second becomes content. A name with no space sets only the title
     		  // and leaves content as it was. With a use type other than 2, starttime "D T"
     		  // becomes "D".
     		  String[] names = coupon.name.split(" ");
     		  coupon.title = names[0];
     		  if (names.length > 1) {
     			  coupon.content = names[1];
     		  }
     		  if(this.useType != 2){
	     		 coupon.starttime = coupon.starttime.substring(0, coupon.starttime.indexOf(" "));
	    	     coupon.endtime = coupon.endtime.substring(0, coupon.endtime.indexOf(" "));
     		  }
     	   }
        }
    	
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
    	List<Coupon> result = loadEvents();
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List<Coupon>) result);
    }
}
