/*
 * Covers the recharge page, coin records, coupons, ad slots, the statistics provider and the
 * background service. Before every test, setUp sets the device id and drops the shelf singleton.
 * Tests seed server state through get(), which calls the server's HTTP paths directly (task
 * claims, tickets) and is also used to read answers back. statistics() reads every row of the
 * app's statistics content provider. openDetail and openDownload repeat the navigation a user
 * would take, and page() picks a tab's page out of the ViewPager.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.support.Accounts.newUser;
import static com.evrotia.bookv4.support.Screens.device;
import static com.evrotia.bookv4.support.Screens.run;
import static com.evrotia.bookv4.support.Views.row;
import static com.evrotia.bookv4.support.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.service.AppService;
import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookSearchNewActivity;
import com.evrotia.bookv4.ui.ConsumerRechargeActivity;
import com.evrotia.bookv4.ui.CouponListActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.MyCouponActivity;
import com.evrotia.bookv4.ui.OfflineDnldChapterActvity;
import com.evrotia.bookv4.ui.UserSignActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.ui.WelcomeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bookserver.BookServer;
import unnamed.AppConfig;
import unnamed.BookInfo;
import unnamed.BookrackDb;
import unnamed.PrefUtil;

/** Recharge, records, coupons, ads, statistics and the background service. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * Each row of this provider holds one record in its data column, with fields separated by
     * "||".
     */
    private static final Uri STATISTICS = Uri.parse("content://com.evrotia.bookv4.staticsdkprovider/statistics");
    private static BookServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        device("money-device");
        // one Application per process on a device: the shelf's singleton must not keep an earlier test's one
        ReflectionHelpers.setStaticField(BookrackDb.class, "instance", null);
    }

    @Test
    public void rechargePageAnswersThatPaymentIsUnavailable() throws Exception {
        String ggid = newUser("money3-recharge");
        Intent intent = new Intent(app, WebActivity.class).putExtra("pageid", 4).putExtra("from", "user_center");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("充值", text(web, R.id.title_bar_title));
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url.contains("ggid=" + ggid) && url.contains("from=user_center"));
        // The part of the loaded URL after the server's base URL is fetched directly. The page
        // must show a zero balance and report that payment is unavailable, and the stored balance
        // must stay 0.
        String page = get(url.substring(server.baseUrl().length()));
        assertTrue(page.contains("当前余额：0谷粒") && page.contains("支付服务暂不可用"));
        assertEquals(0, server.store().userInfo(server.store().user(ggid)).get("balance"));
    }

    @Test
    public void recordsListRechargesAndFreeCoins() throws Exception {
        newUser("money3-records");
        UserSignActivity sign = Robolectric.buildActivity(UserSignActivity.class).setup().get();
        run(1000);
        // Signing earns coins. The number shown on the sign page is then searched for in the free
        // tab's row text.
        sign.findViewById(R.id.bt_sign).performClick();
        run(1000);
        String coins = text(sign, R.id.tv_num);

        ConsumerRechargeActivity records = Robolectric.buildActivity(ConsumerRechargeActivity.class).setup().get();
        run(1000);
        records.findViewById(R.id.tab_free).performClick();
        run(300);
        View free = row(page(records, 1), "每日签到奖励" + coins + "金币");
        assertEquals(coins, text(free, R.id.last_guli_tv));
        ListView recharges = page(records, 0).findViewById(R.id.lv_consumer);
        // Footers are subtracted so that only real rows count; a new user has no recharges.
        assertEquals(0, recharges.getCount() - recharges.getFooterViewsCount());

        // the data's user has recharged before
        PrefUtil.putString(app, "ggid", "100001");
        AppConfig.getInstance().sessionId = "100001";
        records = Robolectric.buildActivity(ConsumerRechargeActivity.class).setup().get();
        run(1000);
        assertEquals("2024-03-02 20:15:00", text(row(page(records, 0), "充值30元，获得3000书币"), R.id.tv_consumer_date));
    }

    @Test
    public void myCouponsAreListedByState() throws Exception {
        String ggid = newUser("money3-coupons");
        earnReadingCoupon(ggid);
        // The balance is set before addTicket with ticketid 1. That ticket must then appear as the
        // one-day ad-free coupon in the second tab.
        server.setBalance(ggid, 100);
        get("apkadv/Ticket/addTicket?ticketid=1&ggid=" + ggid);

        MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        run(1000);
        View unused = row(page(coupons, 0), "阅读券");
        assertEquals("50书币", text(unused, R.id.coupon_type));
        // Only the date format is checked, not a particular date.
        assertTrue(text(unused, R.id.coupon_date).matches("有效期至 \\d{4}-\\d{2}-\\d{2}"));
        coupons.findViewById(R.id.tab_using).performClick();
        run(300);
        assertEquals("1天", text(row(page(coupons, 1), "免广告券"), R.id.coupon_type));
        // The third tab has no coupons, so its empty view is shown.
        assertEquals(View.VISIBLE, page(coupons, 2).findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void couponPickedForADownloadOrderIsSpentOnIt() throws Exception {
        String ggid = newUser("money3-order");
        earnReadingCoupon(ggid);
        OfflineDnldChapterActvity download = openDownload(1003);
        assertEquals("可用书券1张", text(download, R.id.use_coupon));

        download.findViewById(R.id.coupon_layout).performClick();
        Intent pick = shadowOf(download).getNextStartedActivity();
        CouponListActivity list = Robolectric.buildActivity(CouponListActivity.class, pick).setup().get();
        run(1000);
        // Book 1003's download costs 60 here, and the single 50 reading coupon is offered.
        assertEquals("本次需支付60谷粒，可用书券1张", text(list, R.id.tv_coupon_tip));
        row(list.getWindow().getDecorView(), "阅读券").performClick();
        // The picked coupon reaches the download page only through this hand-delivered result. The
        // button label then changes.
        shadowOf(download).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("购买并下载", text(download, R.id.btn_download));

        download.findViewById(R.id.btn_download).performClick();
        run(1500);
        assertTrue(server.store().hasOrder(ggid, 1003, 3));
        // Worked through: earnReadingCoupon gives 20 coins, and the 60 price minus the 50 coupon
        // leaves 10 to pay. That leaves 20 - 10 = 10 gift coins, and the order record shows 10
        // spent.
        assertEquals(10, server.store().userInfo(server.store().user(ggid)).get("gift_money"));
        assertTrue(get("apkadv/Ticket/couponList?usetype=3&ggid=" + ggid).contains("阅读券"));
        assertTrue(get("apkadv/Order/userOrderList?ggid=" + ggid).contains("花费10谷粒"));
    }

    @Test
    public void couponWorthMoreThanTheOrderIsNotOffered() throws Exception {
        String ggid = newUser("money3-small-order");
        earnReadingCoupon(ggid);
        // The order total is passed as the string "30". A 50 coupon is worth more than that, so
        // the list is empty and the no-coupon button returns no coupon.
        Intent pick = new Intent(app, CouponListActivity.class).putExtra("num", 0).putExtra("numAll", "30");
        CouponListActivity list = Robolectric.buildActivity(CouponListActivity.class, pick).setup().get();
        run(1000);

        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data).getVisibility());
        list.findViewById(R.id.btn_no_coupon).performClick();
        assertNull(shadowOf(list).getResultIntent().getSerializableExtra("coupon"));
    }

    @Test
    public void bannerSlotWithoutAdLeavesTheSearchPageWithoutBanner() throws Exception {
        newUser("money3-banner");
        // Set by hand because the first start, which would set it, does not run in this test.
        AppConfig.unionId = "money3-banner-union";  // as the first start leaves it (Robolectric has no ANDROID_ID)
        // The banner slot configuration is seeded as JSON. After the search page opens, its
        // container must be empty and the preference removed.
        PrefUtil.putString(app, "api_search_banner", "{\"type\":\"gdp\"}");
        BookSearchNewActivity search = Robolectric.buildActivity(BookSearchNewActivity.class).setup().get();
        run(1000);

        assertEquals(0, ((ViewGroup) search.findViewById(R.id.ad_container)).getChildCount());
        assertNull(PrefUtil.getString(app, "api_search_banner"));
    }

    @Test
    public void startUpRecordIsKeptByTheStatisticsProvider() throws Exception {
        String prefix = "19||";
        String product = "||448||" + ReaderApplication.getInstance().channelId + "||" + app.getPackageName() + "||";
        // At this point exactly one record is expected: the one written at start-up. It carries
        // the prefix and the product segment built from the channel id and package name.
        List<String> records = statistics();
        assertEquals(1, records.size());
        assertTrue(records.get(0).startsWith(prefix) && records.get(0).contains(product));
    }

    @Test
    public void splashAdWithNoAdIsReportedAndTheAppGoesOn() throws Exception {
        // A connected Wi-Fi network is made active before the splash screen checks the network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");  // Robolectric's network has no type name
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // the splash slot as the ad configuration of the last start left it
        PrefUtil.putString(app, "api_screen_new", "{\"type\":\"gdp\",\"info_id\":\"7\",\"slot_id\":\"9\"}");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_agree).performClick();
        run(2500);

        List<String> ad = new ArrayList<>();
        for (String record : statistics()) {
            if (record.startsWith("105||")) {
                // Each ad record is split on "||", and fields 16 and 21 are joined for comparison
                // with the expected pairs.
                ad.add(record.split("\\|\\|")[16] + "," + record.split("\\|\\|")[21]);
            }
        }
        assertEquals("[ad_requst,516, ad_requst_re,516]", ad.toString());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertNull(PrefUtil.getString(app, "api_screen_new"));  // this start's configuration: no ad
    }

    @Test
    public void afterTheStartAnAdFreeCouponLeavesBookDetailWithoutAdSlot() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_agree).performClick();
        run(1500);
        // freeTime is set one hour ahead (3600 * 1000 ms) after the start. The detail page must
        // then hide its ad container.
        PrefUtil.putLong(app, "sign", "freeTime", System.currentTimeMillis() + 3600 * 1000L);

        assertEquals(View.GONE, openDetail(1003).findViewById(R.id.ad_container).getVisibility());
    }

    @Test
    public void appServiceLoadsDomainsAndPictureSize() throws Exception {
        newUser("money3-service");
        // Nulled so the assertion can only pass if the service loads the sections itself.
        ReaderApplication.sections = null;
        ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
        run(1000);
        // Advances the main looper by 5 s so that delayed tasks posted by the service run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        run(1000);

        assertEquals(2, ReaderApplication.sections.size());
        assertEquals(server.baseUrl(), ReaderApplication.sections.get(0).domain_name);
        assertEquals("210_280.jpg", PrefUtil.getString(app, "bigPicSize"));
        service.destroy();
        // After destroy, the last broadcast sent must carry the destroy action.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("com.evrotia.bookv4.destroy", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    /** The "reward 3 times" task done and claimed: 20 coins and an unused 50-coin reading coupon. */
    private static void earnReadingCoupon(String ggid) throws Exception {
        get("apkadv/Task/updateTaskStatus?taskid=41%7C3&ggid=" + ggid);
        // %7C is the URL encoding of "|", so the first call sends the task id as "41|3". The claim
        // must answer with Success true.
        assertTrue(get("apkadv/Task/taskPrize?taskid=41&ggid=" + ggid).contains("\"Success\":true"));
    }

    private static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // getInputStream throws for an error status, so a failed call fails the test. The stream
        // is closed by the try.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private List<String> statistics() {
        List<String> records = new ArrayList<>();
        // Ordered by _id so records come back in the order they were stored.
        try (Cursor cursor = app.getContentResolver().query(STATISTICS, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                records.add(cursor.getString(cursor.getColumnIndex("data")));
            }
        }
        return records;
    }

    /** The download page as the detail page's download button opens it. */
    private OfflineDnldChapterActvity openDownload(int bookId) throws Exception {
        BookDetailActivity detail = openDetail(bookId);
        detail.findViewById(R.id.iv_intro_download).performClick();
        OfflineDnldChapterActvity download = Robolectric.buildActivity(OfflineDnldChapterActvity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        run(800);
        return download;
    }

    private BookDetailActivity openDetail(int bookId) throws Exception {
        BookInfo book = new BookInfo();
        book.BookId = bookId;
        book.BookName = server.store().book(bookId).BookName;
        Intent intent = new Intent(app, BookDetailActivity.class).putExtra("bookInfo", book);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        run(1200);
        return detail;
    }

    private static View page(Activity activity, int index) {
        // Pages are taken by child index; tests use index 0 for the first tab.
        return ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(index);
    }
}
