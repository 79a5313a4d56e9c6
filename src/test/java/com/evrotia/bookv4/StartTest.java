/*
 * Covers first launch and the main shell: the permission dialog on the welcome screen, creation of
 * the device account, the guide pages, tab switching, the exit prompt and the update check. setUp
 * registers the device and resets both the static update flag and the server's app version to 1
 * with no notes, so only the update test sees a newer release. Tests build activities, call run,
 * and then check which fragment is visible, which dialog shows or which activity was started next.
 * visibleFragment searches the store fragment's children first and then the top-level fragments.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.support.Accounts.newUser;
import static com.evrotia.bookv4.support.Screens.device;
import static com.evrotia.bookv4.support.Screens.run;
import static com.evrotia.bookv4.support.Views.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.LeadActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.WelcomeActivity;
import com.evrotia.bookv4.widget.FragmentBookStore;
import com.evrotia.bookv4.widget.FragmentBookself;
import com.evrotia.bookv4.widget.FragmentBoutique;
import com.evrotia.bookv4.widget.FragmentOriginalFiction;
import com.evrotia.bookv4.widget.FragmentUser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bookserver.BookServer;
import unnamed.PrefUtil;

/** Launch, device account, guide pages, main shell and update check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static BookServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        device("start-device");
        // The flag is static and outlives a single test in the same process, so it is cleared
        // before each test.
        ReaderApplication.hasNewVersion = false;
        server.setAppVersion(1, "");
    }

    @Test
    public void agreeingOnLaunchMakesDeviceAccountAndOpensMainScreen() throws Exception {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Setup alone must show the permission dialog and, as the first broadcast, send the
        // install-shortcut request.
        Dialog permissions = ShadowDialog.getLatestDialog();
        assertTrue(permissions.isShowing());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowOf(app).getBroadcastIntents().get(0).getAction());

        permissions.findViewById(R.id.permission_agree).performClick();
        // Agreeing starts account creation on the server and then the move to the main screen, so
        // the test waits longer here.
        run(2500);

        String ggid = PrefUtil.getString(app, "ggid");
        // The ggid saved in preferences must belong to a user the server now knows.
        assertNotNull(server.store().user(ggid));
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
    }

    @Test
    public void userTabShowsTheDeviceAccount() throws Exception {
        String ggid = newUser("test-device");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);

        main.findViewById(R.id.person).performClick();
        run(1000);

        View user = visibleFragment(main, FragmentUser.class).getView();
        // The user tab shows the fixed prefix followed by the account's ggid.
        assertEquals("书友" + ggid, ((TextView) user.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void guidePagesShowThreeSlidesAndTheLastOpensMainScreen() throws Exception {
        ActivityController<LeadActivity> lead = Robolectric.buildActivity(LeadActivity.class).setup();
        ViewPager pager = lead.get().findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());

        // Back on the guide must not finish it, so the user cannot skip the guide this way.
        lead.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(lead.get().isFinishing());

        // Index 2 is the last of the three pages, where the start button opens the main screen.
        pager.setCurrentItem(2);
        run(200);
        lead.get().findViewById(R.id.bt_lead_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(lead.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabButtonsShowTheirPagesAndBackAsksToExit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        assertNotNull(visibleFragment(main, FragmentBookself.class));

        // The button ids differ from the pages they show: bt_index_guess shows the boutique page,
        // iv_store_search the original-fiction page, and bt_index_boutique returns to the shelf.
        main.findViewById(R.id.bt_index_guess).performClick();
        run(300);
        assertNotNull(visibleFragment(main, FragmentBoutique.class));
        main.findViewById(R.id.iv_store_search).performClick();
        run(300);
        assertNotNull(visibleFragment(main, FragmentOriginalFiction.class));
        main.findViewById(R.id.person).performClick();
        run(300);
        assertNotNull(visibleFragment(main, FragmentUser.class));
        main.findViewById(R.id.bt_index_boutique).performClick();
        run(300);
        assertNotNull(visibleFragment(main, FragmentBookself.class));

        // Back on the main screen does not leave; it shows a dialog whose text is the
        // dialog_content string.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(shows(exit.getWindow().getDecorView(), app.getString(R.string.dialog_content)));
    }

    @Test
    public void newerVersionOnServerShowsUpdateDialog() throws Exception {
        // Version 99 is above the 1 set in setUp, so the check must offer an update with these
        // release notes.
        server.setAppVersion(99, "修复了阅读页的问题");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(2500);

        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertTrue(shows(update.getWindow().getDecorView(), "修复了阅读页的问题"));
        // Besides showing the dialog, the check records the newer version in the static
        // application flag.
        assertTrue(ReaderApplication.hasNewVersion);
    }

    private static Fragment visibleFragment(MainActivity main, Class<? extends Fragment> type) {
        FragmentBookStore store = (FragmentBookStore) main.getSupportFragmentManager().findFragmentById(R.id.fgm_bookshelf);
        for (Fragment f : store.getChildFragmentManager().getFragments()) {
            // isVisible skips fragments that stay added but hidden after a tab switch, so only the
            // page on screen matches.
            if (type.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
