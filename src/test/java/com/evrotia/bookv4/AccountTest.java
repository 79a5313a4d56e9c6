/*
 * Robolectric tests for login, third-party login, registration and the user tab, run against the
 * shared test server. Each test first signs in a device account, then acts on a screen by setting
 * EditText text and clicking buttons. It checks the toast, the ggid stored in PrefUtil, whether
 * the screen finishes and, through server.store(), what the server recorded. Started screens are
 * followed through getNextStartedActivity and receiveResult.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.support.Screens.run;
import static com.evrotia.bookv4.support.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.UserRegistActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.widget.FragmentBookStore;
import com.evrotia.bookv4.widget.FragmentUser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bookserver.BookServer;
import bookserver.User;
import unnamed.PrefUtil;

/** Account: login, third-party login, registration, the user tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared server from TestServer.get(); each test signs in its own device account on it.
     */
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
    public void passwordLoginStoresTheAccount() throws Exception {
        // A device account is signed in first, so the test can see the stored ggid switch to the
        // reader account's.
        signIn("account-login");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class,
                new Intent().putExtra("frompage", "usercenter")).setup().get();
        ((EditText) login.findViewById(R.id.ed_username)).setText("reader");
        ((EditText) login.findViewById(R.id.ed_password)).setText("123456");
        login.findViewById(R.id.bt_bogin).performClick();
        run(1000);

        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // reader/123456 belongs to ggid 100001, so a successful login replaces the device
        // account's ggid.
        assertEquals("100001", PrefUtil.getString(app, "ggid"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndKeepsTheAccount() throws Exception {
        String ggid = signIn("account-wrong-password");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_username)).setText("reader");
        ((EditText) login.findViewById(R.id.ed_password)).setText("654321");
        login.findViewById(R.id.bt_bogin).performClick();
        run(1000);

        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login keeps the device account's ggid and leaves the screen open.
        assertEquals(ggid, PrefUtil.getString(app, "ggid"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void thirdPartyLoginReportsThePlatformUnavailable() throws Exception {
        String ggid = signIn("account-third-party");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // The QQ and WeChat clicks must neither change the stored ggid nor finish the screen.
        login.findViewById(R.id.bt_qq).performClick();
        login.findViewById(R.id.bt_wechat).performClick();
        run(500);
        assertEquals(ggid, PrefUtil.getString(app, "ggid"));
        assertFalse(login.isFinishing());

        // Sina login goes through WebActivity with pageid 6. An OK result carrying success false
        // must show login_failed and keep the ggid.
        login.findViewById(R.id.bt_sina).performClick();
        Intent sina = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), sina.getComponent().getClassName());
        assertEquals(6, sina.getIntExtra("pageid", 0));
        shadowOf(login).receiveResult(sina, Activity.RESULT_OK, new Intent().putExtra("success", false));
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(ggid, PrefUtil.getString(app, "ggid"));
    }

    @Test
    public void registeringWithPhoneAndSmsCodeLogsIn() throws Exception {
        String ggid = signIn("account-register");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.bt_to_regist).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        UserRegistActivity regist = Robolectric.buildActivity(UserRegistActivity.class, next).setup().get();

        ((EditText) regist.findViewById(R.id.ed_phone)).setText("13900000062");
        // The click asks the server for a code, which is then read from the store with smsCode and
        // typed in.
        regist.findViewById(R.id.bt_get_code).performClick();
        run(800);
        ((EditText) regist.findViewById(R.id.ed_code)).setText(server.store().smsCode("13900000062"));
        ((EditText) regist.findViewById(R.id.ed_password)).setText("secret62");
        regist.findViewById(R.id.bt_submit).performClick();
        run(1000);

        assertEquals(app.getString(R.string.regist_success), ShadowToast.getTextOfLatestToast());
        assertTrue(regist.isFinishing());
        User user = server.store().userByLoginName("13900000062");
        // Registration attaches the phone and password to the signed-in device account, so that
        // account's ggid is kept.
        assertEquals(ggid, user.ggid);
        assertEquals("secret62", user.password);
        assertEquals(ggid, PrefUtil.getString(app, "ggid"));
    }

    @Test
    public void wrongSmsCodeDoesNotRegister() throws Exception {
        signIn("account-wrong-code");
        UserRegistActivity regist = Robolectric.buildActivity(UserRegistActivity.class).setup().get();
        ((EditText) regist.findViewById(R.id.ed_phone)).setText("13900000063");
        regist.findViewById(R.id.bt_get_code).performClick();
        run(800);
        // The code typed below can never match: if the server's code is 000000 the test types
        // 111111, otherwise it types 000000.
        String code = server.store().smsCode("13900000063");
        ((EditText) regist.findViewById(R.id.ed_code)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) regist.findViewById(R.id.ed_password)).setText("secret63");
        regist.findViewById(R.id.bt_submit).performClick();
        run(1000);

        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(regist.isFinishing());
        // No account may exist under that number after the code is rejected.
        assertNull(server.store().userByLoginName("13900000063"));
    }

    @Test
    public void userTabShowsTheAccountAndOpensItsScreens() throws Exception {
        String ggid = signIn("account-user-tab");
        // A balance of 35 set on the server must appear as the text 35 on the user tab.
        server.setBalance(ggid, 35);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        // The person button switches MainActivity to the user tab, which is then looked up among
        // the visible child fragments.
        main.findViewById(R.id.person).performClick();
        run(1000);

        View user = visibleFragment(main, FragmentUser.class).getView();
        assertEquals("GG号：" + ggid, text(user, R.id.gg_num));
        assertEquals("未绑定手机号", text(user, R.id.tv_phone));
        assertEquals("35", text(user, R.id.tv_coin));
        // entries and screens are parallel arrays. Clicking entries[i] must start
        // com.evrotia.bookv4.ui. followed by screens[i]; for example, bt_msg opens
        // MessageActivity. Adding an entry needs a screen at the same index.
        int[] entries = {R.id.bt_feed_back, R.id.bt_about, R.id.bt_msg, R.id.bt_user_mission,
                R.id.user_name_layout, R.id.bt_user_attendence, R.id.bt_user_record};
        String[] screens = {"UserFeedbackActivity", "AboutActivity", "MessageActivity", "BindPhoneActivity",
                "UserInfoActivity", "UserSignActivity", "ConsumerRechargeActivity"};
        for (int i = 0; i < entries.length; i++) {
            user.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the Intent it returns, so each pass sees the one its
            // own click started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals("com.evrotia.bookv4.ui." + screens[i], next.getComponent().getClassName());
        }
    }

    /** The tourist account of a device, signed in as the app does after it loads the user. */
    private String signIn(String device) {
        // Takes the ggid of this device's account from the store and signs in through
        // AccountProfileTest.signIn.
        return AccountProfileTest.signIn(server.store().deviceUser(null, device).ggid);
    }

    private static Fragment visibleFragment(MainActivity main, Class<? extends Fragment> type) {
        // The user tab sits inside the FragmentBookStore at R.id.fgm_bookshelf, so the search goes
        // through that fragment's child fragment manager.
        FragmentBookStore store = (FragmentBookStore) main.getSupportFragmentManager().findFragmentById(R.id.fgm_bookshelf);
        for (Fragment f : store.getChildFragmentManager().getFragments()) {
            // Only a fragment of the requested type that is also visible counts; if none matches,
            // null is returned.
            if (type.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
