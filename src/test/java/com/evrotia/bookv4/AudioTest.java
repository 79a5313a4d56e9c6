/*
 * Robolectric tests that drive the app's audio screens against a shared test book server and check
 * the screens, the play service and the files on disk. setUp puts each test on Wi-Fi and makes
 * every media source last 1500 ms. It also clears the download DAO singleton and the music folder,
 * and creates one PlayService whose binder answers the app's bindService calls. A test clicks a
 * view, calls deliverServiceCommands so that recorded startService intents reach the services, and
 * calls run before it asserts. Without the deliver step nothing that a click asks of PlayService
 * or DownloadService happens.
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
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.service.DownloadService;
import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.ListenAreaActivity;
import com.evrotia.bookv4.ui.ListenDetailActivity;
import com.evrotia.bookv4.ui.ListenDownloadTipActivity;
import com.evrotia.bookv4.ui.ListenEverActivity;
import com.evrotia.bookv4.ui.ListenListActivity;
import com.evrotia.bookv4.widget.FragmentListenList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import bookserver.BookServer;
import unnamed.AppPaths;
import unnamed.BookInfo;
import unnamed.DownloadDao;
import unnamed.PrefUtil;

/** Audio books: listen area, detail and episodes, player and playlist, recently listened, mobile data tip, downloads. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * Fetched once for the class; its store() supplies the expected book names, topics and counts,
     * so the assertions follow the server's data rather than copies of it.
     */
    private static BookServer server;
    private Application app;
    /**
     * Recreated in every setUp; deliverServiceCommands sends all PlayService intents through this
     * same controller, so the state a test asserts on is the state the screens bound to.
     */
    private ServiceController<PlayService> player;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts on Wi-Fi; the mobile data tests switch with network(TYPE_MOBILE,
        // "MOBILE") before they open a screen.
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        // MediaInfo(1500, 0) is a duration of 1500 ms with no preparation delay. That is why the
        // playlist test expects the next episode after pausing at 500 ms or more and then running
        // for 1500.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // a device keeps one Application: drop what the app's singletons keep of the previous test's one
        ReflectionHelpers.setStaticField(DownloadDao.class, "instance", null);
        // Downloaded episodes from an earlier test would make the download tests see files that
        // already exist; listFiles returns null when the folder is missing, which the loop
        // condition allows for.
        File[] music = new File(AppPaths.basePath, "music").listFiles();
        for (int i = 0; music != null && i < music.length; i++) {
            music[i].delete();
        }
        player = Robolectric.buildService(PlayService.class).create();
        // Any bindService call for PlayService now gets this instance's binder, so the activities
        // and the test's player share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                player.get().onBind(null));
    }

    @Test
    public void listenAreaListsLongBooksAndEditorPicksAndOpensTheDetail() throws Exception {
        // setup() takes the activity through create, start and resume; the sections fill after
        // run.
        ListenAreaActivity area = Robolectric.buildActivity(ListenAreaActivity.class).setup().get();
        run(1500);

        LinearLayout sections = area.findViewById(R.id.label_content);
        // Child 0 of the section layout is the long books list and child 3 is the editor picks;
        // each holds a lv_book_sort list.
        ListView longBooks = sections.getChildAt(0).findViewById(R.id.lv_book_sort);
        ListView editorPicks = sections.getChildAt(3).findViewById(R.id.lv_book_sort);
        assertEquals(2, longBooks.getAdapter().getCount());
        assertEquals(2, editorPicks.getAdapter().getCount());
        assertEquals(server.store().book(1002).BookName, ((BookInfo) longBooks.getAdapter().getItem(1)).BookName);

        // Row 1 is the row whose item was just checked to be book 1002, so the started detail must
        // carry id 1002.
        shadowOf(longBooks).performItemClick(1);
        Intent detail = shadowOf(area).getNextStartedActivity();
        assertEquals(ListenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);
        // The "before" view opens the recently listened screen.
        area.findViewById(R.id.before).performClick();
        assertEquals(ListenEverActivity.class.getName(),
                shadowOf(area).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailListsEpisodesAndTappingOnePlaysIt() throws Exception {
        // A device user's ggid is stored so that the task flag set on playback is keyed by it, as
        // in ggid + "_25".
        String ggid = server.store().deviceUser(null, "audio-detail").ggid;
        PrefUtil.putString(app, "ggid", ggid);
        ListenDetailActivity detail = openDetail(1002, 4);

        ListView episodes = detail.findViewById(R.id.lv_listen_menu);
        assertEquals(4, episodes.getAdapter().getCount());
        assertEquals("共4集", text(detail, R.id.tv_listen_count));
        // Row positions start at 0, so row 1 is episode 2.
        shadowOf(episodes).performItemClick(1);
        // The tap only records a startService intent; playback begins after it is handed to
        // PlayService.
        deliverServiceCommands();
        run(500);

        assertEquals("灵山异闻录 第2集 雾中古寺", text(detail, R.id.mini_song_name));
        assertTrue(player.get().getCurrentMusic().isPlay());
        assertTrue(PrefUtil.getBoolean(app, "task", ggid + "_25"));
        detail.findViewById(R.id.tv_detail).performClick();
        run(800);
        // The detail shows at most three topics: with 5 topics on the server it expects 3 rows,
        // with 2 it expects 2.
        assertEquals(Math.min(3, server.store().topics(1002).size()),
                ((LinearLayout) detail.findViewById(R.id.discuss_content)).getChildCount());
    }

    @Test
    public void playlistPagesEpisodesSwitchesThemAndPauseKeepsThePosition() throws Exception {
        // 105 episodes make two playlist pages.
        ListenDetailActivity detail = openDetail(1001, 105);
        shadowOf((ListView) detail.findViewById(R.id.lv_listen_menu)).performItemClick(2);
        deliverServiceCommands();
        run(300);

        detail.findViewById(R.id.mini_next).performClick();
        // The mini player's next button opens the playlist for a result; the test builds that
        // playlist from the recorded intent.
        IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        ListenListActivity list = Robolectric.buildActivity(ListenListActivity.class, open.intent).setup().get();
        run(300);
        assertEquals("1 / 2", text(list, R.id.tv_menu));
        list.findViewById(R.id.tv_next).performClick();
        run(300);
        assertEquals("2 / 2", text(list, R.id.tv_menu));
        // Fragment index 1 is the second page and is only present after tv_next has been clicked.
        FragmentListenList page2 = (FragmentListenList) list.getSupportFragmentManager().getFragments().get(1);
        // The expected 第104集 at row 3 means the second page begins at episode 101.
        shadowOf((ListView) page2.getView().findViewById(R.id.lv_List)).performItemClick(3);
        deliverServiceCommands();
        run(500);
        assertEquals("剑起青云 第104集", text(detail, R.id.mini_song_name));
        // reward_above closes the playlist with RESULT_OK.
        list.findViewById(R.id.reward_above).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        detail.findViewById(R.id.mini_play).performClick();
        deliverServiceCommands();
        // The first mini_play click pauses playback; the position saved for key (1001, 103) must
        // cover at least the 500 ms run before it.
        assertFalse(player.get().getCurrentMusic().isPlay());
        assertTrue(DownloadDao.getInstance(app).getSavedPosition(1001, 103) >= 500);
        // A second click resumes. With 1500 ms per episode and at least 500 already played,
        // run(1500) passes the end, and playback moves on to episode 105.
        detail.findViewById(R.id.mini_play).performClick();
        deliverServiceCommands();
        run(1500);
        assertEquals("剑起青云 第105集", text(detail, R.id.mini_song_name));
    }

    @Test
    public void recentlyListenedShowsTheLastEpisodeAndResumesItWhereItStopped() throws Exception {
        // Row 2 is episode 3; after 1100 ms of play, the pause saves the position under key (1004,
        // 2).
        ListenDetailActivity detail = openDetail(1004, 6);
        shadowOf((ListView) detail.findViewById(R.id.lv_listen_menu)).performItemClick(2);
        deliverServiceCommands();
        run(1100);
        detail.findViewById(R.id.mini_play).performClick();
        deliverServiceCommands();
        // Read before the recent list opens, so that resuming can be checked against it.
        int saved = DownloadDao.getInstance(app).getSavedPosition(1004, 2);

        ListenEverActivity ever = Robolectric.buildActivity(ListenEverActivity.class).setup().get();
        ListView books = ever.findViewById(R.id.lv_voice);
        assertEquals(1, books.getAdapter().getCount());
        View row = books.getChildAt(0);
        assertEquals("杏花村里好种田 第3集 第一茬杏花", ((TextView) row.findViewById(R.id.tv_music_name)).getText());
        // 1100 ms of listening is shown as 00:01, in whole seconds.
        assertEquals("听到 00:01", ((TextView) row.findViewById(R.id.tv_music_position)).getText());
        row.findViewById(R.id.bt_music_play).performClick();
        deliverServiceCommands();
        run(100);
        assertTrue(player.get().getCurrentMusic().isPlay());
        // Playback resumes at or after the saved position rather than from the start.
        assertTrue(player.get().getCurrentMusic().getCurrentPosition() >= saved);
    }

    @Test
    public void mobileDataTipConfirmsListeningAndRemembersAlways() throws Exception {
        // type 0 asks about listening; the position extra must come back unchanged in the result.
        Intent open = new Intent(app, ListenDownloadTipActivity.class).putExtra("type", 0).putExtra("position", 3);
        ListenDownloadTipActivity tip = Robolectric.buildActivity(ListenDownloadTipActivity.class, open).setup().get();
        assertEquals(app.getString(R.string.listen_tip), text(tip, R.id.text));

        // Ticking the box before OK sets both "check" preferences, so the question is not asked
        // again.
        tip.findViewById(R.id.check_box).performClick();
        tip.findViewById(R.id.button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tip).getResultCode());
        assertEquals(3, shadowOf(tip).getResultIntent().getIntExtra("position", 0));
        assertTrue(PrefUtil.getBoolean(app, "check", "listen_flag"));
        assertTrue(PrefUtil.getBoolean(app, "check", "listen_check"));
        assertTrue(tip.isFinishing());
    }

    @Test
    public void listeningOnMobileDataAsksFirstAndPlaysOnceAllowed() throws Exception {
        // On mobile data the detail must ask before playing.
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        ListenDetailActivity detail = openDetail(1002, 4);
        shadowOf((ListView) detail.findViewById(R.id.lv_listen_menu)).performItemClick(1);
        deliverServiceCommands();
        run(300);
        // Nothing plays until the tip is confirmed.
        assertNull(player.get().getCurrentMusic());

        IntentForResult ask = shadowOf(detail).getNextStartedActivityForResult();
        // The tip is opened for listening (type 0), not for downloading.
        assertEquals(0, ask.intent.getIntExtra("type", -1));
        confirm(detail, ask);
        run(300);
        assertEquals("灵山异闻录 第2集 雾中古寺", player.get().getCurrentMusic().getMp3Name());
        assertTrue(player.get().getCurrentMusic().isPlay());
    }

    @Test
    public void downloadingAnEpisodeSavesItsFileAndMarksItDownloaded() throws Exception {
        ListenDetailActivity detail = openDetail(1005, 3);
        // Row 0 is episode 1; the download button lives inside the row, so the same view is
        // checked afterwards.
        View row = ((ListView) detail.findViewById(R.id.lv_listen_menu)).getChildAt(0);
        row.findViewById(R.id.tv_menu_download).performClick();
        deliverServiceCommands();
        run(1000);

        assertEquals("已下载", ((TextView) row.findViewById(R.id.tv_menu_download)).getText());
        File file = new File(AppPaths.basePath + "music/那年夏天的风 第1集 蝉鸣的午后.mp3");
        // Integer arithmetic: 2 * 44100 = 88200, / 1152 truncates to 76, * 417 = 31692 bytes.
        // Changing the order of operations changes the expected value.
        assertEquals(2 * 44100 / 1152 * 417, file.length());
        assertEquals(6, DownloadDao.getInstance(app).getMusics(1005).get(0).status);
    }

    @Test
    public void downloadingOnMobileDataWaitsForConfirmation() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        ListenDetailActivity detail = openDetail(1005, 3);
        View row = ((ListView) detail.findViewById(R.id.lv_listen_menu)).getChildAt(1);
        row.findViewById(R.id.tv_menu_download).performClick();
        deliverServiceCommands();
        run(300);
        // On mobile data the download waits in the queue and no file is written until the user
        // confirms.
        assertEquals("等待下载", ((TextView) row.findViewById(R.id.tv_menu_progress)).getText());
        File file = new File(AppPaths.basePath + "music/那年夏天的风 第2集 操场边的风.mp3");
        assertFalse(file.exists());

        // Confirming delivers the tip's answer to the detail, which starts the waiting download.
        confirm(detail, shadowOf(detail).getNextStartedActivityForResult());
        run(1000);
        assertTrue(file.exists());
        assertEquals("已下载", ((TextView) row.findViewById(R.id.tv_menu_download)).getText());
    }

    /**
     * The book carries only its id, its name from the server and an episode count; the count
     * decides how many episodes the detail lists, as in 4 giving "共4集".
     */
    private ListenDetailActivity openDetail(int bookId, int audioCount) throws InterruptedException {
        BookInfo book = new BookInfo();
        book.BookId = bookId;
        book.BookName = server.store().book(bookId).BookName;
        book.AudioCount = audioCount;
        Intent open = new Intent(app, ListenDetailActivity.class).putExtra("bookInfo", book);
        ListenDetailActivity detail = Robolectric.buildActivity(ListenDetailActivity.class, open).setup().get();
        // The detail loads its episode list during run; services it started during setup are then
        // delivered before the test clicks.
        run(1000);
        deliverServiceCommands();
        return detail;
    }

    /** The user taps OK on the mobile data tip the detail page opened; its answer goes back to the page. */
    private void confirm(ListenDetailActivity detail, IntentForResult ask) {
        // The tip is built from the very intent the detail asked with, so its extras (type,
        // position) reach it.
        ListenDownloadTipActivity tip = Robolectric.buildActivity(ListenDownloadTipActivity.class, ask.intent).setup().get();
        tip.findViewById(R.id.button_ok).performClick();
        // The result is matched to the request by that same intent; the detail then starts the
        // playback or download it held back.
        shadowOf(detail).receiveResult(ask.intent, shadowOf(tip).getResultCode(), shadowOf(tip).getResultIntent());
        deliverServiceCommands();
    }

    /** Robolectric only records startService: hand the commands to the services as the system would. */
    private void deliverServiceCommands() {
        // Drains the queue until it is empty, so commands started while earlier ones were handled
        // are delivered in the same call.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(PlayService.class.getName())) {
                // PlayService commands go to the one bound instance, so playback state carries
                // across calls.
                player.withIntent(i).startCommand(0, 1);
            } else if (i.getComponent().getClassName().equals(DownloadService.class.getName())) {
                // Each download command gets a newly created DownloadService; intents for any
                // other service are drained and dropped.
                Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** The active network as the device reports it (Robolectric's default one has no type name). */
    private void network(int type, String typeName) {
        // Arguments are detailed state, network type, subtype, availability and state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        // The app sees this as the active network from the ConnectivityManager it looks up.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }
}
