/*
 * Robolectric tests for the store's paid and promotional screens, run against the shared test
 * server with a new user per test. Screens are opened with StoreTest's open helper, and text-based
 * view lookups find rows by their visible labels. Where one screen starts another, the test opens
 * the recorded intent itself and, where a result matters, feeds it back by hand. Purchases and
 * rewards are checked both on screen and in the server's stored user record. The static session is
 * cleared after each test so a user does not leak into the next one.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.support.Accounts.signIn;
import static com.evrotia.bookv4.support.Accounts.newUser;
import static com.evrotia.bookv4.StoreTest.ancestor;
import static com.evrotia.bookv4.StoreTest.fragment;
import static com.evrotia.bookv4.StoreTest.open;
import static com.evrotia.bookv4.support.Screens.run;
import static com.evrotia.bookv4.support.Views.text;
import static com.evrotia.bookv4.support.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evrotia.bookv4.service.AppService;
import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.DiscountActivity;
import com.evrotia.bookv4.ui.DiscountListActivity;
import com.evrotia.bookv4.ui.DownLoadCPActivity;
import com.evrotia.bookv4.ui.LabelSettingActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.MemberAreaActivity;
import com.evrotia.bookv4.ui.MonthAreaActivity;
import com.evrotia.bookv4.ui.MonthDetailActivity;
import com.evrotia.bookv4.ui.RecommendActivity;
import com.evrotia.bookv4.ui.TopicActivity;
import com.evrotia.bookv4.ui.VIPActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.widget.FragmentBoutique;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import bookserver.BookServer;
import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.BookInfo;
import unnamed.LabelManager;
import unnamed.MonthArea;
import unnamed.PrefUtil;

/** Monthly area, discount zones, member pages, login gift, my book list, partner and recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class StoreZonesTest {
    private static BookServer server;
    private Application app;
    private String ggid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // nanoTime makes each user name unique, so balances and rewards from earlier tests cannot
        // carry over.
        ggid = newUser("store2-" + System.nanoTime());
    }

    @After
    public void logOut() {
        AppConfig.getInstance().sessionId = null; // static: later tests start without this user
    }

    @Test
    public void monthlyPackageBoughtWithBalanceAddsItsBooksToShelf() throws Exception {
        // A balance of 1200 against a 1000 price leaves 200, which the charge_money check below
        // expects.
        server.setBalance(ggid, 1200);
        Activity areas = open(new Intent(app, MonthAreaActivity.class));
        // The package title is matched by its text, then its enclosing row layout is clicked,
        // since the row handles the tap.
        ancestor(withText(areas.findViewById(R.id.online_month), "四月精选包月"), R.id.layout).performClick();
        Activity detail = open(shadowOf(areas).getNextStartedActivity());
        assertNotNull(withText(detail.findViewById(R.id.book_list_layout), "长街灯火"));

        detail.findViewById(R.id.bt_buy_now).performClick();
        Intent orderIntent = shadowOf(detail).getNextStartedActivity();
        Activity order = open(orderIntent);
        assertTrue(text(order, R.id.month_order_tip).contains("需支付1000谷粒，当前余额1200谷粒"));
        order.findViewById(R.id.month_order_submit).performClick();
        run(800);
        assertTrue(order.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        assertEquals(200, server.store().userInfo(server.store().user(ggid)).get("charge_money"));

        // The order screen was built separately, so its OK result is delivered to the detail
        // screen by hand to trigger the bought state.
        shadowOf(detail).receiveResult(orderIntent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.had_buy), text(detail, R.id.bt_buy_now));
        // Confirming the popup completes the purchase flow: task 27 is marked done for this user
        // and the package's books are added to the shelf.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button_ok).performClick();
        run(500);
        assertTrue(PrefUtil.getBoolean(app, "task", ggid + "_27"));
        assertTrue(AppConstants.isBookCollected(app, 1002));
        assertTrue(AppConstants.isBookCollected(app, 1004));
    }

    @Test
    public void monthlyPackageWithoutBalanceShowsNoMoneyAndOffersRecharge() throws Exception {
        // opened as the boutique's monthly section opens it: the package id only
        MonthArea month = new MonthArea();
        month.area_id = "202";
        // With a new user the balance is zero, so the order screen must warn before submit and
        // refuse after it.
        Activity detail = open(new Intent(app, MonthDetailActivity.class).putExtra("data", month));
        detail.findViewById(R.id.bt_buy_now).performClick();
        Activity order = open(shadowOf(detail).getNextStartedActivity());
        assertTrue(text(order, R.id.month_order_tip).contains("余额不足"));

        order.findViewById(R.id.month_order_submit).performClick();
        run(800);
        // The order screen stays open on failure and swaps its tip to the no-money message.
        assertFalse(order.isFinishing());
        assertEquals(app.getString(R.string.month_order_no_money), text(order, R.id.month_order_tip));
        order.findViewById(R.id.month_order_recharge).performClick();
        Intent recharge = shadowOf(order).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), recharge.getComponent().getClassName());
        // Recharge opens the web page with page id 4, the same recharge page the shelf tests load;
        // the balance stays 0.
        assertEquals(4, recharge.getIntExtra("pageid", 0));
        assertEquals(0, server.store().userInfo(server.store().user(ggid)).get("charge_money"));
    }

    @Test
    public void discountZonesShowTheirBooksAndOpenDetail() throws Exception {
        Activity zones = open(new Intent(app, DiscountListActivity.class));
        View content = zones.findViewById(R.id.content);
        assertNotNull(withText(content, "活动时间：2024-05-01至2024-06-30"));
        View book = withText(content, "灵山异闻录");
        // The book title's ancestor with this id is the clickable cell, and the click must open
        // book 1002's detail.
        ancestor(book, R.id.iv_index_lay1).performClick();
        assertEquals(1002, ((BookInfo) shadowOf(zones).getNextStartedActivity().getSerializableExtra("bookInfo")).BookId);

        // Type 1 shows a single zone, so a book from another zone must be absent.
        Activity fen = open(new Intent(app, DiscountActivity.class).putExtra("type", 1).putExtra("title", "1分"));
        assertNotNull(withText(fen.findViewById(R.id.main_layout), "那年夏天的风"));
        assertNull(withText(fen.findViewById(R.id.main_layout), "灵山异闻录"));
    }

    @Test
    public void memberAndVipPagesShowPrivileges() throws Exception {
        Activity member = open(new Intent(app, MemberAreaActivity.class));
        View grid = member.findViewById(R.id.my_grid);
        // Every privilege string in the resource array must appear somewhere in the grid.
        for (String privilege : app.getResources().getStringArray(R.array.member_txt)) {
            assertNotNull(privilege, withText(grid, privilege));
        }
        member.findViewById(R.id.bt_back).performClick();
        assertTrue(member.isFinishing());

        Activity vip = open(new Intent(app, VIPActivity.class));
        assertEquals(app.getString(R.string.vipinfo), text(vip, R.id.title_bar_title));
    }

    @Test
    public void loginGiftBannerShowsOnBoutiqueTabAndCloses() throws Exception {
        // A six-digit tail from nanoTime keeps each run's phone number distinct, so registration
        // does not meet an existing number.
        ggid = signIn(registeredUser("13900" + (System.nanoTime() % 1000000)));
        // The gift preference is set before the main screen starts, so the boutique tab shows the
        // login-gift banner.
        PrefUtil.putBoolean(app, "activity", "gift", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(300);
        main.findViewById(R.id.bt_index_guess).performClick();
        run(1500);
        View banner = fragment(main, FragmentBoutique.class).getView().findViewById(R.id.bg_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The server stores the login gift in gift_money, 70 for this user.
        assertEquals(70, server.store().userInfo(server.store().user(ggid)).get("gift_money"));

        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(PrefUtil.getBoolean(app, "activity", "gift"));
    }

    @Test
    public void myBookListFollowsTheChosenLabels() throws Exception {
        // Removing both saved label files makes the list start from the default labels.
        new File(LabelManager.USER_DIR, "label_boy.dat").delete();
        new File(LabelManager.USER_DIR, "label_girl.dat").delete();
        Activity list = open(new Intent(app, TopicActivity.class).putExtra("type", 1));
        assertNotNull(withText(list.findViewById(R.id.lv_guess_label_book_list), "杏花村里好种田"));
        list.findViewById(R.id.top_layout).performClick();
        Intent settingIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(LabelSettingActivity.class.getName(), settingIntent.getComponent().getClassName());

        Activity setting = open(settingIntent);
        View label = ancestor(withText(setting.findViewById(R.id.lable_viewPager), "修真仙侠"), R.id.lable_bg_lo);
        GridView labels = (GridView) label.getParent();
        // performItemClick needs the label's position in its grid, taken from getPositionForView.
        labels.performItemClick(label, labels.getPositionForView(label), 0);
        run(500);

        // A fresh list screen picks up the newly chosen label, showing its title and its books
        // instead of the default list.
        Activity chosen = open(new Intent(app, TopicActivity.class).putExtra("type", 1));
        assertEquals("武侠仙侠", text(chosen, R.id.top_guess_text));
        View books = chosen.findViewById(R.id.lv_guess_label_book_list);
        assertNotNull(withText(books, "剑起青云"));
        assertNull(withText(books, "杏花村里好种田"));
    }

    @Test
    public void partnerAppDownloadStartsTheDownloadServiceAndLeavingStopsListening() throws Exception {
        ActivityController<DownLoadCPActivity> screen = Robolectric.buildActivity(DownLoadCPActivity.class).setup();
        run(1000);
        Activity partners = screen.get();
        // The app name and its download button share a parent, so the button is found through the
        // name's parent.
        TextView button = ((View) withText(partners.findViewById(R.id.gv_download_cp), "快看漫画").getParent())
                .findViewById(R.id.bt_cooperation_download);
        button.performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), download.getComponent().getClassName());
        // Type 1001 tells the service to start this download, and the button turns into a cancel
        // button.
        assertEquals(1001, download.getIntExtra("type", 0));
        assertEquals(app.getString(R.string.download_cancel), button.getText().toString());

        screen.pause().stop().destroy();
        // Destroying the screen must leave no receiver registered for download-complete
        // broadcasts.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }

    @Test
    public void recommendedAppInstalledGivesItsReward() throws Exception {
        ActivityController<RecommendActivity> controller = Robolectric.buildActivity(RecommendActivity.class).setup();
        run(1000);
        Activity apps = controller.get();
        View item = (View) withText(apps.findViewById(R.id.recommend_list), "快看漫画").getParent();
        item.findViewById(R.id.tv_guli_count).performClick();
        // The pending reward is saved as "id,reward,package": 11 matches apk/app11.apk and 50
        // matches the gift_money credited below.
        assertEquals("11,50,com.example.comic", PrefUtil.getString(app, "app_guli_new"));
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("apk/app11.apk"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.comic";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Installing the package and then pausing and resuming makes the screen look for pending
        // rewards again; finding one credits it and removes the preference.
        controller.pause().resume();
        run(800);
        assertEquals(50, server.store().userInfo(server.store().user(ggid)).get("gift_money"));
        assertNull(PrefUtil.getString(app, "app_guli_new"));
    }

    // ---- helpers ----

    /** A tourist account turned into a registered one by phone, as the registration screen does. */
    private static String registeredUser(String mobile) throws Exception {
        // The tourist keeps its ggid through registration, so the returned id is now a registered
        // user.
        String tourist = server.store().deviceUser(null, "store2-" + mobile).ggid;
        get("apkadv/User/sendCodeSms?type=register&mobile=" + mobile);
        get("apkadv/User/register?login_pwd=123456&mobile=" + mobile + "&code=" + server.store().smsCode(mobile)
                + "&ggid=" + tourist);
        return tourist;
    }

    /**
     * Requests a server path and reads the response to the end without keeping it.
     */
    private static void get(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            while (in.read() >= 0) {
                // the answer is read to the end
            }
        }
    }
}
