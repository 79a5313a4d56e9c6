/*
 * Fetches ad settings for six named slots, caches each reply as JSON in preferences under the slot
 * name, and turns it into a single ApiReBean for the caller. loadApi drives the flow on an io
 * thread. It calls the ApiService method for the slot, swaps a null reply for a status "-1"
 * placeholder, and stores the flattened bean. It then emits through loadUrl or loadSdk by reply
 * type, on the main thread. A "failure" bean is emitted instead when a future free time is stored
 * or the reply failed. Other helpers send tracking requests and read the device's IP or MAC
 * address.
 */
package com.evrotia.bookv4.ad;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.net.BaseHttp;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

import okhttp3.Call;

import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.AppConfig;
import unnamed.ApiService;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import com.alibaba.fastjson.JSON;
import unnamed.LogUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import unnamed.PrefUtil;
import io.reactivex.schedulers.Schedulers;

public class AdUtils {

    /**
     * 屏幕广告接口名
     */
    public static final String SCRREN_API = "api_screen_new";
    /**
     * 书籍详情页广告接口名
     */
    public static final String BOOKDETAIL_BANNER = "api_book_banner";
    /**
     * 分类页广告接口名
     */
    public static final String CLASSIFY_BANNER = "api_class_banner";
    /**
     * 搜索页广告接口名
     */
    public static final String SEARCH_BANNER = "api_search_banner";
    /**
     * 阅读原生广告接口名
     */
    public static final String READ_NATIVE = "api_read_native";
    /**
     * 阅读激励广告接口名
     */
    public static final String READ_REWARD = "api_read_reward";

    /**
     * Builds the parameters sent with every slot request in loadApi: version code and name,
     * channel id and union id, with the numbers converted to strings. A fresh map is returned on
     * each call.
     */
    public static HashMap<String, String> getConfigParams() {
        HashMap<String, String> param = new HashMap<>();
        param.put("versioncode", String.valueOf(AppConfig.versionCode));
        param.put("versionname", AppConfig.versionName);
        param.put("qudao", String.valueOf(AppConfig.getInstance().getChannelId()));
        param.put("unionid", AppConfig.unionId);
        return param;
    }

    /**
     * 获取mac地址
     *
     * @return MAC地址
     */
    public static String mac(WifiManager wifiManager) {
        // Reads the MAC from the current Wi-Fi connection info. The manager must be non-null.
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * Uses the same connection info as mac, with the int address turned into dotted form by
     * intToIp.
     */
    public static String getIp(WifiManager wifiManager) {
        return intToIp(wifiManager.getConnectionInfo().getIpAddress());
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Flattens the reply's newUserBagList into an ApiReBean. Any status other than "success", null
     * included, yields a bean whose only set field is type "failure". For "url", the image and
     * resource address become imgurl and gotourl, and the tracking urls are blanked. For "sdk",
     * the resource address is stored in type along with the info and slot ids. For any other type,
     * only the shared display settings below are copied. On success, newUserBagList must be
     * non-null.
     */
    private static ApiReBean initApiReBean(ApiContentBean apiContentBean) {
        ApiReBean apiReBean = new ApiReBean();
        if (!"success".equals(apiContentBean.getStatus())) {
            apiReBean.type = "failure";
        } else {
            String type = apiContentBean.getNewUserBagList().getType();
            if ("url".equals(type)) {
                apiReBean.imgurl = apiContentBean.getNewUserBagList().getImage();
                apiReBean.gotourl = apiContentBean.getNewUserBagList().getResourceAddress();
                apiReBean.count_url = "";
                apiReBean.click_url = "";
                apiReBean.type = apiContentBean.getNewUserBagList().getType();
            } else if ("sdk".equals(type)) {
                // Here type receives the resource address rather than the literal "sdk".
                apiReBean.type = apiContentBean.getNewUserBagList().getResourceAddress();
                apiReBean.info_id = apiContentBean.getNewUserBagList().getInfo_id();
                apiReBean.slot_id = apiContentBean.getNewUserBagList().getSlot_id();
            }
            apiReBean.auto_enter = apiContentBean.getNewUserBagList().getAuto_enter();
            apiReBean.display_num = apiContentBean.getNewUserBagList().getDisplay_num();
            apiReBean.show_frequency = apiContentBean.getNewUserBagList().getShow_frequency();
            apiReBean.start_chapter = apiContentBean.getNewUserBagList().getStart_chapter();
            apiReBean.is_invalid_click = apiContentBean.getNewUserBagList().isIs_invalid_click();
            apiReBean.invalid_click = apiContentBean.getNewUserBagList().getInvalid_click();
            apiReBean.ad_shutdown = apiContentBean.getNewUserBagList().getAd_shutdown();
            apiReBean.protection_time = apiContentBean.getNewUserBagList().getProtection_time();
        }
        return apiReBean;
    }

    /**
     * Emits one bean from initApiReBean and completes, delivering on the main thread. The bean is
     * built at subscription on the subscribing thread. Given emptyBean() it emits a bean of type
     * "failure".
     */
    public static Observable<ApiReBean> loadSdk(final ApiContentBean apiContentBean) {
        return Observable.create(new ObservableOnSubscribe<ApiReBean>() {
            @Override
            public void subscribe(ObservableEmitter<ApiReBean> e) {
                ApiReBean apiReBean = initApiReBean(apiContentBean);
                e.onNext(apiReBean);
                e.onComplete();
            }

        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Matches the "url" branch of initApiReBean but skips the status check, so it needs a non-null
     * newUserBagList. loadApi only calls it for a successful "url" reply.
     */
    public static Observable<ApiReBean> loadUrl(final ApiContentBean apiContentBean) {
        return Observable.create(new ObservableOnSubscribe<ApiReBean>() {
                    @Override
                    public void subscribe(final ObservableEmitter<ApiReBean> e) {
                        ApiReBean apiReBean = new ApiReBean();
                        apiReBean.imgurl = apiContentBean.getNewUserBagList().getImage();
                        apiReBean.gotourl = apiContentBean.getNewUserBagList().getResourceAddress();
                        apiReBean.count_url = "";
                        apiReBean.click_url = "";
                        apiReBean.type = apiContentBean.getNewUserBagList().getType();
                        apiReBean.auto_enter = apiContentBean.getNewUserBagList().getAuto_enter();
                        apiReBean.display_num = apiContentBean.getNewUserBagList().getDisplay_num();
                        apiReBean.show_frequency = apiContentBean.getNewUserBagList().getShow_frequency();
                        apiReBean.start_chapter = apiContentBean.getNewUserBagList().getStart_chapter();
                        apiReBean.is_invalid_click = apiContentBean.getNewUserBagList().isIs_invalid_click();
                        apiReBean.invalid_click = apiContentBean.getNewUserBagList().getInvalid_click();
                        apiReBean.ad_shutdown = apiContentBean.getNewUserBagList().getAd_shutdown();
                        apiReBean.protection_time = apiContentBean.getNewUserBagList().getProtection_time();
                        e.onNext(apiReBean);
                        e.onComplete();
                    }

                }).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Sends an asynchronous request to url through enqueue and only logs the outcome, returning
     * before any reply. A null or empty url is ignored.
     */
    public static void feedback(final String url) {
        if (TextUtils.isEmpty(url))
            return;
        HttpManager.getInstance()
                .url(url)
                .build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.log("feedback:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        LogUtil.log("feedback:" + response.toString());
                    }
                });
    }

    /**
     * Same as feedback(url) but reports to the caller's callback. With an empty url the callback
     * is never invoked.
     */
    public static void feedback(final String url, HttpCallback callback) {
        if (TextUtils.isEmpty(url))
            return;
        HttpManager.getInstance()
                .url(url)
                .build()
                .enqueue(callback);
    }

    /**
     * clazz only fixes T. Emitted items are ApiReBean instances cast unchecked to T, so T must be
     * ApiReBean or a supertype, or the subscriber fails with a ClassCastException.
     */
    public static <T> Observable<T> loadApi(Class<T> clazz, final String index) {
        // The service methods return ApiContentBean directly, so they block, which is why the
        // chain is subscribed on the io scheduler at the end.
        final ApiService httpService = new BaseHttp().sync().create(ApiService.class);
        return Observable.create(new ObservableOnSubscribe<ApiContentBean>() {
            @Override
            public void subscribe(ObservableEmitter<ApiContentBean> e) {
                ApiContentBean content = null;

                try {
                    // An index outside the six constants leaves content null, and it reaches the
                    // placeholder below. A null index throws inside the try and ends in onError.
                    switch (index) {
                        case SCRREN_API:
                            content = httpService.screen(getConfigParams());
                            break;
                        case BOOKDETAIL_BANNER:
                            content = httpService.bookBanner(getConfigParams());
                            break;
                        case CLASSIFY_BANNER:
                            content = httpService.classBanner(getConfigParams());
                            break;
                        case SEARCH_BANNER:
                            content = httpService.searchBanner(getConfigParams());
                            break;
                        case READ_NATIVE:
                            content = httpService.readNative(getConfigParams());
                            break;
                        case READ_REWARD:
                            content = httpService.readReward(getConfigParams());
                            break;
                    }

                    // A null reply becomes the status "-1" bean, so later steps always get an
                    // object. That bean is first cached as a "failure" bean, and the selection
                    // step then clears it unless the free-time branch returns first.
                    if (content == null) {
                        LogUtil.log(index + " is null");
                        content = emptyBean();
                    }
                    e.onNext(content);
                } catch (Exception ex) {
                    // Network and parsing exceptions end the stream with an error, skipping both
                    // the cache write and the selection step.
                    e.onError(ex);
                }
            }
        }).doOnNext(new Consumer<ApiContentBean>() {
            @Override
            public void accept(ApiContentBean apiContentBean) {
                // Caches every reply, placeholders included, as JSON of its flattened bean under
                // the slot name, replacing the previous value.
                String str = JSON.toJSONString(initApiReBean(apiContentBean));
                PrefUtil.putString(ReaderApplication.getApplicationInstance(), index, str);
                LogUtil.log("loadApi doOnNext=" + index + " >" + str);
            }
        }).flatMap(new Function<ApiContentBean, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(ApiContentBean apiContentBean) {
                ObservableSource<T> sdkObservable = null;
                // A free time stored in the "sign" preferences that lies in the future stops ads
                // for every slot except the screen slot. For example, with freeTime one minute
                // ahead, a banner request emits a "failure" bean whatever the server replied,
                // while the screen slot goes on to normal selection.
                long freeTime = PrefUtil.getLong(ReaderApplication.getApplicationInstance(), "sign", "freeTime");
                if (freeTime > 0
                        && (freeTime - System.currentTimeMillis() > 0)
                        && !index.equals(SCRREN_API)) {
                    sdkObservable = (ObservableSource<T>) loadSdk(emptyBean());
                    return sdkObservable;
                }
                // A successful reply is routed by its type. "sdk" goes through loadSdk and "url"
                // through loadUrl. Any other type completes without emitting.
                if (apiContentBean != null && apiContentBean.getStatus().equals("success")) {
                    String type = apiContentBean.getNewUserBagList().getType();
                    if (type.equals("sdk")) {
                        sdkObservable = (ObservableSource<T>) loadSdk(apiContentBean);
                    } else if (type.equals("url")) {
                        sdkObservable = (ObservableSource<T>) loadUrl(apiContentBean);
                    } else {
                        sdkObservable = Observable.empty();
                    }
                } else {
                    // A failed reply removes the cached JSON written just before for this slot,
                    // then emits a "failure" bean so the caller still receives one item.
                    clearApiContent(index);
                    sdkObservable = (ObservableSource<T>) loadSdk(emptyBean());
                }
                return sdkObservable;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Placeholder reply. Status "-1" fails every "success" check, so initApiReBean turns it into a
     * "failure" bean without reading its newUserBagList.
     */
    private static ApiContentBean emptyBean() {
        ApiContentBean apiContentBean = new ApiContentBean();
        apiContentBean.setStatus("-1");
        return apiContentBean;
    }

    /**
     * Stores null under the slot's key. An index outside the six constants leaves preferences
     * untouched.
     */
    private static void clearApiContent(final String index) {
        switch (index) {
            case SCRREN_API:
                PrefUtil.putString(ReaderApplication.getApplicationInstance(), SCRREN_API, null);
                break;
            case BOOKDETAIL_BANNER:
                PrefUtil.putString(ReaderApplication.getApplicationInstance(), BOOKDETAIL_BANNER, null);
                break;
            case CLASSIFY_BANNER:
                PrefUtil.putString(ReaderApplication.getApplicationInstance(), CLASSIFY_BANNER, null);
                break;
            case SEARCH_BANNER:
                PrefUtil.putString(ReaderApplication.getApplicationInstance(), SEARCH_BANNER, null);
                break;
            case READ_NATIVE:
                PrefUtil.putString(ReaderApplication.getApplicationInstance(), READ_NATIVE, null);
                break;
            case READ_REWARD:
                PrefUtil.putString(ReaderApplication.getApplicationInstance(), READ_REWARD, null);
                break;
            default:
                break;
        }
    }

    public static String getIpAddress(Context context) {
        // The cast assumes WIFI_SERVICE returns a WifiManager. With Wi-Fi on, the address comes
        // from the Wi-Fi connection. Otherwise interfaces are scanned.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled())
            return intToIp(wifiManager.getConnectionInfo().getIpAddress());
        else
            return getIpAddress();
    }

    /**
     * 获取第一个非回环、非链路本地的IP地址
     *
     * @return IP地址，没有时返回null
     */
    private static String getIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the platform lists them. The
            // result is whichever IPv4 or IPv6 address qualifies first.
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            return null;
        } catch (SocketException e) {
            // A failure listing interfaces is printed and reported as null, the same as finding no
            // address.
            e.printStackTrace();
            return null;
        }

    }
}
