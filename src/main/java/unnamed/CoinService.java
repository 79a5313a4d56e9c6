/*
 * Retrofit endpoints returning RxJava Observables: one lists exchangeable coupons using common
 * query params, the other exchanges coins for the coupon given by ticketid for a ggid.
 */
package unnamed;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface CoinService {
    //可兑换的书券列表
    @GET("apkadv/Ticket/getTicketList")
    Observable<ApiResponse> getCoupons(@QueryMap Map<String, Object> map);

    //用书币兑换书券
    @GET("apkadv/Ticket/addTicket")
    Observable<ApiResponse> exchange(@Query("ggid") String ggid, @Query("ticketid") int ticketid, @QueryMap Map<String, Object> map);
}
