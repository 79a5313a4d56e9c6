/*
 * Robolectric tests for the reader's fonts, text notes, text-to-speech, saved reading position and
 * reading-time upload. They reuse the static helpers from ReaderTest. Each test first registers a
 * new user through newUser and opens a book through read(openBook(...)). It then drives the screen
 * with clicks, raw touch events or a timer task, and drains pending work with run before
 * asserting. The assertions check preferences, files on disk, the note store, or the state that
 * the shared BookServer holds for that user. Every test ends by taking the reader through pause,
 * stop and destroy.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.support.Accounts.newUser;
import static com.evrotia.bookv4.ReaderTest.openBook;
import static com.evrotia.bookv4.ReaderTest.page;
import static com.evrotia.bookv4.ReaderTest.read;
import static com.evrotia.bookv4.ReaderTest.tapPage;
import static com.evrotia.bookv4.ReaderTest.toolbar;
import static com.evrotia.bookv4.support.Screens.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.BookMenuActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.UseFontActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import bookserver.BookServer;
import bookserver.ReadRecord;
import unnamed.AppPaths;
import unnamed.BookHistoryTask;
import unnamed.BookNote;
import unnamed.NoteManager;
import unnamed.NoteStore;
import unnamed.PrefUtil;
import unnamed.ReadToolbar;
import unnamed.RemarkSelector;

/** The reader's fonts, highlights and voice, reading progress and history, reading time. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNotesTest {
    /**
     * Kept for the whole class so tests can read what the reader uploaded, such as the history map
     * and the user's info.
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
        // Resets the network, the brightness and the reader's stored settings and folders before
        // every test, because that state lives in singletons and files that outlast a single test.
        ReaderTest.prepare(app);
    }

    /**
     * A RecyclerView only creates child views during layout, so getChildAt returns nothing until
     * the list is measured and laid out; the 320 by 1000 size leaves room for every row the
     * assertions touch.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 1000);
        return list;
    }

    @Test
    public void fontIsDownloadedChosenAndHandedToTheReader() throws Exception {
        newUser("notes-font");
        ActivityController<BookReadActivity> reader = read(openBook(app, 1005, "那年夏天的风"));
        ReadToolbar toolbar = toolbar(reader.get());
        reader.get().findViewById(R.id.tv_reading_setting).performClick();
        toolbar.settingPopup.getContentView().findViewById(R.id.sys_tv).performClick();
        // The system-font entry of the settings popup starts the font screen, and its intent is
        // captured here to build that activity.
        Intent open = shadowOf(reader.get()).getNextStartedActivity();

        UseFontActivity fonts = Robolectric.buildActivity(UseFontActivity.class, open).setup().get();
        run(1000);
        RecyclerView list = laidOut(fonts.findViewById(R.id.recycle_view));
        assertEquals(4, list.getAdapter().getItemCount());
        // The first tap on row 1 downloads the font; run(1000) gives the download time to write
        // download/kaiti.ttf.
        list.getChildAt(1).findViewById(R.id.use_tv).performClick();
        run(1000);
        File font = new File(AppPaths.basePath + "download/kaiti.ttf");
        assertTrue(font.length() > 0);
        // The list is laid out again so that row 1's view reflects the state after the download;
        // this second tap chooses the font.
        laidOut(list).getChildAt(1).findViewById(R.id.use_tv).performClick();
        fonts.onBackPressed();
        // Leaving the font screen returns result code 1003, with the font file's path in the
        // "path" extra, and stores the file name under "font_name".
        assertEquals(1003, shadowOf(fonts).getResultCode());
        assertEquals(font.getPath(), shadowOf(fonts).getResultIntent().getStringExtra("path"));
        assertEquals("kaiti.ttf", PrefUtil.getString(app, "setting", "font_name"));
        reader.pause().stop().destroy();
    }

    @Test
    public void selectedTextBecomesANoteListedInTheCatalog() throws Exception {
        newUser("notes-highlight");
        ActivityController<BookReadActivity> reader = read(openBook(app, 1001, "剑起青云"));
        // pageView is a private field of the activity, so it is read by reflection.
        View pageView = ReflectionHelpers.getField(reader.get(), "pageView");
        long t = SystemClock.uptimeMillis();
        // The finger goes down at (40, 68), and idling the looper for 700 ms holds it long enough
        // to count as a long press that starts a selection.
        pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 68, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The move and the release are stamped at 800 and 850 ms, after the long-press delay; they
        // drag along the same y=68 to x=150, which widens the selection on the page's second line,
        // the line checked below.
        pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, 150, 68, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 850, MotionEvent.ACTION_UP, 150, 68, 0));
        run(300);
        // The latest popup is the selection menu; its notes_line entry turns the selected text
        // into a note.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.notes_line).performClick();
        run(300);

        List<BookNote> notes = NoteManager.getInstance(app).queryNotes("1001", -1);
        assertEquals(1, notes.size());
        // The note's text is trimmed before the contains check, so surrounding whitespace in the
        // saved selection does not fail the match.
        assertTrue(page(reader.get()).getM_lines().get(1).contains(notes.get(0).getContent().trim()));
        reader.get().findViewById(R.id.tv_reading_menu).performClick();
        BookMenuActivity catalog = Robolectric.buildActivity(BookMenuActivity.class,
                shadowOf(reader.get()).getNextStartedActivity()).setup().get();
        // bt_note switches the catalog to its notes tab, which should list exactly the one note
        // just made.
        catalog.findViewById(R.id.bt_note).performClick();
        run(500);
        RecyclerView listed = catalog.findViewById(R.id.recycle_view);
        assertEquals(1, listed.getAdapter().getItemCount());
        reader.pause().stop().destroy();
    }

    @Test
    public void aHighlightOverlappingAnEarlierOneJoinsTheirText() throws Exception {
        NoteStore.getNotes(app, "9001", 1);
        // The two ranges 0–9 and 5–14 overlap on 5–9, so addOrMerge combines them into one note;
        // its text is the first "0123456789" followed by the part of the second past index 9,
        // "ABCDE", giving "0123456789ABCDE".
        for (String[] line : new String[][]{{"0", "9", "0123456789"}, {"5", "14", "56789ABCDE"}}) {
            BookNote note = new BookNote("9001");
            note.setRange(1, 0, Integer.parseInt(line[0]), Integer.parseInt(line[1]), 0, line[2]);
            NoteStore.addOrMerge(app, note);
        }

        List<BookNote> notes = NoteManager.getInstance(app).queryNotes("9001", 1);
        assertEquals(1, notes.size());
        assertEquals("0123456789ABCDE", notes.get(0).getContent());
    }

    @Test
    public void voiceReadsThePageAloudUntilExited() throws Exception {
        newUser("notes-voice");
        ActivityController<BookReadActivity> reader = read(openBook(app, 1002, "灵山异闻录"));
        String firstLine = page(reader.get()).getM_lines().get(0);
        // Opens the toolbar so the voice button can be clicked.
        toolbar(reader.get());
        reader.get().findViewById(R.id.iv_reading_voice).performClick();
        run(300);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test calls the init listener itself with SUCCESS; only after that does the reader
        // start speaking, and the first utterance must be the page's first line.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(firstLine, shadowOf(speech).getLastSpokenText());
        assertTrue(RemarkSelector.getInstance().isVoiceReading());

        // While voice reading is on, a tap at the centre of the page shows voicePopup rather than
        // the normal toolbar.
        ReaderTest.tap(ReflectionHelpers.getField(reader.get(), "pageView"), 160, 235);
        PopupWindow voice = ReflectionHelpers.getField(reader.get(), "voicePopup");
        assertTrue(voice.isShowing());
        voice.getContentView().findViewById(R.id.exit_layout).performClick();
        run(300);
        assertFalse(RemarkSelector.getInstance().isVoiceReading());
        assertTrue(shadowOf(speech).isStopped());
        // After exit the engine is stopped and only one utterance was ever spoken, so nothing more
        // was queued past the first line.
        assertEquals(1, shadowOf(speech).getSpokenTextList().size());
        reader.pause().stop().destroy();
    }

    @Test
    public void reopeningABookGoesOnWhereItWasLeftAndTheHistoryIsSynced() throws Exception {
        String ggid = newUser("notes-history");
        ActivityController<BookReadActivity> reader = read(openBook(app, 1004, "杏花村里好种田"));
        // A tap on the right side at (300, 400) turns forward into chapter 2.
        tapPage(reader.get(), 300, 400);
        reader.pause().stop().destroy();
        // Destroying the reader records the position; run(1000) lets the record reach the server,
        // whose per-user history map is private and read by reflection.
        run(1000);
        assertEquals(2, BookHistoryTask.getRecordByBookId(1004).menu_id);
        Map<Integer, ReadRecord> synced = ReflectionHelpers.getField(server.store().user(ggid), "history");
        assertEquals(2, synced.get(1004).menu_id);

        // The second open passes no chapter, yet it lands on chapter 2 with that chapter's heading
        // as its first line.
        ActivityController<BookReadActivity> again = read(openBook(app, 1004, "杏花村里好种田"));
        assertEquals(2, page(again.get()).currentMenuId);
        assertEquals("第二章 豆腐西施", page(again.get()).getM_lines().get(0));
        again.pause().stop().destroy();
    }

    @Test
    public void readingMinutesAreUploadedEveryTwoMinutes() throws Exception {
        String ggid = newUser("notes-time");
        ActivityController<BookReadActivity> reader = read(openBook(app, 1001, "剑起青云"));
        // two minutes of reading: the reader's periodic timer fires
        TimerTask due = ReflectionHelpers.getField(ReflectionHelpers.getField(reader.get(), "readTimer"), "task");
        // The timer's task runs directly on the test thread, and run(1000) then lets the upload
        // finish; week_time on the server must then equal 2 minutes.
        due.run();
        run(1000);
        assertEquals(2, server.store().userInfo(server.store().user(ggid)).get("week_time"));
        reader.pause().stop().destroy();
    }
}
