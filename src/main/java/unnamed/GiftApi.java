/*
 * Declares Retrofit GET endpoints for gift records, tickets, nickname changes and sign-ins, each
 * returning an RxJava Observable of ApiResponse that sends the request when subscribed.
 */
package unnamed;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Each method's named query parameters are sent together with the entries of its QueryMap, so
 * callers can add shared parameters without changing signatures; getTicketList takes only the map.
 */
public interface GiftApi {
    //获取我的礼品记录
    @GET("/apkadv/ActivityInf/myGiftRecord")
    Observable<ApiResponse> getMyGiftRecord(@Query("ggid") String ggid, @Query("ps") int ps, @Query("pn") int pn, @QueryMap Map<String, Object> map);

    //添加书券
    @GET("/apkadv/Ticket/addTicket")
    Observable<ApiResponse> addTicket(@Query("ggid") String ggid,@Query("ticketid") int ticketid, @QueryMap Map<String, Object> map);

    //修改昵称
    @GET("/apkadv/BookApi/updateNickName")
    Observable<ApiResponse> updateNickName(@Query("ggid") String ggid,@Query("newNickName") String nickName,@Query("pass") String pass, @QueryMap Map<String, Object> map);

    //查看我的签到列表
    @GET("/apkadv/ActivityInf/monthSignInfo")
    Observable<ApiResponse> getMonthSignInfo(@Query("ggid") String ggid, @QueryMap Map<String, Object> map);

    //获取书券列表
    @GET("/apkadv/Ticket/getTicketList")
    Observable<ApiResponse> getTicketList(@QueryMap Map<String, Object> map);

    //获取订单书券列表
    @GET("/apkadv/Ticket/getOrderTicket")
    Observable<ApiResponse> getOrderTicket(@Query("ggid") String ggid,@Query("ps") int ps, @Query("pn") int pn, @QueryMap Map<String, Object> map);

    //签到
    @GET("/apkadv/ActivityInf/addSign")
    Observable<ApiResponse> addSign(@Query("ggid") String ggid, @QueryMap Map<String, Object> map);

}
