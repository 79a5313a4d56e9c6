/*
 * Sends the first string parameter as "id", with the stored "ggid" and the common parameters, to
 * ApiPaths.delMessageUrl and returns the raw response body text. There is no post-execute override
 * here, so the result goes to the base class hook.
 */
package unnamed;

import java.util.Arrays;

import android.content.Context;

import java.util.Map;

public class BookInfoTask2 extends BaseTask {
    private Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadBookInfo(Arrays.copyOf(params, params.length, String[].class));
    }

    public BookInfoTask2(Context context) {
        this.context = context;
    }

    protected String loadBookInfo(String ...param) {
        Map<String,Object> options = RequestHelper.buildCommonParams();
        try {
            options.put("ggid", PrefUtil.getString(context,"ggid"));
            // When no parameters are given, param[0] throws inside the try, so the method logs the
            // exception and returns null.
            options.put("id", param[0]);
            ApiResponse response = RequestHelper.requestCached(ApiPaths.delMessageUrl,options,false,null);
            if(response==null) {
                return null;
            }
            return response.Content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
