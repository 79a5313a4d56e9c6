/*
 * Robolectric tests that drive the account screens against the shared test book server and check
 * both the views and the server's stored user data. Each test signs a user in with signIn, builds
 * a screen, clicks its views and advances the main looper with run so that requests and callbacks
 * finish. Child screens are not started by the system. A test takes the intent the parent started
 * from its shadow, builds the child from that intent, acts on it, and hands the child's result
 * back with receiveResult so the parent refreshes. Each test passes its own tag to deviceUser, and
 * registeredUser adds a phone and password through the server's registration.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.support.Screens.appStorage;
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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.support.Accounts;
import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.AboutActivity;
import com.evrotia.bookv4.ui.BindPhoneActivity;
import com.evrotia.bookv4.ui.ImageViewZoomActivity;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.SettingActivity;
import com.evrotia.bookv4.ui.UpdatePasswordActivity;
import com.evrotia.bookv4.ui.UpdateUserNameActivity;
import com.evrotia.bookv4.ui.UserFeedbackActivity;
import com.evrotia.bookv4.ui.UserInfoActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import bookserver.BookServer;
import bookserver.InboxMessage;
import bookserver.User;
import unnamed.ApiClient;
import unnamed.ApiPaths;
import unnamed.ApiService;
import unnamed.AppPaths;
import unnamed.DownloadClient;
import unnamed.PrefUtil;
import unnamed.RequestHelper;

/** Account: profile, nickname, password, avatar, phone, inbox, feedback, about, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {
    /**
     * Set once in startServer and read by every test of the class and by registeredUser.
     */
    private static BookServer server;
    private Application app;

    /**
     * Runs once before any test, so all tests of the class use the one server that TestServer.get
     * returns.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Before
    public void setUp() {
        // Robolectric's application for the current test, used for preferences, files, strings and
        // the package manager.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void profileShowsTheUserAndOpensItsEditors() throws Exception {
        // The nickname and mobile are set on the stored user before signIn, so they are in place
        // when signIn loads the user info that the screen shows.
        User user = server.store().deviceUser(null, "account-profile");
        user.site_nick_name = "青云";
        user.mobile = "13900000064";
        signIn(user.ggid);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        assertEquals("青云", text(info, R.id.user_nick_name));
        assertEquals(user.ggid, text(info, R.id.user_gg));
        assertEquals("13900000064", text(info, R.id.user_phone_num));
        // The nickname button starts UpdateUserNameActivity and passes the current name as the
        // "name" extra.
        info.findViewById(R.id.bt_nick_name).performClick();
        Intent name = shadowOf(info).getNextStartedActivity();
        assertEquals(UpdateUserNameActivity.class.getName(), name.getComponent().getClassName());
        assertEquals("青云", name.getCharSequenceExtra("name").toString());
        // This user already has a mobile, so the phone button starts no screen;
        // bindingAPhoneStoresItAndShowsIt uses a user without one, and the same click opens
        // BindPhoneActivity there.
        info.findViewById(R.id.bt_phone_num).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void changedNicknameIsShownAndStored() throws Exception {
        String ggid = signIn(server.store().deviceUser(null, "account-nickname").ggid);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.bt_nick_name).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        // Built from the captured intent so the editor receives the "name" extra, just as it would
        // when started by the info screen.
        UpdateUserNameActivity update = Robolectric.buildActivity(UpdateUserNameActivity.class, next).setup().get();

        EditText name = update.findViewById(R.id.ed_bind_username);
        shadowOf(update).setCurrentFocus(name); // Robolectric's Activity.getCurrentFocus() needs this
        name.setText("夜读人");
        update.findViewById(R.id.bt_save).performClick();
        // Gives the save request time to reach the server and gives its callback time to finish
        // the editor before the store is checked.
        run(1000);
        assertTrue(update.isFinishing());
        assertEquals("夜读人", server.store().user(ggid).site_nick_name);

        // The result is delivered as RESULT_CANCELED, and the info screen still shows the new
        // name, so its refresh does not depend on RESULT_OK.
        shadowOf(info).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertEquals("夜读人", text(info, R.id.user_nick_name));
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndTheNewOneLogsIn() throws Exception {
        // The user gets mobile 13900000066 and password first66, and the login at the end of the
        // test uses the mobile.
        String ggid = signIn(registeredUser("13900000066", "first66"));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.bt_update_password).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class, next).setup().get();
        // A wrong old password must show the 原密码错误 toast and leave the editor open, so the same
        // editor can be filled again.
        fillPasswords(update, "wrong66", "second66");
        update.findViewById(R.id.bt_save).performClick();
        run(800);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());

        fillPasswords(update, "first66", "second66");
        update.findViewById(R.id.bt_save).performClick();
        run(800);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isFinishing());
        // The editor's own result code is passed back so the info screen reacts as it would after
        // a real return.
        shadowOf(info).receiveResult(next, shadowOf(update).getResultCode(), null);
        // The user never got a nickname, so the info screen shows the default: 书友 followed by the
        // ggid.
        assertEquals("书友" + ggid, text(info, R.id.user_nick_name));

        // The "usercenter" frompage extra opens login as the user center does. Logging in with the
        // mobile and the new password must store the same ggid, which shows the new password took
        // effect.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class,
                new Intent().putExtra("frompage", "usercenter")).setup().get();
        ((EditText) login.findViewById(R.id.ed_username)).setText("13900000066");
        ((EditText) login.findViewById(R.id.ed_password)).setText("second66");
        login.findViewById(R.id.bt_bogin).performClick();
        run(1000);
        assertEquals(ggid, PrefUtil.getString(app, "ggid"));
    }

    @Test
    public void avatarFromGalleryIsCroppedAndKept() throws Exception {
        // Robolectric reports the external storage state set here, so the avatar flow sees mounted
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String ggid = signIn(server.store().deviceUser(null, "account-avatar").ggid);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_icon_iv).performClick();
        // Tapping the avatar opens a dialog, and its garrely view picks the gallery, which the
        // next assert shows is started as ACTION_PICK.
        ShadowDialog.getLatestDialog().findViewById(R.id.garrely).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The picked image is a real 800 by 1200 JPEG on disk because the result carries a file
        // URI that the info screen reads before it starts cropping.
        File photo = new File(app.getExternalFilesDir(null), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning the file URI as the gallery result makes the info screen start
        // ImageViewZoomActivity, which is read back as the next started intent.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals(ImageViewZoomActivity.class.getName(), crop.getComponent().getClassName());
        ImageViewZoomActivity zoom = Robolectric.buildActivity(ImageViewZoomActivity.class, crop).setup().get();
        // Lets the zoom screen load the picture before save is clicked.
        run(500);
        zoom.findViewById(R.id.save_btn).performClick();
        run(800);
        // The zoom screen finishes with result code 11000, and the info screen is given that same
        // code below.
        assertEquals(11000, shadowOf(zoom).getResultCode());
        // The saved avatar's path is kept in AppPaths under the ggid followed by "avtar", and that
        // file must exist.
        String avatar = AppPaths.getInstance(app).getString2(ggid + "avtar", "");
        assertTrue(new File(avatar).exists());

        // Handing 11000 back to the info screen makes it report 修改成功 in a toast.
        shadowOf(info).receiveResult(crop, 11000, null);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avatarFromCameraIsSharedAsAContentUriAndCropped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        appStorage();
        // Declaring a camera lets the dialog's camera option start an image capture.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        signIn(server.store().deviceUser(null, "account-camera").ggid);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_icon_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The capture target must be a content URI rather than a file URI, and its last segment
        // must name the file whose path AppPaths keeps under "avtarO".
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        File photo = new File(AppPaths.getInstance(app).getString2("avtarO", ""));
        assertEquals(photo.getName(), output.getLastPathSegment());
        // The test writes the JPEG into that file itself, in place of a camera app, and then
        // returns RESULT_OK with no data, which is how a capture with EXTRA_OUTPUT reports
        // success.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals(ImageViewZoomActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen is given an "imagePath" that names a non-empty file, so the captured
        // picture reached it.
        assertTrue(new File(crop.getStringExtra("imagePath")).length() > 0);
    }

    @Test
    public void bindingAPhoneStoresItAndShowsIt() throws Exception {
        String ggid = signIn(server.store().deviceUser(null, "account-bind").ggid);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.bt_phone_num).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();

        ((EditText) bind.findViewById(R.id.ed_phone)).setText("13900000068");
        // Asks the server to issue a code for the number. After run, the test reads that code from
        // the store's smsCode and types it.
        bind.findViewById(R.id.bt_get_code).performClick();
        run(800);
        ((EditText) bind.findViewById(R.id.ed_code)).setText(server.store().smsCode("13900000068"));
        bind.findViewById(R.id.bt_submit).performClick();
        run(1000);
        // A correct code finishes the bind screen and stores the number on the user in the server.
        assertTrue(bind.isFinishing());
        assertEquals("13900000068", server.store().user(ggid).mobile);

        // Both the result code and the result intent are handed back so the info screen can show
        // the bound number.
        shadowOf(info).receiveResult(next, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("13900000068", text(info, R.id.user_phone_num));
    }

    @Test
    public void inboxListsMessagesAndDeletesOne() throws Exception {
        String ggid = signIn(server.store().deviceUser(null, "account-inbox").ggid);
        InboxMessage reply = new InboxMessage();
        reply.Content = "书友回复：æ同意你的看法æ";
        reply.userName = "风起";
        // The message is added before the inbox opens, so the first load of the screen includes
        // it.
        server.store().addMessage(ggid, reply);
        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class).setup().get();
        run(1000);

        RecyclerView list = inbox.findViewById(R.id.recycle_view);
        // The user's inbox holds two messages: the reply added above and one shown as 系统消息, which
        // is left after the delete.
        assertEquals(2, server.store().inbox(ggid).size());
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("风起", ((TextView) first.findViewById(R.id.tv_msg_topic_uname)).getText().toString());
        first.findViewById(R.id.delete_iv).performClick();
        // Deleting goes through a confirm dialog, and the message leaves the store only after its
        // confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog3_confirm).performClick();
        run(800);
        assertEquals(1, server.store().inbox(ggid).size());
        // After the delete, row 0 holds the other message, which shows 系统消息 as its sender.
        assertEquals("系统消息", ((TextView) list.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.tv_msg_topic_uname)).getText().toString());
    }

    @Test
    public void feedbackIsSentAndThankedInTheInbox() throws Exception {
        String ggid = signIn(server.store().deviceUser(null, "account-feedback").ggid);
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.ed_suggest)).setText("希望增加听书功能");
        ((EditText) feedback.findViewById(R.id.ed_mobile)).setText("13900000070");
        feedback.findViewById(R.id.bt_submit).performClick();
        run(1000);

        // Success is shown with the feedback_success string, and the screen then closes.
        assertEquals(app.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // thanked becomes true if any inbox message contains the suggestion. Because |= keeps any
        // earlier true, the order of the messages does not matter.
        boolean thanked = false;
        for (InboxMessage m : server.store().inbox(ggid)) {
            thanked |= m.Content.contains("希望增加听书功能");
        }
        assertTrue(thanked);
    }

    @Test
    public void aboutShowsAppNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("书城阅读", text(about, R.id.tv_app_name));
        // The version line is 当前版本： followed by 1.0.
        assertEquals("当前版本：1.0", text(about, R.id.tv_version));
    }

    @Test
    public void settingsSwitchAccountAndNightMode() throws Exception {
        signIn(server.store().deviceUser(null, "account-settings").ggid);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The night switch writes "nightstyle" to AppPaths as soon as it is clicked, with no run.
        setting.findViewById(R.id.night_check).performClick();
        assertTrue(AppPaths.getInstance(app).getBoolean2("nightstyle", false));

        // The change-account button starts login with frompage "setting".
        setting.findViewById(R.id.bt_change).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals("setting", next.getStringExtra("frompage"));
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.ed_username)).setText("reader");
        ((EditText) login.findViewById(R.id.ed_password)).setText("123456");
        login.findViewById(R.id.bt_bogin).performClick();
        run(1000);
        // The store's account "reader" with password 123456 has ggid 100001, and a successful
        // login writes that ggid to the preferences.
        assertEquals("100001", PrefUtil.getString(app, "ggid"));
        // Handing login's result back makes the settings screen finish with RESULT_OK.
        shadowOf(setting).receiveResult(next, shadowOf(login).getResultCode(), null);
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
    }

    /** Signs in as the app does once it loaded the user: the ggid stored, the user info kept. */
    /** Signed in as this user, with the user info the app loads for it. */
    static String signIn(String ggid) {
        // Accounts.signIn stores the ggid first. The user info is then fetched from the server
        // with blockingFirst, so it is loaded before any screen is built.
        Accounts.signIn(ggid);
        // The loaded info is put on the application's userInfo, so screens built afterwards find
        // the signed-in user.
        ReaderApplication.getInstance().userInfo = DownloadClient.create(ApiService.class)
                .getUserInfo(ggid, RequestHelper.buildCommonParams()).blockingFirst();
        // Returns the ggid so callers can sign in and keep the id in one expression.
        return ggid;
    }

    /** A tourist account registered with a phone and password through the server's registration. */
    private String registeredUser(String mobile, String password) throws Exception {
        // Starts from a device user whose tag is built from the mobile, so each number gets its
        // own tag.
        String ggid = server.store().deviceUser(null, "account-" + mobile).ggid;
        // The same code is put into the store and sent in the params, which lets the
        // registration's code check pass.
        server.store().putSmsCode(mobile, "246810");
        Map<String, Object> params = new HashMap<>();
        params.put("ggid", ggid);
        params.put("mobile", mobile);
        params.put("code", "246810");
        params.put("login_pwd", password);
        // The request is made directly through ApiClient rather than through a screen, and the
        // test fails at once if the server does not answer Success.
        assertTrue(ApiClient.request(ApiPaths.registerUrl, params, false, true).Success);
        return ggid;
    }

    /**
     * Puts the new password in both new fields, so only the old password can make a save fail.
     */
    private static void fillPasswords(Activity update, String old, String changed) {
        ((EditText) update.findViewById(R.id.ed_old_password)).setText(old);
        ((EditText) update.findViewById(R.id.ed_new_password)).setText(changed);
        ((EditText) update.findViewById(R.id.ed_new_password_again)).setText(changed);
    }
}
