/*
 * Drives the book-search screens under Robolectric against a shared BookServer and checks both
 * what the views show and the Intent each tap starts. Before each test, setUp stores a server
 * user's ggid in the app's preferences, so every screen built afterwards talks to the server as
 * that user. Each test builds an activity, calls run after every step that starts work, and only
 * then reads the views. searchFor and type enter text the way a user would. texts flattens a view
 * tree into its visible strings, so list contents can be compared as plain lists.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.support.Screens.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookLabelSearchActivity;
import com.evrotia.bookv4.ui.BookSearchNewActivity;
import com.evrotia.bookv4.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import bookserver.BookServer;
import unnamed.BookInfo;
import unnamed.PrefUtil;
import unnamed.SearchKey;

/** Tag search from the detail page and keyword search: hot words, suggestions, results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Shared by all tests in the class; it is fetched once in startServer before any test runs.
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
        // Must happen before any activity is built, because the screens read the "ggid" preference
        // when they start; the user is the server's account for the device name "search-device".
        PrefUtil.putString(app, "ggid", server.store().deviceUser(null, "search-device").ggid);
    }

    @Test
    public void tagSearchListsTheTaggedBooksAndOpensDetail() throws Exception {
        // The tag reaches the screen only through the "key" extra, and the title bar is expected
        // to repeat it.
        BookLabelSearchActivity search = Robolectric.buildActivity(BookLabelSearchActivity.class,
                new Intent(app, BookLabelSearchActivity.class).putExtra("key", "种田")).setup().get();
        run(800);

        assertEquals("种田", ((TextView) search.findViewById(R.id.title_bar_title)).getText().toString());
        ListView list = search.findViewById(R.id.lv_search_list);
        // In the server's data exactly one book carries this tag, so the list must hold that
        // single name.
        assertEquals(List.of("杏花村里好种田"), texts(list, R.id.tv_search_item_book_name));
        // Clicking child 0 works only because setup and run have already laid out the list rows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the whole BookInfo as a serializable extra, and 1004 is the
        // tagged book.
        assertEquals(1004, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);
    }

    @Test
    public void keywordSearchShowsHotWordsSuggestionsAndResults() throws Exception {
        BookSearchNewActivity search = Robolectric.buildActivity(BookSearchNewActivity.class).setup().get();
        run(1000);
        // Id 0 makes texts collect every TextView under the keyword layout, so the five hot words
        // come back in layout order.
        List<String> hot = texts(search.findViewById(R.id.lo_keywords), 0);
        assertEquals(5, hot.size());
        assertEquals("杏花村里好种田", hot.get(0));

        // Typing alone, with no press of the search button, must bring up the quick-suggestion
        // list.
        EditText input = type(search, "青");
        ListView suggestions = search.findViewById(R.id.lv_quick_search);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals("剑起青云", ((SearchKey) suggestions.getAdapter().getItem(0)).keyStr);
        // The row is built from the adapter instead of read from the list's children, so the click
        // does not wait for the suggestion list to be laid out.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        run(800);

        // Picking a suggestion copies its keyStr into the input box and also starts the search,
        // which the result list below confirms.
        assertEquals("剑起青云", input.getText().toString());
        ListView results = search.findViewById(R.id.lv_search_list);
        assertEquals(List.of("剑起青云"), texts(results, R.id.tv_search_item_book_name));
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);
    }

    @Test
    public void storeHeaderSearchesTheWordItShows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(1500);
        // The store fragment sits in the fgm_bookshelf container, and its header text is the word
        // the search is expected to use.
        View store = main.getSupportFragmentManager().findFragmentById(R.id.fgm_bookshelf).getView();
        String word = ((TextView) store.findViewById(R.id.search_txt)).getText().toString();
        store.findViewById(R.id.search_layout).performClick();
        // The search screen is built from the Intent that MainActivity started, so any extras the
        // header added reach it unchanged.
        BookSearchNewActivity search = Robolectric.buildActivity(BookSearchNewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        run(800);

        assertEquals(word, ((EditText) search.findViewById(R.id.ed_book_search)).getText().toString());
        // Searching for the header word must return exactly one book whose name is that word.
        assertEquals(List.of(word), texts(search.findViewById(R.id.lv_search_list), R.id.tv_search_item_book_name));
    }

    @Test
    public void aNewSearchAfterScrollingStartsFromTheFirstPage() throws Exception {
        BookSearchNewActivity search = searchFor("青");
        ListView results = search.findViewById(R.id.lv_search_list);
        List<String> firstPage = texts(results, R.id.tv_search_item_book_name);
        assertEquals(3, firstPage.size());
        // Reports the list as idle and then at its end: first visible item 0 plus 2 visible items
        // equals the total of 2.
        search.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        search.onScroll(results, 0, 2, 2);
        run(800);

        // A second press with the same text must start over, so the list equals the first page
        // instead of growing with further pages.
        search.findViewById(R.id.ibt_book_search).performClick();
        run(800);
        assertEquals(firstPage, texts(results, R.id.tv_search_item_book_name));
    }

    @Test
    public void searchWithoutMatchesSaysNothingWasFound() throws Exception {
        BookSearchNewActivity search = searchFor("没有这本书");

        ListView results = search.findViewById(R.id.lv_search_list);
        // When nothing matches, the result area still shows: no book-name rows, and a footer whose
        // tips text is the book_search_none string.
        assertEquals(View.VISIBLE, search.findViewById(R.id.lo_search_result).getVisibility());
        assertTrue(texts(results, R.id.tv_search_item_book_name).isEmpty());
        assertEquals(app.getString(R.string.book_search_none), texts(results, R.id.tv_foot_tips).get(0));
    }

    /** Types the word in a new search screen and presses its search button. */
    private static BookSearchNewActivity searchFor(String word) throws Exception {
        // Unlike the keyword test, nothing runs between setup and typing, because the hot words
        // are not checked here.
        BookSearchNewActivity search = Robolectric.buildActivity(BookSearchNewActivity.class).setup().get();
        type(search, word);
        search.findViewById(R.id.ibt_book_search).performClick();
        run(800);
        return search;
    }

    private static EditText type(BookSearchNewActivity search, String text) throws Exception {
        // Returns the input box so callers can check what it shows after a suggestion replaces the
        // text.
        EditText input = search.findViewById(R.id.ed_book_search);
        input.requestFocus();
        // Robolectric's activity does not follow the window's focus
        shadowOf(search).setCurrentFocus(input);
        input.setText(text);
        // Lets the text-change handling that drives quick suggestions finish before the caller
        // looks at the list.
        run(200);
        return input;
    }

    /** The texts of the views with this id (0: every TextView) under a container, in order. */
    private static List<String> texts(View v, int id) {
        List<String> found = new ArrayList<>();
        // A view counts when it is a TextView and either id is 0 or its id matches; EditText is a
        // TextView, so with id 0 an input box is collected too.
        if (v instanceof TextView && (id == 0 || v.getId() == id)) {
            found.add(((TextView) v).getText().toString());
        }
        // The parent's own text comes first, then each child's subtree in index order, so the
        // result follows the screen's top-to-bottom order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) v).getChildAt(i), id));
            }
        }
        return found;
    }
}
