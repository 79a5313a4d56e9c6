/*
 * Exercises the book detail page, the shelf button, sharing, related books, chapter ordering and
 * offline download against the shared test server. setUp drops the shelf singleton, deletes every
 * cached chapter file and clears ChapterOrderManager's static request list, so each test starts
 * with no local chapters. Helper methods rebuild the intents that the app's own screens pass (a
 * list item, the order page, the download page). Other helpers read back what the app writes to
 * disk, namely the shelf cache JSON and the chapter ".t" files, and compare it with the server's
 * chapter data.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.ReaderTest.delete;
import static com.evrotia.bookv4.support.Accounts.newUser;
import static com.evrotia.bookv4.support.Screens.run;
import static com.evrotia.bookv4.support.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.OfflineDnldChapterActvity;
import com.evrotia.bookv4.ui.OrderActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.widget.ReaderGallery;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import bookserver.Book;
import bookserver.BookServer;
import cn.sharesdk.wechat.friends.Wechat;
import unnamed.AppConstants;
import unnamed.AppPaths;
import unnamed.BookInfo;
import unnamed.BookrackDb;
import unnamed.ChapterOrderManager;
import unnamed.OrderResult;
import unnamed.PrefUtil;

/** Book detail, shelf, share, related books, chapter purchase and offline download. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private static BookServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // one Application per process on a device: the shelf's singleton must not keep an earlier test's one
        ReflectionHelpers.setStaticField(BookrackDb.class, "instance", null);
        // chapter files live under a path fixed once per JVM, so earlier tests' chapters would still be there
        delete(new File(AppPaths.basePath + "bookcon"));
        // A static collection, so requests recorded in one test would otherwise carry over into
        // the next.
        ChapterOrderManager.requestedChapters.clear();
    }

    @Test
    public void detailShowsTheBookFromTheServerAndStartsReading() throws Exception {
        // Each test creates its own account, so shelf files and orders of different tests do not
        // mix.
        newUser("detail3-intro");
        Book book = server.store().book(1003);
        BookDetailActivity detail = openDetail(1003);

        assertEquals(book.BookName, text(detail, R.id.tv_intro_book_name));
        assertEquals(book.Author, text(detail, R.id.tv_intro_author_and_type));
        assertEquals(book.Detail, text(detail, R.id.tv_intro_detail));
        // The word count is shown with a suffix appended to the server's Wordsum.
        assertEquals(book.Wordsum + "字", text(detail, R.id.tv_intro_word));
        assertEquals(book.NewMenu, text(detail, R.id.tv_intro_last_chapter));
        assertEquals("VIP", text(detail, R.id.tv_intro_new_chapter_vip));
        // Book 1003 is expected to show three labels.
        assertEquals(3, ((GridView) detail.findViewById(R.id.intro_label_gridview)).getAdapter().getCount());

        detail.findViewById(R.id.bt_intro_read).performClick();
        Intent read = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
        // The reading intent must carry a BookInfo whose MaxMenuId matches the server's book.
        assertEquals(book.MaxMenuId, ((BookInfo) read.getSerializableExtra("bookInfo")).MaxMenuId);
    }

    @Test
    public void addAndRemoveButtonPutsTheBookOnTheShelfAndTakesItOff() throws Exception {
        String ggid = newUser("detail3-shelf");
        BookDetailActivity detail = openDetail(1002);
        TextView add = detail.findViewById(R.id.bt_intro_add_to_bookself);

        add.performClick();
        // After adding, the button label changes. The user's shelf cache file must hold book 1002
        // under the key "1002", and the "task" preference ggid + "_3" must be set.
        run(500);
        assertEquals("已在书架", add.getText().toString());
        assertEquals("灵山异闻录", shelf(ggid).get("1002").BookName);
        assertTrue(PrefUtil.getBoolean(app, "task", ggid + "_3"));

        run(2000);
        add.performClick();
        run(500);
        assertEquals("加入书架", add.getText().toString());
        assertFalse(shelf(ggid).containsKey("1002"));
    }

    @Test
    public void shareReportsThePlatformUnavailable() throws Exception {
        newUser("detail3-share");
        BookDetailActivity detail = openDetail(1001);

        detail.findViewById(R.id.iv_intro_share).performClick();
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.tv_wechat).performClick();
        run(300);

        // The toast must name Wechat.NAME, and the share popup must already be dismissed.
        assertEquals("分享失败啊" + Wechat.NAME + " 平台不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }

    @Test
    public void relatedAndLookAgainBooksOpenTheirDetailPages() throws Exception {
        newUser("detail3-related");
        BookDetailActivity detail = openDetail(1001);

        // The gallery's first child is the first related book.
        View related = ((ReaderGallery) detail.findViewById(R.id.gl_relate_book)).getChildAt(0);
        assertEquals("灵山异闻录", ((TextView) related.findViewById(R.id.tv_book_relate1)).getText().toString());
        related.findViewById(R.id.iv_book_realte1).performClick();
        // A related book opens another BookDetailActivity, and openedBook reads the BookInfo that
        // it carries.
        assertEquals(1002, openedBook(detail).BookId);

        String lookAgain = text(detail, R.id.bookName_2);
        assertNotEquals("", lookAgain);
        detail.findViewById(R.id.rl_guess_book_2).performClick();
        BookInfo opened = openedBook(detail);
        assertEquals(lookAgain, opened.BookName);
        // The "look again" book must be a different book from the one on the page.
        assertNotEquals(1001, opened.BookId);
    }

    @Test
    public void orderPageBuysTheVipChapterAndAutoBuyPreloadsTheNext() throws Exception {
        String ggid = newUser("detail3-order");
        server.setBalance(ggid, 100);
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ChapterOrderManager orders = new ChapterOrderManager(reader);
        // Before anything is bought, purchaseBook for chapter 2 of book 1003 must answer NO_ORDER.
        assertEquals(OrderResult.NO_ORDER, orders.purchaseBook(reader, listItem(1003), false, 2, ggid, 1004));

        OrderActivity order = openOrder(2);
        // With a balance of 100 and chapter 2 priced at 30, the page shows both amounts and offers
        // to buy.
        assertEquals("需支付：30谷粒", text(order, R.id.tv_order_price));
        assertEquals("余额：100谷粒", text(order, R.id.tv_order_balance));
        // Auto-order is ticked before buying. preloadChapters later buys chapter 3 without going
        // through the order page.
        order.findViewById(R.id.cb_auto_order).performClick();
        order.findViewById(R.id.btn_order).performClick();
        run(800);

        // The expected result code is compared as a number.
        assertEquals(10102, shadowOf(order).getResultCode());
        assertTrue(server.store().hasOrder(ggid, 1003, 2));
        // The bought chapter must be written to disk with exactly the server's text.
        assertEquals(chapterText(1003, 2), chapterFile(1003, 2));

        // The trailing true is passed while auto-order is on. Chapter 3 must then be ordered on
        // the server and stored locally.
        orders.preloadChapters(1003, 3, true);
        run(1000);
        assertTrue(server.store().hasOrder(ggid, 1003, 3));
        assertEquals(chapterText(1003, 3), chapterFile(1003, 3));
    }

    @Test
    public void orderWithoutBalanceOpensRechargeAndBuysNothing() throws Exception {
        String ggid = newUser("detail3-nomoney");
        OrderActivity order = openOrder(2);
        // A new user has no balance, so the order button offers recharge instead of buying.
        assertEquals("余额不足，去充值", text(order, R.id.btn_order));

        order.findViewById(R.id.btn_order).performClick();
        Intent recharge = shadowOf(order).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), recharge.getComponent().getClassName());
        // Recharge opens WebActivity with pageid 4. No order may exist and no chapter file may be
        // written.
        assertEquals(4, recharge.getIntExtra("pageid", 0));
        assertFalse(server.store().hasOrder(ggid, 1003, 2));
        assertNull(chapterFile(1003, 2));
    }

    @Test
    public void offlineDownloadWritesEveryFreeChapterAndShelvesTheBook() throws Exception {
        newUser("detail3-download");
        OfflineDnldChapterActvity download = openDownload(1001);
        // Chapters 1 to 3 of book 1001 are free.
        assertEquals("下载第1-3章，均可免费下载", text(download, R.id.download_tip));

        download.findViewById(R.id.btn_download).performClick();
        run(1500);

        // After the download the page finishes itself, every free chapter file matches the server,
        // and the book is on the shelf.
        assertTrue(download.isFinishing());
        for (int i = 1; i <= 3; i++) {
            assertEquals(chapterText(1001, i), chapterFile(1001, i));
        }
        assertTrue(AppConstants.isBookCollected(app, 1001));
    }

    @Test
    public void offlineDownloadOfVipChaptersNeedsPayment() throws Exception {
        String ggid = newUser("detail3-download-vip");
        OfflineDnldChapterActvity download = openDownload(1003);
        assertEquals("余额不足，去充值", text(download, R.id.btn_download));
        download.findViewById(R.id.btn_download).performClick();
        assertEquals(4, shadowOf(download).getNextStartedActivity().getIntExtra("pageid", 0));
        assertNull(chapterFile(1003, 2));

        // A balance of 60 matches the total the download page asks for book 1003: in MoneyTest the
        // tip shows 60, and a 50 coupon leaves 10 to pay. The page is reopened so it reads the new
        // balance.
        server.setBalance(ggid, 60);
        download = openDownload(1003);
        download.findViewById(R.id.btn_download).performClick();
        run(1500);

        assertEquals(chapterText(1003, 2), chapterFile(1003, 2));
        assertTrue(server.store().hasOrder(ggid, 1003, 3));
    }

    /** A book as the lists hand it to the detail page. */
    private BookInfo listItem(int bookId) {
        // Only the id and name are set. The detail page must load everything else from the server.
        BookInfo book = new BookInfo();
        book.BookId = bookId;
        book.BookName = server.store().book(bookId).BookName;
        return book;
    }

    private BookDetailActivity openDetail(int bookId) throws Exception {
        Intent intent = new Intent(app, BookDetailActivity.class).putExtra("bookInfo", listItem(bookId));
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // Lets the detail page's requests finish before the caller reads its views.
        run(1200);
        return detail;
    }

    /** The order page as the reader's toolbar opens it for a chapter of the VIP book. */
    private OrderActivity openOrder(int menuId) throws Exception {
        Intent intent = new Intent(app, OrderActivity.class).putExtra("bookInfo", listItem(1003))
                .putExtra("bookid", 1003).putExtra("menuid", menuId).putExtra("auto_order", "no_auto_order");
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        run(800);
        return order;
    }

    /** The download page as the detail page's download button opens it. */
    private OfflineDnldChapterActvity openDownload(int bookId) throws Exception {
        BookDetailActivity detail = openDetail(bookId);
        detail.findViewById(R.id.iv_intro_download).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        OfflineDnldChapterActvity download = Robolectric.buildActivity(OfflineDnldChapterActvity.class, intent)
                .setup().get();
        run(800);
        return download;
    }

    private static BookInfo openedBook(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        return (BookInfo) next.getSerializableExtra("bookInfo");
    }

    private static LinkedHashMap<String, BookInfo> shelf(String ggid) throws Exception {
        // The shelf cache file is cacheDir + ggid + "_" + cacheSuffix. It holds a JSON map from
        // book-id strings to BookInfo, and a missing file throws.
        return new Gson().fromJson(read(new File(AppConstants.cacheDir + ggid + "_" + AppConstants.cacheSuffix)),
                new TypeToken<LinkedHashMap<String, BookInfo>>() {}.getType());
    }

    private static String chapterFile(int bookId, int menuId) throws Exception {
        // Chapters live at basePath/bookcon/<bookId>/<menuId>.t. An absent file gives null, which
        // lets tests assert that nothing was bought.
        File file = new File(AppPaths.basePath + "bookcon/" + bookId + "/" + menuId + ".t");
        return file.exists() ? read(file) : null;
    }

    /** The chapter's text in the server's data. */
    private static String chapterText(int bookId, int menuId) throws Exception {
        // The path is resolved from the working directory. menuId is 1-based, so chapter 2 is
        // array index 1.
        JsonArray chapters = new Gson().fromJson(read(new File("stubs/server/data/chapters/" + bookId + ".json")),
                JsonArray.class);
        return chapters.get(menuId - 1).getAsJsonObject().get("text").getAsString();
    }

    private static String read(File file) throws Exception {
        // Decoded as UTF-8 because the stored text is Chinese.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
