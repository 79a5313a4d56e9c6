/*
 * Robolectric tests that drive the shelf-related screens against one shared in-process book server
 * and check what each screen leaves behind. Each test creates a fresh user, writes the shelf
 * straight to the app's shelf file through BookrackDb, starts the screen, and checks views,
 * started intents, the shelf file, preferences or server answers. Because BookrackDb holds a
 * static instance, setUp clears it so each test's Application is the one used. Robolectric's run
 * helper gives asynchronous loads time to finish before views are read.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.support.Accounts.newUser;
import static com.evrotia.bookv4.support.Screens.appStorage;
import static com.evrotia.bookv4.support.Screens.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.PlugListActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.widget.FragmentBookStore;
import com.evrotia.bookv4.widget.FragmentBookself;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bookserver.BookServer;
import unnamed.AppConstants;
import unnamed.AppPaths;
import unnamed.BookInfo;
import unnamed.BookrackDb;
import unnamed.PrefUtil;

/** In-app web pages, bookshelf, its recommendations, sync after login, expired packages, plugins. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    private static BookServer server;
    private Application app;
    private String ggid;

    @BeforeClass
    public static void startServer() throws Exception {
        // A single server instance serves every test in the class, so each test isolates itself
        // with its own user id.
        server = TestServer.get();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // BookrackDb keeps the first Application it is given (one per process on a device, one per test here)
        ReflectionHelpers.setStaticField(BookrackDb.class, "instance", null);
    }

    @Test
    public void rechargePageOpensTheServersPageForUserAndBook() throws Exception {
        ggid = newUser("shelf-web");
        // Page id 4 selects the recharge page; the book and menu extras must reach the page URL as
        // query parameters.
        Intent intent = new Intent(app, WebActivity.class).putExtra("pageid", 4).putExtra("bookid", 1001).putExtra("menuid", 3);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("充值", ((TextView) web.findViewById(R.id.title_bar_title)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // Checked with startsWith so that extra parameters the activity appends after menuid do
        // not break the test.
        assertTrue(url, url.startsWith(server.baseUrl() + "apkadv/Web/recharge?ggid=" + ggid + "&bookid=1001&menuid=3"));
        // Fetching the same URL directly shows the server renders this user's zero balance and the
        // requested book's title.
        String page = read(url);
        assertTrue(page, page.contains("当前余额：0谷粒") && page.contains("《剑起青云》"));
    }

    @Test
    public void backFromSinaLoginPageAnswersNotSignedIn() throws Exception {
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("pageid", 6)).setup();
        web.get().findViewById(R.id.bt_back).performClick();

        assertTrue(web.get().isFinishing());
        // The default is true, so this passes only when the result intent explicitly carries
        // success=false.
        assertFalse(shadowOf(web.get()).getResultIntent().getBooleanExtra("success", true));
    }

    @Test
    public void shelfShowsItsBooksOpensOneInTheReaderAndRefreshes() throws Exception {
        ggid = newUser("shelf-open");
        // The shelf is written before MainActivity is built, so the shelf fragment loads these two
        // books on start.
        putOnShelf(1002, 1003);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(1000);
        View shelf = shelf(main).getView();
        RecyclerView grid = shelf.findViewById(R.id.recycle_view);
        // Books with a later addTime come first: 1003 gets day digit 3 and 1002 day digit 2, so
        // position 0 is 1003 and position 1 is 1002.
        assertEquals("长街灯火", bookName(grid, 0));
        assertEquals("灵山异闻录", bookName(grid, 1));

        // Tapping position 1 must open the reader with book 1002, which confirms the order traced
        // above.
        grid.getChildAt(1).findViewById(R.id.rl_content).performClick();
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1002, ((BookInfo) read.getSerializableExtra("bookInfo")).BookId);
        run(500);

        putOnShelf(1002, 1003, 1005);
        menu(shelf, 1);
        run(800);
        // The count is books plus one: three books give 4, so the grid holds one extra cell
        // besides the books.
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void deletingCheckedBookRemovesItFromShelfFile() throws Exception {
        ggid = newUser("shelf-delete");
        putOnShelf(1002, 1003);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(1000);
        View shelf = shelf(main).getView();
        RecyclerView grid = shelf.findViewById(R.id.recycle_view);

        // Menu item 2 switches the shelf into delete mode, where a tap checks a book instead of
        // opening it.
        menu(shelf, 2);
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.lo_bookself_delete_menu).getVisibility());
        // Position 0 is the newest book, 1003, so that is the one checked and removed.
        grid.getChildAt(0).findViewById(R.id.rl_content).performClick();
        shelf.findViewById(R.id.bt_collection_delete).performClick();
        run(800);

        // One book plus the extra cell gives 2; the file check then proves the removal was
        // persisted, not only hidden.
        assertEquals(2, grid.getAdapter().getItemCount());
        Map<String, BookInfo> file = shelfFile();
        assertFalse(file.containsKey("1003"));
        assertTrue(file.containsKey("1002"));
    }

    @Test
    public void bookWithNewChaptersIsMarkedUntilItIsOpened() throws Exception {
        ggid = newUser("shelf-update");
        putOnShelf(1002);
        Map<String, BookInfo> file = shelfFile();
        // Storing one chapter fewer than the server has makes the server's copy look newer, which
        // should flag the book as updated.
        file.get("1002").MaxMenuId = server.store().book(1002).MaxMenuId - 1;
        BookrackDb.getInstance(app).saveBooks(AppConstants.cacheDir, AppConstants.cacheSuffix, new ArrayList<>(file.values()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(1000);
        RecyclerView grid = shelf(main).getView().findViewById(R.id.recycle_view);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_update).getVisibility());
        // The preference counts flagged books, so one flagged book gives 1 and opening it must
        // bring it back to 0.
        assertEquals(1, PrefUtil.getInt(app, "bookrack", "update_books_count", 0));

        grid.getChildAt(0).findViewById(R.id.rl_content).performClick();
        run(500);

        assertEquals(0, shelfFile().get("1002").IsNewUpdate);
        assertEquals(0, PrefUtil.getInt(app, "bookrack", "update_books_count", 0));
    }

    @Test
    public void emptyShelfGetsRecommendedBooksAndHeaderOpensDetail() throws Exception {
        ggid = newUser("shelf-empty");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(1500);

        // With no books saved, the shelf is filled from the server config's recommended list, so
        // the file size must equal that list's size.
        assertEquals(server.store().config.bookselfList.size(), shelfFile().size());
        assertTrue(shelfFile().keySet().containsAll(List.of("1001", "1004")));
        View pager = shelf(main).getView().findViewById(R.id.viewpager);
        // The header pager reacts to raw touches rather than performClick, so a down and an up at
        // the same point 50 ms apart simulate a tap.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1005, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);
    }

    @Test
    public void loginBringsTheCloudShelfBackToThisDevice() throws Exception {
        ggid = newUser("shelf-sync");
        putOnShelf(1001, 1004);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        run(1000);
        // The shelf file name is cacheDir + ggid + "_" + suffix; deleting it leaves only the
        // server's cloud copy to restore from.
        assertTrue(new File(AppConstants.cacheDir + ggid + "_" + AppConstants.cacheSuffix).delete());

        PrefUtil.putBoolean(app, "attend", "login", true);
        // Setting the login flag and then pausing and resuming lets onResume run the sync path
        // again.
        main.pause().resume();
        run(1000);

        Map<String, BookInfo> file = shelfFile();
        assertEquals(2, file.size());
        // The restored 1004 entry has type 1, which a locally written BookInfo does not set, so
        // the data came from the server.
        assertEquals(1, file.get("1004").type);
        assertEquals(3, ((RecyclerView) shelf(main.get()).getView().findViewById(R.id.recycle_view)).getAdapter().getItemCount());
    }

    @Test
    public void expiredMonthlyPackageClearsItsCachedChaptersOnce() throws Exception {
        ggid = newUser("shelf-month");
        // A balance of 5000 covers both monthly packages bought below, 102 and 201.
        server.setBalance(ggid, 5000);
        assertTrue(read(server.baseUrl() + "apkadv/Month/orderArea?ggid=" + ggid + "&area_id=102").contains("购买成功"));
        assertTrue(read(server.baseUrl() + "apkadv/Month/orderArea?ggid=" + ggid + "&area_id=201").contains("购买成功"));
        // One chapter file goes under an expired package's book and one under a running package's
        // book, so the test can tell a selective clear from a blanket one.
        File expired = chapterFile(1005);
        File running = chapterFile(1002);

        Robolectric.buildActivity(MainActivity.class).setup();
        run(1000);

        assertFalse(expired.exists());
        assertTrue(running.exists());
        // After the clear the server reports no expired packages, so a later start has nothing
        // left to clear.
        assertEquals("[]", new JSONObject(read(server.baseUrl() + "apkadv/Month/pastMonth?ggid=" + ggid)).getString("Content"));
    }

    /**
     * Writes a one-chapter file at basePath/bookcon/<id>/1.t, creating the book's folder first.
     */
    private static File chapterFile(int bookId) throws Exception {
        File chapter = new File(AppPaths.basePath + "bookcon/" + bookId + "/1.t");
        chapter.getParentFile().mkdirs();
        Files.write(chapter.toPath(), "第一回".getBytes(StandardCharsets.UTF_8));
        return chapter;
    }

    @Test
    public void importFromShelfMenuDownloadsTheReaderPlugin() throws Exception {
        ggid = newUser("shelf-plugin");
        appStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        menu(shelf(main).getView(), 3);
        Intent plugins = shadowOf(main).getNextStartedActivity();
        assertEquals("com.evrotia.nativereaderplugin", plugins.getStringExtra("backPackageName"));

        Activity list = Robolectric.buildActivity(PlugListActivity.class, plugins).setup().get();
        run(800);
        ListView lv = list.findViewById(R.id.lv_plug_list);
        // The plugin list is loaded from the server and must hold 4 entries, the reader plugin
        // first.
        assertEquals(4, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("本地阅读插件", ((TextView) row.findViewById(R.id.plug_name)).getText().toString());
        // The row's action opens a confirmation dialog; its submit button starts the download.
        row.findViewById(R.id.action_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_dialog2_submit).performClick();
        run(1000);

        Intent install = shadowOf(list).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The install intent's content URI ends in the same file name that was saved under the
        // download folder, and that file must not be empty.
        assertTrue(new File(AppPaths.basePath + "download/" + install.getData().getLastPathSegment()).length() > 0);
    }

    /**
     * Builds shelf entries with names taken from the server's catalogue and saves them as the
     * whole shelf; addTime's day digit is id - 1000, so ids must stay within 1001 to 1009 to keep
     * a one-digit day.
     */
    private void putOnShelf(int... ids) {
        List<BookInfo> books = new ArrayList<>();
        for (int id : ids) {
            BookInfo book = new BookInfo();
            book.BookId = id;
            book.BookName = server.store().book(id).BookName;
            book.addTime = "2024-01-0" + (id - 1000) + " 10:00:00";
            books.add(book);
        }
        BookrackDb.getInstance(app).saveBooks(AppConstants.cacheDir, AppConstants.cacheSuffix, books);
    }

    private Map<String, BookInfo> shelfFile() {
        return BookrackDb.getInstance(app).loadBookMap(AppConstants.cacheDir, AppConstants.cacheSuffix);
    }

    /**
     * The shelf fragment sits inside the bookstore fragment's child manager; null means it has not
     * been attached yet.
     */
    private static FragmentBookself shelf(MainActivity main) {
        FragmentBookStore store = (FragmentBookStore) main.getSupportFragmentManager().findFragmentById(R.id.fgm_bookshelf);
        for (Fragment f : store.getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentBookself) {
                return (FragmentBookself) f;
            }
        }
        return null;
    }

    /** Opens the shelf's drop-down menu and taps an item (0 list/grid, 1 refresh, 2 delete, 3 import). */
    private void menu(View shelf, int item) throws Exception {
        shelf.findViewById(R.id.iv_index_drop_menu).performClick();
        // The drop-down menu is a popup window, so its list is reached through the last popup
        // Robolectric recorded.
        ListView items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_lv);
        // The row view comes straight from the adapter because performItemClick only needs a view,
        // position and id.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        run(200);
    }

    private static String bookName(RecyclerView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.book_name)).getText().toString();
    }

    /**
     * Reads a whole server response as UTF-8 text.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
