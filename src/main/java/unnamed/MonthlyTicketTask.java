package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class MonthlyTicketTask extends BaseTask {
    private Context context;
    private CacheManager cache = CacheManager.getInstance();
    private Handler handler;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadMonthlyTicket(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResponse((ApiResponse) result);
    }

    public MonthlyTicketTask(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
    }

    /**
     * Needs at least two parameters: param[0] is sent as "month" and param[1] as "ticketid". With
     * fewer, an ArrayIndexOutOfBoundsException is thrown.
     */
    protected ApiResponse loadMonthlyTicket(String ...param) {
        Map<String,Object> options = RequestHelper.buildCommonParams();
        options.put("month", param[0]);
        options.put("ticketid", param[1]);
        options.put("ggid", PrefUtil.getString(context,"ggid"));

        ApiResponse response = RequestHelper.requestCached(ApiPaths.buyDollUrl,options,false,null);
        return response;
    }

    protected void deliverResponse(ApiResponse response) {
        super.onPostExecute(response);
        // The raw response is posted as message code 10011 for the receiver to inspect. It is null
        // when the request returned nothing.
        handler.obtainMessage(10011, response).sendToTarget();
    }
}
