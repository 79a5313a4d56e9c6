/*
 * Checks the reward screens under Robolectric against TestServer's BookServer: daily sign-in and
 * its mission, the attendance calendar with make-up signing and the doll, the coin shop's ad-free
 * coupon, the daily task list with its detail page and the gift packs. Each test creates its own
 * account with newUser and reads coins, balance and charge money back from the server's store
 * through user. Clicks are followed by run before dialogs, toasts or views are checked, and
 * ShadowDialog and ShadowToast give the latest dialog or toast. Device-side state is checked
 * through PrefUtil flags, such as the task flags named ggid_number.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.support.Accounts.newUser;
import static com.evrotia.bookv4.support.Screens.run;
import static com.evrotia.bookv4.support.Views.row;
import static com.evrotia.bookv4.support.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;


import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.CoinCouponActivity;
import com.evrotia.bookv4.ui.DailyTaskActivity;
import com.evrotia.bookv4.ui.GiftActivity;
import com.evrotia.bookv4.ui.TaskDetailActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserSignActivity;
import com.evrotia.bookv4.ui.WebActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import bookserver.BookServer;
import bookserver.User;
import unnamed.PrefUtil;
import unnamed.UserInfo;

/** Daily sign-in, attendance calendar, coin shop, daily tasks and gift packs. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private static BookServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void signingInGivesCoinsAndTheSignMissionCanBeClaimed() throws Exception {
        String ggid = newUser("tasks3-sign");
        UserSignActivity sign = Robolectric.buildActivity(UserSignActivity.class).setup().get();
        run(1000);
        sign.findViewById(R.id.tv_rule).performClick();
        assertEquals(app.getString(R.string.sign_rule_content), text(ShadowDialog.getLatestDialog(), R.id.content));

        sign.findViewById(R.id.bt_sign).performClick();
        run(1000);
        String coins = text(sign, R.id.tv_num);
        // The coins shown after signing equal all the gift money the new user has on the server.
        assertEquals(coins, String.valueOf(server.store().userInfo(user(ggid)).get("gift_money")));
        assertEquals("获得" + coins + "金币", text(ShadowDialog.getLatestDialog(), R.id.sign_content1));
        assertTrue(sign.findViewById(R.id.bt_sign).isSelected());

        // Claiming the sign mission pays as much again, so gift money doubles.
        row(sign.getWindow().getDecorView(), "每日签到").performClick();
        run(1000);
        assertEquals(app.getString(R.string.mission_gift_tip), text(ShadowDialog.getLatestDialog(), R.id.sign_content2));
        assertEquals(2 * Integer.parseInt(coins), server.store().userInfo(user(ggid)).get("gift_money"));
    }

    @Test
    public void signingTwiceInADayGivesNoMoreCoins() throws Exception {
        String ggid = newUser("tasks3-sign-twice");
        UserSignActivity first = Robolectric.buildActivity(UserSignActivity.class).setup().get();
        run(1000);
        first.findViewById(R.id.bt_sign).performClick();
        run(1000);
        // Kept as the server returns it, so the later equality compares the same type.
        Object coins = server.store().userInfo(user(ggid)).get("gift_money");

        UserSignActivity again = Robolectric.buildActivity(UserSignActivity.class).setup().get();
        run(1000);
        // A new screen already shows today as signed, read from the server.
        assertTrue(again.findViewById(R.id.bt_sign).isSelected());
        again.findViewById(R.id.bt_sign).performClick();
        run(1000);
        assertEquals(coins, server.store().userInfo(user(ggid)).get("gift_money"));
        assertEquals(String.valueOf(coins), text(again, R.id.tv_num));
    }

    @Test
    public void calendarSignsTodayAndMakesUpAnEarlierDay() throws Exception {
        String ggid = newUser("tasks3-calendar");
        UserAttendanceActivity attend = Robolectric.buildActivity(UserAttendanceActivity.class).setup().get();
        run(1000);
        String gift = text(attend, R.id.guli_tv);

        attend.findViewById(R.id.bt_sign).performClick();
        run(1000);
        assertEquals("签到成功，获得" + gift + "谷粒", text(ShadowDialog.getLatestDialog(), R.id.tv_title));
        assertEquals(app.getString(R.string.had_signed), text(attend, R.id.bt_sign));
        assertTrue(PrefUtil.getBoolean(app, "attend", "sign_" + ggid));
        // Signing in on the calendar also marks task ggid_23 done on the device.
        assertTrue(PrefUtil.getBoolean(app, "task", ggid + "_23"));

        LocalDate today = LocalDate.now();
        // Skips the make-up half on the first of a month.
        assumeTrue("the first day of a month has no earlier day", today.getDayOfMonth() > 1);
        // Turns Monday..Sunday (1..7) into a Sunday-first column 1..6, 0; the grid holds that many
        // blank cells before day 1.
        int firstWeekday = today.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
        // Day d sits at firstWeekday + d − 1, so yesterday is at firstWeekday + today − 2; a month
        // starting on Wednesday (3) puts yesterday of the 10th at 3 + 10 − 2 = 11.
        View yesterday = ((GridView) attend.findViewById(R.id.gv_calendar))
                .getChildAt(firstWeekday + today.getDayOfMonth() - 2);
        assertEquals("补签", text(yesterday, R.id.bt_attendance_status));
        yesterday.performClick();
        run(1000);
        // Today plus the made-up day gives two signed days.
        assertEquals("2", text(attend, R.id.count_tv));
        assertEquals(app.getString(R.string.al_attendance), text(yesterday, R.id.bt_attendance_status));
    }

    @Test
    public void buyingTheDollNeedsMoneyAndThenSignsInByItself() throws Exception {
        String ggid = newUser("tasks3-doll");
        UserAttendanceActivity attend = Robolectric.buildActivity(UserAttendanceActivity.class).setup().get();
        run(1000);

        // 499 is one short of the doll's price, so the purchase must offer recharge instead.
        server.setBalance(ggid, 499);
        buyDoll(attend);
        Dialog noMoney = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.buy_doll_content), text(noMoney, R.id.content));
        noMoney.findViewById(R.id.bt_buy).performClick();
        Intent recharge = shadowOf(attend).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(4, recharge.getIntExtra("pageid", 0));

        server.setBalance(ggid, 500);
        buyDoll(attend);
        assertEquals(app.getString(R.string.doll_buy_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, attend.findViewById(R.id.unsign_layout).getVisibility());
        // At 500 the purchase spends it all, leaving 0.
        assertEquals(0, server.store().userInfo(user(ggid)).get("charge_money"));
        // Once bought, the doll signs today in by itself.
        assertEquals(app.getString(R.string.had_signed), text(attend, R.id.bt_sign));
    }

    @Test
    public void coinsAreExchangedForAnAdFreeCoupon() throws Exception {
        String ggid = newUser("tasks3-coins");
        // The coupon costs the whole 100 set here, so the balance ends at 0.
        server.setBalance(ggid, 100);
        CoinCouponActivity shop = openCoinShop();
        assertEquals("100", text(shop, R.id.tv_coin));

        shop.findViewById(R.id.bt_buy).performClick();
        run(1000);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("兑换成功", text(done, R.id.title));
        long freeUntil = PrefUtil.getLong(app, "sign", "freeTime");
        // The coupon makes the app ad-free for at least 23 hours from now, stored as a time in
        // milliseconds.
        assertTrue(freeUntil > System.currentTimeMillis() + 23 * 3600 * 1000L);
        assertEquals(0, server.store().userInfo(user(ggid)).get("balance"));
    }

    @Test
    public void exchangeWithoutCoinsIsRefused() throws Exception {
        newUser("tasks3-no-coins");
        CoinCouponActivity shop = openCoinShop();

        shop.findViewById(R.id.bt_buy).performClick();
        run(1000);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exchange_tip2), text(refused, R.id.content));
        // A refused exchange writes no free time.
        assertEquals(0, PrefUtil.getLong(app, "sign", "freeTime"));
        refused.findViewById(R.id.bt_submit).performClick();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void finishedTaskRewardIsClaimedOnItsDetailPage() throws Exception {
        String ggid = newUser("tasks3-daily");
        // sharing a book marks the task done on the device; the task list reports it
        PrefUtil.putBoolean(app, "task", ggid + "_13", true);
        DailyTaskActivity tasks = Robolectric.buildActivity(DailyTaskActivity.class).setup().get();
        run(1000);
        View share = row(tasks.getWindow().getDecorView(), "分享一本书");
        // The task list reads the device flag set above and offers the reward; the bind-phone task
        // has no flag and stays in progress.
        assertEquals("领取奖励", text(share, R.id.tv_state));
        assertEquals("进行中", text(row(tasks.getWindow().getDecorView(), "绑定手机号"), R.id.tv_state));

        share.performClick();
        Intent open = shadowOf(tasks).getNextStartedActivity();
        // The detail page is built from the intent the click started, so it gets the task's
        // extras.
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, open).setup().get();
        assertEquals(app.getString(R.string.task_finish), text(detail, R.id.bt_intro_read));
        detail.findViewById(R.id.bt_intro_read).performClick();
        run(1000);
        assertEquals(app.getString(R.string.task_receive), text(detail, R.id.bt_intro_read));
        assertEquals(20, server.store().userInfo(user(ggid)).get("gift_money"));

        // The detail page's result is handed back to the list, which then drops the claimed task.
        shadowOf(tasks).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        run(300);
        assertEquals(null, row(tasks.getWindow().getDecorView(), "分享一本书"));
    }

    @Test
    public void giftPackIsClaimedOnlyWhenItsConditionIsMet() throws Exception {
        String ggid = newUser("tasks3-gift");
        // The phone is set on the server record directly, which meets the bind-phone pack's
        // condition.
        user(ggid).mobile = "13900000373";
        // An empty UserInfo replaces the application's current one before the gift screen opens.
        ReaderApplication.getInstance().userInfo = new UserInfo();
        GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class).setup().get();
        run(1000);

        View login = row(gifts.getWindow().getDecorView(), "新用户登录礼包");
        assertEquals(app.getString(R.string.gift_list_btn_condition), text(login, R.id.gift_btn));
        login.findViewById(R.id.gift_btn).performClick();
        // The login pack's condition is not met, so its button only shows its condition again as a
        // toast.
        assertEquals(app.getString(R.string.gift_list_btn_condition), ShadowToast.getTextOfLatestToast());

        View mobile = row(gifts.getWindow().getDecorView(), "绑定手机礼包");
        assertEquals(app.getString(R.string.gift_list_btn_obtain), text(mobile, R.id.gift_btn));
        mobile.findViewById(R.id.gift_btn).performClick();
        run(1000);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(text(result, R.id.tv_dialog2_content).startsWith("绑定手机礼包\n"));
        // The bind-phone pack pays 100 gift coins.
        assertEquals(100, server.store().userInfo(user(ggid)).get("gift_money"));

        result.findViewById(R.id.bt_dialog2_submit).performClick();
        run(1000);
        // After the dialog is confirmed the claimed pack leaves the list while the unclaimed login
        // pack stays.
        assertEquals(null, row(gifts.getWindow().getDecorView(), "绑定手机礼包"));
        assertNotNull(row(gifts.getWindow().getDecorView(), "新用户登录礼包"));
    }

    private User user(String ggid) {
        return server.store().user(ggid);
    }

    /** The coin shop as the sign-in page's shop button opens it. */
    private CoinCouponActivity openCoinShop() throws Exception {
        UserSignActivity sign = Robolectric.buildActivity(UserSignActivity.class).setup().get();
        run(1000);
        sign.findViewById(R.id.bt_book_store).performClick();
        CoinCouponActivity shop = Robolectric.buildActivity(CoinCouponActivity.class,
                shadowOf(sign).getNextStartedActivity()).setup().get();
        run(1000);
        return shop;
    }

    /**
     * Opens the doll dialog and presses buy; the result is either a recharge dialog or a toast and
     * a signed day.
     */
    private static void buyDoll(UserAttendanceActivity attend) throws Exception {
        attend.findViewById(R.id.unsign_layout).performClick();
        run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_buy).performClick();
        run(1500);
    }
}
