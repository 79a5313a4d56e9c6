/*
 * Retrofit interface for the sign-in calls: each GET sends ggid as a query parameter plus every
 * map entry as a further query parameter.
 */
package unnamed;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface SignApi {
    //签到
    @GET("apkadv/ActivityInf/addSign")
    Observable<ApiResponse> sign(@Query("ggid") String ggid, @QueryMap Map<String, Object> map);

    //本周签到信息
    @GET("apkadv/ActivityInf/weekSignInfo")
    Observable<ApiResponse> getSignInfo(@Query("ggid") String ggid, @QueryMap Map<String, Object> map);
}
