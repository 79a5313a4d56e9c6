/*
 * Retrofit interface of the app server's endpoints, all GET requests on relative paths. Each
 * method sends its named @Query values plus a caller-supplied map of extra query parameters. User,
 * record and upload calls return RxJava Observables; the ad-configuration calls return
 * ApiContentBean directly and take a String-only map.
 */
package unnamed;

import com.evrotia.bookv4.ad.ApiContentBean;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The two getUserInfo overloads differ by their parameters; the map-only one and login request the
 * same path. Record lists page with ps and pn, passed as given.
 */
public interface ApiService {
    //设备账号: 首次请求时为本设备创建游客账号
    @GET("apkadv/User/deviceLogin")
    Observable<UserInfo> getUserInfo(@QueryMap Map<String, Object> map);

    //用户信息
    @GET("apkadv/User/userInfo")
    Observable<UserInfo> getUserInfo(@Query("ggid") String ggid, @QueryMap Map<String, Object> map);

    //设备登录
    @GET("apkadv/User/deviceLogin")
    Observable<UserInfo> login(@QueryMap Map<String, Object> map);

    //修改昵称
    @GET("apkadv/BookApi/updateNickName")
    Observable<ApiResponse> updateUserName(@Query("ggid") String ggid, @Query("newNickName") String nickName, @Query("pass") String pass, @QueryMap Map<String, Object> map);

    //搜索框提示
    @GET("apkadv/Search/searchHint")
    Observable<ApiResponse> getSearchHint(@QueryMap Map<String, Object> map);

    //充值记录
    @GET("apkadv/Order/rechargeRecord")
    Observable<ApiResponse> getRechargeRecords(@Query("ggid") String ggid, @Query("ps") int ps, @Query("pn") int pn, @QueryMap Map<String, Object> map);

    //赠送记录
    @GET("apkadv/ActivityInf/myGiftRecord")
    Observable<ApiResponse> getFreeRecords(@Query("ggid") String ggid, @Query("ps") int ps, @Query("pn") int pn, @QueryMap Map<String, Object> map);

    //上传阅读时长(分钟)
    @GET("apkadv/User/uploadReadTime")
    Observable<ApiResponse> uploadReadTime(@Query("ggid") String ggid, @Query("minutes") String minutes, @Query("bookid") String bookId, @QueryMap Map<String, Object> map);

    //广告配置: 开屏
    @GET("apkadv/Adv/screen")
    ApiContentBean screen(@QueryMap Map<String, String> map);

    //广告配置: 书籍详情页横幅
    @GET("apkadv/Adv/bookBanner")
    ApiContentBean bookBanner(@QueryMap Map<String, String> map);

    //广告配置: 分类页横幅
    @GET("apkadv/Adv/classBanner")
    ApiContentBean classBanner(@QueryMap Map<String, String> map);

    //广告配置: 搜索页横幅
    @GET("apkadv/Adv/searchBanner")
    ApiContentBean searchBanner(@QueryMap Map<String, String> map);

    //广告配置: 阅读页原生广告
    @GET("apkadv/Adv/readNative")
    ApiContentBean readNative(@QueryMap Map<String, String> map);

    //广告配置: 阅读激励广告
    @GET("apkadv/Adv/readReward")
    ApiContentBean readReward(@QueryMap Map<String, String> map);
}
