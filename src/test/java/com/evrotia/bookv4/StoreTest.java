/*
 * Drives the store screens of the book app under Robolectric against the shared BookServer from
 * TestServer.get(): the boutique tab, categories and their status filter, the boy channel, the
 * rank pages and the discover tab. Every test starts with a fresh account from newUser and, after
 * it, clears the static session id in AppConfig. Most tests click through the real screens, take
 * the Intent each click starts from the shadow activity and build that activity with open.
 * Assertions compare what the views show with the server's store, which holds the book, money and
 * praise records. The helpers open, fragment and ancestor are package-visible because
 * StoreZonesTest imports them too.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.support.Accounts.newUser;
import static com.evrotia.bookv4.support.Screens.run;
import static com.evrotia.bookv4.support.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.BookBGActivity;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookListActivity;
import com.evrotia.bookv4.ui.ClassifySortActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.RankActivity;
import com.evrotia.bookv4.ui.TopicActivity;
import com.evrotia.bookv4.widget.FragmentBoutique;
import com.evrotia.bookv4.widget.FragmentNewFound;
import com.evrotia.bookv4.widget.FragmentOriginalFiction;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bookserver.BookServer;
import unnamed.AppConfig;
import unnamed.BookInfo;

/** Book city, categories, channels, ranks, discover tab; StoreZonesTest holds the zones and member pages. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Set once for the whole class; the store behind it is read directly to check what the screens
     * show.
     */
    private static BookServer server;
    private Application app;
    /**
     * The account id of this test's user, compared with server-side records such as the praisers
     * of a ring.
     */
    private String ggid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix gives every test a different account name, so one test's coins,
        // praises or shelf never carry over into another.
        ggid = newUser("store-" + System.nanoTime());
    }

    @After
    public void logOut() {
        AppConfig.getInstance().sessionId = null; // static: later tests start without this user
    }

    @Test
    public void boutiqueTabShowsSectionsLoadsNextPageAndOpensBookDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(300);
        main.findViewById(R.id.bt_index_guess).performClick();
        run(1500);
        // fragment searches the child fragments of MainActivity's fragments, where the boutique
        // page sits.
        RecyclerView list = fragment(main, FragmentBoutique.class).getView().findViewById(R.id.recycle_view);
        // The first page of the boutique list holds six sections; the next page, checked below,
        // adds six more.
        assertEquals(6, list.getAdapter().getItemCount());
        RecyclerView.Adapter adapter = list.getAdapter();
        // Position 3 is the notices section; building and binding a holder by hand checks its view
        // flipper without scrolling to it.
        RecyclerView.ViewHolder notices = adapter.createViewHolder(list, adapter.getItemViewType(3));
        adapter.bindViewHolder(notices, 3);
        adapter.bindViewHolder(notices, 3); // again, as a refresh or the next page rebinds it
        // After two binds the flipper still holds two notices, so rebinding must replace its
        // children rather than add to them.
        assertEquals(2, ((ViewGroup) notices.itemView.findViewById(R.id.vf_user_advice)).getChildCount());

        // Position 5 is the last of the first six sections, and reaching it loads the next page: 6
        // becomes 12.
        list.scrollToPosition(5);
        run(1500);
        assertEquals(12, list.getAdapter().getItemCount());

        // The book sits in an early section, so the list goes back to the top before withText
        // searches it.
        list.scrollToPosition(0);
        run(300);
        View limited = withText(list, "那年夏天的风");
        // ancestor climbs from the title's text view to the clickable section item with that id.
        ancestor(limited, R.id.iv_index_lay1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the whole BookInfo as a serializable extra under "bookInfo", and
        // 1005 is that book's id.
        assertEquals(1005, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);
    }

    @Test
    public void categoryOpensItsBooks() throws Exception {
        Activity books = openCategory("武侠仙侠");
        assertEquals("武侠仙侠", ((TextView) books.findViewById(R.id.title_bar_title)).getText().toString());
        // Clicking a row in the category list starts the detail screen for the book, whose id is
        // 1001.
        ancestor(withText(books.findViewById(R.id.recycle_view), "剑起青云"), R.id.lo_layout).performClick();
        assertEquals(1001, ((BookInfo) shadowOf(books).getNextStartedActivity().getSerializableExtra("bookInfo")).BookId);
    }

    @Test
    public void categoryFilterByStatusEmptiesAndRefillsTheList() throws Exception {
        Activity books = openCategory("武侠仙侠");
        // The book is listed before filtering, so the empty view that follows comes from the
        // filter alone.
        assertNotNull(withText(books.findViewById(R.id.recycle_view), "剑起青云"));

        filter(books, 2); // 已完结: the serial 剑起青云 is not
        assertEquals(View.VISIBLE, books.findViewById(R.id.empty_view).getVisibility());
        filter(books, 1); // 连载中
        assertEquals(View.GONE, books.findViewById(R.id.empty_view).getVisibility());
        assertNotNull(withText(books.findViewById(R.id.recycle_view), "剑起青云"));
    }

    @Test
    public void boyChannelShowsBoyBooks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(300);
        main.findViewById(R.id.bt_index_guess).performClick();
        run(1500);
        // icon_layout1 on the boutique page opens a channel screen, checked below as
        // BookBGActivity.
        fragment(main, FragmentBoutique.class).getView().findViewById(R.id.icon_layout1).performClick();
        Intent channel = shadowOf(main).getNextStartedActivity();
        assertEquals(BookBGActivity.class.getName(), channel.getComponent().getClassName());

        Activity boy = open(channel);
        assertEquals("男生", ((TextView) boy.findViewById(R.id.title_bar_title)).getText().toString());
        View sections = boy.findViewById(R.id.book_bg_content);
        assertNotNull(withText(sections, "男生热门"));
        assertNotNull(withText(sections, "剑起青云"));
        // A book that exists in the store data but must not appear among this channel's sections.
        assertNull(withText(sections, "杏花村里好种田"));
    }

    @Test
    public void rankListOpensARankingOfBooks() throws Exception {
        // TopicActivity with type 3 shows the list of rank names.
        Activity ranks = open(new Intent(app, TopicActivity.class).putExtra("type", 3));
        android.widget.ListView names = ranks.findViewById(R.id.store_rank_list);
        View bestSellers = withText(names, "畅销榜");
        // ListView item clicks need the row position, found from the row view itself.
        names.performItemClick(bestSellers, names.getPositionForView(bestSellers), 0);
        Intent rank = shadowOf(ranks).getNextStartedActivity();
        assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
        // The best sellers ranking is passed to RankActivity as rank_sort 1.
        assertEquals(1, rank.getIntExtra("rank_sort", -1));

        FragmentActivity bestSelling = (FragmentActivity) open(rank);
        // Each period tab's first row must be the book that bestSeller computes for that period
        // from the store.
        assertEquals(bestSeller("week").BookName, firstOnTab(bestSelling, "week"));
        assertEquals(bestSeller("all").BookName, firstOnTab(bestSelling, "all"));
        // The week and total winners differ, so matching both tabs proves each tab uses its own
        // period.
        assertNotEquals(bestSeller("week").BookId, bestSeller("all").BookId);

        Activity hotList = open(new Intent(app, BookListActivity.class).putExtra("type", 2));
        RecyclerView hot = hotList.findViewById(R.id.recycle_view);
        // BookListActivity with type 2 also ranks by total order money, so its first row is the
        // all-time best seller.
        assertEquals(bestSeller("all").BookName, ((TextView) hot.getChildAt(0).findViewById(R.id.tv_rank_item_book_name)).getText().toString());
    }

    @Test
    public void discoverTabPraisesATopicRing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(300);
        main.findViewById(R.id.bt_index_topic).performClick(); // the tab button is hidden (GONE) in the app
        run(1500);
        View found = fragment(main, FragmentNewFound.class).getView();
        View ring = ancestor(withText(found, "修真小说里最燃的一场战斗"), R.id.layout_item);
        TextView praises = ring.findViewById(R.id.tv_item_zan);
        // The count before the click is read from the screen, so the test holds whatever praises
        // the ring already has.
        int before = Integer.parseInt(praises.getText().toString());

        ring.findViewById(R.id.lo_item_zan).performClick();
        run(800);
        assertEquals(String.valueOf(before + 1), praises.getText().toString());
        // The server keeps who praised ring 1, so the new user's ggid must be among them.
        assertTrue(server.store().praisers(1, "1").contains(ggid));
    }

    // ---- helpers ----

    private void filter(Activity books, int status) throws Exception {
        books.findViewById(R.id.classify_filter_bt).performClick();
        run(200);
        // The popup is not part of the activity's views, so it is found through the application's
        // shadow.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        GridView statuses = popup.getContentView().findViewById(R.id.status_gv);
        statuses.getChildAt(status).findViewById(R.id.lable_bg_lo).performClick();
        popup.getContentView().findViewById(R.id.filter_bt).performClick();
        run(800);
    }

    /** The classify tab, then a category: its book list as the tab opens it. */
    private Activity openCategory(String name) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(300);
        main.findViewById(R.id.iv_store_search).performClick();
        run(1500);
        View classify = fragment(main, FragmentOriginalFiction.class).getView();
        ancestor(withText(classify, name), R.id.lable_bg_lo).performClick();
        Intent sort = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassifySortActivity.class.getName(), sort.getComponent().getClassName());
        return open(sort);
    }

    /** The book with the most order money in a period of the data ("all": the totals). */
    private static bookserver.Book bestSeller(String period) {
        bookserver.Book best = null;
        for (bookserver.Book b : server.store().allBooks()) {
            if (best == null || money(b, period) > money(best, period)) {
                best = b;
            }
        }
        return best;
    }

    /**
     * "all" reads the stored total, a string parsed to int; any other period is looked up in the
     * book's periods map, and a period the map lacks throws.
     */
    private static int money(bookserver.Book book, String period) {
        return "all".equals(period) ? Integer.parseInt(book.allordermoney) : book.periods.get(period).get("money");
    }

    /**
     * Finds the rank tab whose "rank_time" argument matches and reads the book name in its list's
     * first row.
     */
    private static String firstOnTab(FragmentActivity ranks, String time) {
        for (Fragment tab : ranks.getSupportFragmentManager().getFragments()) {
            if (time.equals(tab.getArguments().getString("rank_time"))) {
                RecyclerView list = tab.getView().findViewById(R.id.recycle_view);
                return ((TextView) list.getChildAt(0).findViewById(R.id.tv_rank_item_book_name)).getText().toString();
            }
        }
        // Reached only when no tab has that period, so the test fails with the period named.
        throw new AssertionError("no " + time + " tab");
    }

    /**
     * Builds whatever activity the intent names, with the intent itself, so the screen receives
     * the extras the app put in it; the run call then waits for it to load.
     */
    static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        run(1000);
        return activity;
    }

    /**
     * Only the child fragments of each top-level fragment are checked, not the top-level ones;
     * returns null when none matches.
     */
    static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * The view itself counts when it has the id; if no ancestor has it, the climb ends in an
     * exception instead of a return.
     */
    static View ancestor(View view, int id) {
        while (view.getId() != id) {
            view = (View) view.getParent();
        }
        return view;
    }
}
