/*
 * Robolectric tests of the book readers: the paged BookReadActivity and the up-down
 * BookReadVerticalActivity, with their toolbar, settings screen, catalog, bookmarks, paid chapters
 * and last page. Before each test, prepare fakes an active WIFI network and a system brightness,
 * and freshInstall resets the reader's AppPaths settings and deletes its user, bookcon and
 * download folders. Tests open a book with openBook and read, drive it with taps, volume keys and
 * toolbar clicks, and then read private fields such as bookPager, pageView and readToolbar through
 * ReflectionHelpers to check the current page. Child screens are built from the intent the reader
 * started, and their results are handed back with receiveResult.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.support.Accounts.newUser;
import static com.evrotia.bookv4.support.Screens.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.AutoScrollHelper;

import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookMenuActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.OrderActivity;
import com.evrotia.bookv4.ui.ReadLastActivity;
import com.evrotia.bookv4.ui.ReadSettingActivity;
import com.evrotia.bookv4.widget.FragmentBookLabel;
import com.evrotia.bookv4.widget.LoadingContentView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import unnamed.AppPaths;
import unnamed.BookInfo;
import unnamed.BookPager;
import unnamed.PageContent;
import unnamed.PrefUtil;
import unnamed.ReadRecord;
import unnamed.ReadRecordTask;
import unnamed.ReadToolbar;
import unnamed.ScrollPageView;

/** The readers: open, page turns, vertical auto-scroll, toolbar, settings, catalog, bookmarks, last page. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Robolectric's application for the current test, passed to prepare and to openBook.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the server the readers load chapters from. Its handle is not needed in this
        // class.
        TestServer.get();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resetting before every test stops one test's reader settings and cached chapters from
        // reaching the next.
        prepare(app);
    }

    /** A device on WIFI with a screen brightness (Robolectric has neither), and the reader's state of a fresh install. */
    static void prepare(Application app) {
        // A connected WIFI network. mTypeName is set by reflection because newInstance leaves it
        // unset, and the type name would otherwise not read "WIFI".
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // Brightness 128 with mode 0, the manual mode, gives the reader a system brightness to
        // start from.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        freshInstall(app);
    }

    /** AppPaths keeps the first test's context and folder: start each test from the reader's defaults. */
    private static void freshInstall(Application app) {
        // Writes the defaults the tests rely on: paged reading, readstyle "0", day mode, system
        // brightness, and bookread_prompt "1". Font size and padding are removed so the reader
        // falls back to its own values.
        AppPaths paths = AppPaths.getInstance(app);
        paths.putString("rdreadspecialeffects", "0");
        paths.putString("readstyle", "0");
        paths.putBoolean("nightstyle", false);
        paths.putBoolean("rdbrightnessSystem", true);
        paths.putString("bookread_prompt", "1");
        paths.remove("rdfontsize");
        paths.remove("fontpadding");
        // Deleting these folders makes every test download its chapters again, for example
        // bookcon/1001/1.t, which is checked later.
        for (String dir : new String[]{"user", "bookcon", "download"}) {
            delete(new File(AppPaths.basePath + dir));
        }
    }

    /**
     * Deletes children before their folder, since File.delete fails on a folder that is not empty.
     * listFiles returns null for a plain or missing file, which ends the recursion.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * A BookInfo with only the id and name, passed as the "bookInfo" extra the reader reads.
     */
    static Intent openBook(Application app, int bookId, String name) {
        BookInfo book = new BookInfo();
        book.BookId = bookId;
        book.BookName = name;
        return new Intent(app, BookReadActivity.class).putExtra("bookInfo", book);
    }

    static ActivityController<BookReadActivity> read(Intent open) throws Exception {
        // setup takes the reader through create, start and resume, and run gives the first chapter
        // time to download and lay out.
        ActivityController<BookReadActivity> reader = Robolectric.buildActivity(BookReadActivity.class, open).setup();
        run(1500);
        return reader;
    }

    static BookPager page(Activity reader) {
        // The reader's private pager, which holds the current chapter, its lines, font size and
        // background.
        return ReflectionHelpers.getField(reader, "bookPager");
    }

    /**
     * A down event and an up event at the same point, 50 ms apart, which reads as a tap.
     */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the page, lets the turn load and finishes its animation (which only moves while drawn). */
    static void tapPage(Activity reader, float x, float y) throws Exception {
        ScrollPageView pageView = ReflectionHelpers.getField(reader, "pageView");
        tap(pageView, x, y);
        run(500);
        // The turn is finished by aborting the animation, which jumps it to its end.
        pageView.abortAnimation();
    }

    static void volumeKey(Activity reader, int keyCode) throws Exception {
        // Calls onKeyUp directly with the volume key, then waits for the turn and ends its
        // animation as tapPage does.
        reader.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(500);
        ((ScrollPageView) ReflectionHelpers.getField(reader, "pageView")).abortAnimation();
    }

    static ReadToolbar toolbar(Activity reader) throws Exception {
        // A tap at (160, 235) opens the toolbar, whereas the taps at x 300 and x 20 in
        // pagesTurnForwardAndBackAcrossChapters turn the page.
        tap(ReflectionHelpers.getField(reader, "pageView"), 160, 235);
        run(300);
        return ReflectionHelpers.getField(reader, "readToolbar");
    }

    /** The catalog's bookmark tab: its list. */
    static ListView bookmarks(BookMenuActivity catalog) throws Exception {
        // bt_label switches the catalog to the bookmark tab, and run lets its fragment load.
        catalog.findViewById(R.id.bt_label).performClick();
        run(500);
        ListView marks = null;
        // Looks through the catalog's fragments for FragmentBookLabel and returns its list. It
        // returns null if no such fragment is there.
        for (androidx.fragment.app.Fragment f : catalog.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentBookLabel) {
                marks = f.getView().findViewById(R.id.lv_book_menu);
            }
        }
        return marks;
    }

    @Test
    public void openingFromTheBookPageShowsTheFirstChapter() throws Exception {
        newUser("reader-open");
        ActivityController<BookReadActivity> reader = read(openBook(app, 1001, "剑起青云"));

        BookPager page = page(reader.get());
        // Chapter 1's first line is its title, 第一章 断剑.
        assertEquals(1, page.currentMenuId);
        assertEquals("第一章 断剑", page.getM_lines().get(0));
        // The chapter has been cached as bookcon/1001/1.t, and the loading view is gone.
        assertTrue(new File(AppPaths.basePath + "bookcon/1001/1.t").exists());
        assertEquals(View.GONE, reader.get().findViewById(R.id.progressbarView1).getVisibility());
        reader.pause().stop().destroy();
    }

    @Test
    public void backOnABookNotOnTheShelfAsksToAddItAndStays() throws Exception {
        newUser("reader-back");
        ActivityController<BookReadActivity> reader = read(openBook(app, 1001, "剑起青云"));

        // Back is sent as a down event and then an up event, as a hardware key would send it.
        reader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(300);
        // The book is not on the shelf, so back shows collectTipPopup instead of finishing.
        assertTrue(((PopupWindow) ReflectionHelpers.getField(reader.get(), "collectTipPopup")).isShowing());
        assertFalse(reader.get().isFinishing());
        reader.pause().stop().destroy();
    }

    @Test
    public void pagesTurnForwardAndBackAcrossChapters() throws Exception {
        newUser("reader-pages");
        ActivityController<BookReadActivity> reader = read(openBook(app, 1001, "剑起青云"));

        // A tap on the right at x 300 turns forward. One tap reaches chapter two's title, so
        // chapter one fills a single page here.
        tapPage(reader.get(), 300, 400);
        assertEquals("第二章 山门", page(reader.get()).getM_lines().get(0));
        // A tap on the left at x 20 turns back to chapter one.
        tapPage(reader.get(), 20, 400);
        assertEquals("第一章 断剑", page(reader.get()).getM_lines().get(0));
        // Two volume-down presses go two pages forward to chapter three, and one volume-up press
        // returns to chapter two.
        volumeKey(reader.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        volumeKey(reader.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("第三章 问心", page(reader.get()).getM_lines().get(0));
        volumeKey(reader.get(), KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(2, page(reader.get()).currentMenuId);
        reader.pause().stop().destroy();
    }

    @Test
    public void upDownReadingOpensTheVerticalReaderWhichScrollsByItself() throws Exception {
        newUser("reader-vertical");
        // Setting rdreadspecialeffects to "1" selects up-down reading. create alone is enough for
        // the paged reader to hand over.
        AppPaths.getInstance(app).putString("rdreadspecialeffects", "1");
        ActivityController<BookReadActivity> opened = Robolectric.buildActivity(BookReadActivity.class,
                openBook(app, 1004, "杏花村里好种田")).create();
        Intent next = shadowOf(opened.get()).getNextStartedActivity();
        assertEquals(BookReadVerticalActivity.class.getName(), next.getComponent().getClassName());
        // The paged reader starts BookReadVerticalActivity and finishes itself.
        assertTrue(opened.get().isFinishing());

        ActivityController<BookReadVerticalActivity> reader = Robolectric.buildActivity(BookReadVerticalActivity.class, next).setup();
        run(1500);
        BookReadVerticalActivity vertical = reader.get();
        List<PageContent> pages = ReflectionHelpers.getField(vertical, "pages");
        assertTrue(pages.get(0).getContent().get(0).startsWith("许小禾醒来的时候"));
        ListView list = vertical.findViewById(R.id.msg_listView);
        // The list is measured and laid out at 320 by 400 so that its rows get real positions to
        // compare.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        // The first row's top before auto-scroll, the baseline for checking that the list moved.
        int top = list.getChildAt(0).getTop();

        vertical.findViewById(R.id.tv_reading_setting).performClick();
        ReadToolbar toolbar = ReflectionHelpers.getField(vertical, "readerToolbar");
        // auto_layout in the settings popup starts auto-scroll.
        toolbar.settingPopup.getContentView().findViewById(R.id.auto_layout).performClick();
        // auto-scroll animates frame after frame at the same clock time: run a bounded number of tasks
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // After auto-scroll starts, the first row has moved up.
        assertTrue(list.getChildAt(0).getTop() < top);

        // A tap during auto-scroll shows autoPopup with speed 2, and the add button raises it to
        // 3.
        tap(list, 160, 235);
        TextView speed = vertical.autoPopup.getContentView().findViewById(R.id.tv_speed);
        assertTrue(vertical.autoPopup.isShowing());
        assertEquals("2", speed.getText().toString());
        vertical.autoPopup.getContentView().findViewById(R.id.iv_speed_add).performClick();
        assertEquals("3", speed.getText().toString());
        // Exits auto-scroll, then runs tasks until the helper reports it is disabled, for at most
        // 1000 tasks.
        vertical.autoPopup.getContentView().findViewById(R.id.bt_reading_exit_auto).performClick();
        AutoScrollHelper scroller = ReflectionHelpers.getField(vertical, "autoScrollHelper");
        for (int i = 0; i < 1000 && scroller.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(scroller.isEnabled());
        reader.pause().stop().destroy();
    }

    @Test
    public void toolbarChangesBackgroundFontBrightnessNightAndOrientation() throws Exception {
        newUser("reader-toolbar");
        ActivityController<BookReadActivity> reader = read(openBook(app, 1002, "灵山异闻录"));
        BookReadActivity activity = reader.get();

        ReadToolbar toolbar = toolbar(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lo_reading_setting).getVisibility());
        activity.findViewById(R.id.tv_reading_setting).performClick();
        View settings = toolbar.settingPopup.getContentView();
        GridView backgrounds = settings.findViewById(R.id.gr_read_setting_bg);
        // Picks background 2, so the pager's background color must be themeBackgroundColors[2].
        backgrounds.performItemClick(backgrounds.getAdapter().getView(2, null, backgrounds), 2, 2);
        // The font size is read from its label before the add button, and the pager's size must
        // then be one larger.
        int fontSize = Integer.parseInt(((TextView) settings.findViewById(R.id.tv_word_size)).getText().toString());
        settings.findViewById(R.id.iv_word_size_add).performClick();
        SeekBar light = settings.findViewById(R.id.sb_light_size);
        // The start and stop callbacks are called around setProgress, as a drag would call them.
        // The stop handler stores the brightness: progress 100 is saved as "130" and applied as
        // 130/255 on the window.
        shadowOf(light).getOnSeekBarChangeListener().onStartTrackingTouch(light);
        light.setProgress(100);
        shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
        run(300);
        assertEquals(ReaderApplication.themeBackgroundColors[2], page(activity).m_backColor);
        assertEquals(fontSize + 1, (int) page(activity).getM_fontSize());
        assertEquals("130", AppPaths.getInstance(app).getString2("rdbrightness", ""));
        assertEquals(130 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        toolbar.settingPopup.dismiss();

        // The night button turns on "nightstyle" and changes its own label to the day text.
        activity.findViewById(R.id.tv_reading_night).performClick();
        run(300);
        assertTrue(AppPaths.getInstance(app).getBoolean2("nightstyle", false));
        assertEquals(app.getString(R.string.book_read_tv_day), ((TextView) activity.findViewById(R.id.tv_reading_night)).getText());

        activity.findViewById(R.id.tv_reading_setting).performClick();
        // Orientation causes a restart. The reader stores orientation 1 under "read", starts
        // BookReadActivity again at menuid 1, and finishes; idle runs the posted work first.
        settings.findViewById(R.id.orientation_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PrefUtil.getInt(app, "read", "orientation", 0));
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("menuid", 0));
        assertTrue(activity.isFinishing());
        reader.pause().stop().destroy();
    }

    @Test
    public void readSettingsAreSavedAndTheReaderFollowsThem() throws Exception {
        newUser("reader-settings");
        ActivityController<BookReadActivity> reader = read(openBook(app, 1005, "那年夏天的风"));
        toolbar(reader.get());
        reader.get().findViewById(R.id.tv_reading_setting).performClick();
        ((ReadToolbar) ReflectionHelpers.getField(reader.get(), "readToolbar")).settingPopup.getContentView()
                .findViewById(R.id.set_more_layout).performClick();
        // set_more_layout in the settings popup starts ReadSettingActivity.
        Intent open = shadowOf(reader.get()).getNextStartedActivity();

        ActivityController<ReadSettingActivity> settings = Robolectric.buildActivity(ReadSettingActivity.class, open).setup();
        ReadSettingActivity screen = settings.get();
        // Each click is matched by one assert below: special effects "1", padding "40",
        // ADVACNED_READ "10", and IS_AUTO_BUY1005 "1".
        screen.findViewById(R.id.setting_special_tv1).performClick();
        screen.findViewById(R.id.iv_space_size_left).performClick();
        screen.findViewById(R.id.setting_loading_tv1).performClick();
        screen.findViewById(R.id.auto_tip_check).performClick();
        // Back saves the settings and sets result code 1001.
        screen.onBackPressed();
        assertEquals("1", AppPaths.getInstance(app).getString2("rdreadspecialeffects", ""));
        assertEquals("40", AppPaths.getInstance(app).getString2("fontpadding", ""));
        assertEquals("10", PrefUtil.getString(app, "USER_CONFIG", "ADVACNED_READ"));
        assertEquals("1", PrefUtil.getString(app, "USER_CONFIG", "IS_AUTO_BUY1005"));
        assertEquals(1001, shadowOf(screen).getResultCode());

        // Handing 1001 back makes the reader reopen as the vertical reader, since special effects
        // are now "1".
        shadowOf(reader.get()).receiveResult(open, 1001, null);
        Intent vertical = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(BookReadVerticalActivity.class.getName(), vertical.getComponent().getClassName());
        reader.pause().stop().destroy();
    }

    @Test
    public void catalogOpensTheChosenChapter() throws Exception {
        newUser("reader-catalog");
        ActivityController<BookReadActivity> reader = read(openBook(app, 1004, "杏花村里好种田"));
        toolbar(reader.get());
        reader.get().findViewById(R.id.tv_reading_menu).performClick();
        Intent open = shadowOf(reader.get()).getNextStartedActivity();

        BookMenuActivity catalog = Robolectric.buildActivity(BookMenuActivity.class, open).setup().get();
        run(1000);
        ListView chapters = catalog.findViewById(R.id.lv_book_menu);
        // Book 1004 has three chapters, so clicking index 2 picks chapter 3.
        assertEquals(3, chapters.getAdapter().getCount());
        shadowOf(chapters).performItemClick(2);
        assertTrue(catalog.isFinishing());

        // The catalog's result intent names the chapter, and run lets the reader load it before
        // the check.
        shadowOf(reader.get()).receiveResult(open, shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
        run(1000);
        assertEquals(3, page(reader.get()).currentMenuId);
        reader.pause().stop().destroy();
    }

    @Test
    public void bookmarkAddedFromToolbarIsListedAndOpensItsPage() throws Exception {
        newUser("reader-bookmark");
        // The "menuid" extra opens chapter 2 directly.
        ActivityController<BookReadActivity> reader = read(openBook(app, 1002, "灵山异闻录").putExtra("menuid", 2));
        toolbar(reader.get());
        reader.get().findViewById(R.id.iv_reading_label).performClick();
        run(500);
        assertEquals(app.getString(R.string.label_success), ShadowToast.getTextOfLatestToast());
        // Once the page is marked, the label button is disabled.
        assertFalse(reader.get().findViewById(R.id.iv_reading_label).isEnabled());

        reader.get().findViewById(R.id.tv_reading_menu).performClick();
        Intent open = shadowOf(reader.get()).getNextStartedActivity();
        BookMenuActivity catalog = Robolectric.buildActivity(BookMenuActivity.class, open).setup().get();
        run(500);
        ListView marks = bookmarks(catalog);
        assertEquals(1, marks.getAdapter().getCount());
        shadowOf(marks).performItemClick(0);
        // The chosen bookmark's result carries menuid 2 and continueread 2.
        Intent chosen = shadowOf(catalog).getResultIntent();
        assertEquals(2, chosen.getIntExtra("menuid", 0));
        assertEquals(2, chosen.getIntExtra("continueread", 0));
        reader.pause().stop().destroy();
    }

    @Test
    public void deletingABookmarkRemovesThatOneNotOneAtTheSameOffsetInAnotherChapter() throws Exception {
        newUser("reader-bookmark-delete");
        ActivityController<BookReadActivity> reader = null;
        // Opens chapter 1 and then chapter 2, marking each as soon as it opens, so both bookmarks
        // sit at the same offset.
        for (int chapter = 1; chapter <= 2; chapter++) {
            reader = read(openBook(app, 1002, "灵山异闻录").putExtra("menuid", chapter));
            toolbar(reader.get());
            reader.get().findViewById(R.id.iv_reading_label).performClick();
            run(500);
        }
        reader.get().findViewById(R.id.tv_reading_menu).performClick();
        BookMenuActivity catalog = Robolectric.buildActivity(BookMenuActivity.class,
                shadowOf(reader.get()).getNextStartedActivity()).setup().get();
        run(500);
        ListView marks = bookmarks(catalog);
        // Both marks are listed. Row 1 is chapter 2's mark, because chapter 1's record is the one
        // left after the delete.
        assertEquals(2, marks.getAdapter().getCount());
        marks.getAdapter().getView(1, null, marks).findViewById(R.id.label_delete_btn).performClick();
        run(500);

        // Reads book 1002's records directly, without a screen, to see which bookmark was removed.
        List<ReadRecord> left = new ReadRecordTask().getRecords(1002);
        assertEquals(1, left.size());
        assertEquals(1, left.get(0).menu_id);
    }

    @Test
    public void paidChapterWithoutPaymentOpensTheOrderPageInsteadOfText() throws Exception {
        newUser("reader-vip");
        // Chapter 2 of book 1003 is paid and this new user has not paid for it.
        ActivityController<BookReadActivity> reader = read(openBook(app, 1003, "长街灯火").putExtra("menuid", 2));

        // The reader starts OrderActivity for chapter 2, shows the read_order_tip text, and caches
        // no chapter text.
        Intent order = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(2, order.getIntExtra("menuid", 0));
        assertEquals(app.getString(R.string.read_order_tip),
                ((LoadingContentView) reader.get().findViewById(R.id.progressbarView1)).tvprogress.getText().toString());
        assertFalse(new File(AppPaths.basePath + "bookcon/1003/2.t").exists());
        reader.pause().stop().destroy();
    }

    @Test
    public void finishingTheBookShowsTheLastPageWhoseGuessOpensADetail() throws Exception {
        newUser("reader-last");
        ActivityController<BookReadActivity> reader = read(openBook(app, 1002, "灵山异闻录").putExtra("menuid", 3));
        // Chapter 3 is the last chapter of book 1002, so one page forward from it starts
        // ReadLastActivity.
        volumeKey(reader.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        Intent last = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(ReadLastActivity.class.getName(), last.getComponent().getClassName());
        // The reader is closed before the last page is built from the captured intent.
        reader.pause().stop().destroy();

        ReadLastActivity end = Robolectric.buildActivity(ReadLastActivity.class, last).setup().get();
        // Gives the last page time to load its guessed books from the server.
        run(1500);
        String guess = ((TextView) end.findViewById(R.id.tv_guess_book_2)).getText().toString();
        assertFalse(guess.isEmpty());
        // Clicking the second guess's cover opens BookDetailActivity for the book whose name that
        // guess shows.
        end.findViewById(R.id.iv_guess_book_2).performClick();
        Intent detail = shadowOf(end).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(guess, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookName);
    }
}
