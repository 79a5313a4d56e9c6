/*
 * Requests ApiPaths.apkDomainListUrl with only the common parameters, parses the body into
 * DomainInfo objects and posts the list to the Handler.
 */
package unnamed;

import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TicketRecordListTask extends BaseTask {
    private Handler handler;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchTicketRecords();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverList((List<DomainInfo>) result);
    }

    public TicketRecordListTask(Context context, Handler handler) {
        this.handler = handler;
    }

    protected List<DomainInfo> fetchTicketRecords(Void ...param) {
        // Starting from an empty list means a parse exception returns an empty list while a
        // missing response returns null, so the receiver can tell the two cases apart.
        List<DomainInfo> list = new ArrayList<DomainInfo>();
        Map<String,Object> options = RequestHelper.buildCommonParams();

        ApiResponse response = RequestHelper.requestCached(ApiPaths.apkDomainListUrl,
                                                           options, false,
                                                           null);
        if(response==null) {
            return null;
        }
        try {
            Type type = new TypeToken<List<DomainInfo>>() {}.getType();
            list= new GsonBuilder().create().fromJson(response.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    protected void deliverList(List<DomainInfo> list) {
        super.onPostExecute(list);
        // Posts what 1001 with the list, which may be empty or null.
        handler.obtainMessage(1001, list).sendToTarget();
    }
}
