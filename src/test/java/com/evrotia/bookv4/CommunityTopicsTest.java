/*
 * Robolectric tests of the community topic screens against the shared test book server: topic
 * rings with their books, posts and praises, the weekly topic and its past issues, joined topics,
 * and the FragmentTopicsRing list. Each test signs in with CommunityTest.login under its own tag,
 * opens a screen with CommunityTest.open, and waits with until for server data to reach the views.
 * It then clicks, types and runs the looper, and checks both the views and the server store. Child
 * screens are built from the intent the parent started, and where the parent needs the outcome,
 * the child's result is handed back with receiveResult.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.CommunityTest.login;
import static com.evrotia.bookv4.CommunityTest.open;
import static com.evrotia.bookv4.support.Screens.run;
import static com.evrotia.bookv4.support.Views.position;
import static com.evrotia.bookv4.support.Views.shows;
import static com.evrotia.bookv4.support.Views.text;
import static com.evrotia.bookv4.support.Views.type;
import static com.evrotia.bookv4.support.Views.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.CommentActivity;
import com.evrotia.bookv4.ui.CommentReplyActivity;
import com.evrotia.bookv4.ui.TopicActivity;
import com.evrotia.bookv4.ui.TopicDetailActivity;
import com.evrotia.bookv4.ui.TopicHistoryActivity;
import com.evrotia.bookv4.ui.TopicRingActivity;
import com.evrotia.bookv4.widget.FragmentTopicsRing;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.List;

import bookserver.BookServer;
import bookserver.InboxMessage;
import bookserver.Topic;
import unnamed.AppConstants;
import unnamed.BookInfo;
import unnamed.BookItem3;
import unnamed.BookrackDb;
import unnamed.TopicInfo;

/** Community topics: topic rings, the editors' weekly topics and their history, my topic ring. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTopicsTest {
    /**
     * Set once in startServer and used by every test to read and seed the store.
     */
    private static BookServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, so all tests share the one server that TestServer.get returns.
        server = TestServer.get();
    }

    @Before
    public void setUp() {
        // Robolectric's application for the current test, used for strings and the shelf check.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void topicRingShowsItsBooksAndPostsAndTakesANewPost() throws Exception {
        login("community-ring");
        // The post count is read before posting, so the final check adds one to whatever the ring
        // already had.
        int posts = server.store().ringReviewCount("2");
        TopicRingActivity ring = open(TopicRingActivity.class, new Intent().putExtra("topicId", 2));
        LinearLayout list = ring.findViewById(R.id.my_listview);
        // Waits up to 3000 ms for the ring's posts to arrive from the server and become rows.
        until(() -> list.getChildCount() > 0, 3000);
        assertEquals("如果穿越回古代，你想过怎样的日子", text(ring, R.id.title));
        assertTrue(shows(ring.findViewById(R.id.book_layout), server.store().book(1004).BookName));
        assertTrue(shows(list.getChildAt(0), "想开一间豆腐坊"));
        // The first post's floor label is 沙发儿.
        assertEquals("沙发儿", text(list.getChildAt(0), R.id.tv_floor));

        ring.findViewById(R.id.bt_send).performClick();
        // The send button starts the post editor for a result, and IntentForResult carries the
        // intent used to build it and to hand its result back.
        IntentForResult write = shadowOf(ring).getNextStartedActivityForResult();
        CommentReplyActivity post = Robolectric.buildActivity(CommentReplyActivity.class, write.intent).setup().get();
        type(post, R.id.ed_topic, "想在村口开一家小茶馆");
        post.findViewById(R.id.bt_send).performClick();
        run(1000);
        // Handing back the editor's result code and intent is what makes the ring show the new
        // post and the comment_succed toast.
        shadowOf(ring).receiveResult(write.intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());

        assertEquals(app.getString(R.string.comment_succed), ShadowToast.getTextOfLatestToast());
        // The new post shows in the child just before the last one, and the store now counts one
        // more review for ring 2.
        assertTrue(shows(list.getChildAt(list.getChildCount() - 2), "想在村口开一家小茶馆"));
        assertEquals(posts + 1, server.store().ringReviewCount("2"));
    }

    @Test
    public void praisingARingAgainTakesThePraiseBack() throws Exception {
        login("community-ring-praise");
        TopicRingActivity ring = open(TopicRingActivity.class, new Intent().putExtra("topicId", 1));
        // Waits for the title, so the praise count and avatars below are read after the ring has
        // loaded.
        until(() -> !text(ring, R.id.title).isEmpty(), 3000);
        String praises = text(ring, R.id.list_zan);
        ViewGroup avatars = ring.findViewById(R.id.icon_layout);
        int shown = avatars.getChildCount();

        // The first praise adds one to the count and one avatar. For example, 12 becomes 13.
        ring.findViewById(R.id.list_zan).performClick();
        run(800);
        assertEquals(String.valueOf(Integer.parseInt(praises) + 1), text(ring, R.id.list_zan));
        assertEquals(shown + 1, avatars.getChildCount());

        // Praising again takes the praise back, so the count returns to the value read before, for
        // example 12, and the avatar row returns to its earlier size.
        ring.findViewById(R.id.list_zan).performClick();
        run(800);
        assertEquals(praises, text(ring, R.id.list_zan));
        assertEquals(shown, avatars.getChildCount());
    }

    @Test
    public void weeklyTopicTakesACommentAndIsThenListedAsJoined() throws Exception {
        login("community-week");
        TopicActivity home = open(TopicActivity.class, new Intent().putExtra("type", 0));
        // textView1 becoming visible is taken as the sign that the topic home has loaded.
        until(() -> home.findViewById(R.id.textView1).getVisibility() == View.VISIBLE, 3000);
        assertEquals("第3期", text(home, R.id.new_topic_title));

        // rl_public_bt opens the current weekly topic's detail, which is built from the started
        // intent.
        home.findViewById(R.id.rl_public_bt).performClick();
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        LinearLayout posts = detail.findViewById(R.id.my_listview);
        until(() -> posts.getChildCount() > 0, 3000);
        type(detail, R.id.ed_topic, "借来的笔记让我想起了高中同桌");
        detail.findViewById(R.id.bt_send).performClick();
        run(1000);
        assertEquals(app.getString(R.string.topic_send_success), ShadowToast.getTextOfLatestToast());
        // The new comment is shown at the top of the posts, as child 0.
        assertTrue(shows(posts.getChildAt(0), "借来的笔记让我想起了高中同桌"));

        // A fresh topic home loads the joined list again, and it now shows the weekly topic whose
        // book is 1005.
        TopicActivity again = open(TopicActivity.class, new Intent().putExtra("type", 0));
        ListView joined = again.findViewById(R.id.lv_my_join_topics);
        until(() -> joined.getAdapter().getCount() > 0, 3000);
        assertEquals(View.VISIBLE, joined.getVisibility());
        assertTrue(shows(joined.getAdapter().getView(0, null, joined), server.store().book(1005).BookName));
    }

    @Test
    public void aJoinedTopicsCoverOpensItsOwnBookAfterItsRowIsReused() throws Exception {
        // Posts to rings 1 and 3 directly over HTTP. Opening the stream sends the GET to
        // saveReview, and closing it releases the connection.
        String ggid = login("community-joined-covers");
        for (int ring : new int[]{1, 3}) {
            new URL(server.baseUrl() + "apkadv/TopicRing/saveReview?ggid=" + ggid + "&topic_id=" + ring
                    + "&content=ring" + ring).openStream().close();
        }
        TopicActivity home = open(TopicActivity.class, new Intent().putExtra("type", 0));
        ListView joined = home.findViewById(R.id.lv_my_join_topics);
        // Exactly two joined rows are expected, one for each ring posted to above.
        until(() -> joined.getAdapter().getCount() == 2, 3000);
        int first = ((BookItem3) joined.getAdapter().getItem(0)).bookInfo.BookId;
        int second = ((BookItem3) joined.getAdapter().getItem(1)).bookInfo.BookId;
        // The two rows must carry different books, or the reuse check below could pass even if the
        // click opened the wrong row's book.
        assertNotEquals(first, second);

        // Row 0's view is passed as the reused view for row 1. Clicking its cover must open row
        // 1's book, so the adapter has to rebind the click on reuse.
        View row = joined.getAdapter().getView(0, null, joined);
        joined.getAdapter().getView(1, row, joined).findViewById(R.id.iv_item_hot_topic_user).performClick();
        assertEquals(second, ((BookInfo) shadowOf(home).getNextStartedActivity().getSerializableExtra("bookInfo")).BookId);
    }

    @Test
    public void pastTopicsOpenWithTheirCommentsWhichCanBeAnswered() throws Exception {
        login("community-history");
        TopicHistoryActivity history = open(TopicHistoryActivity.class, new Intent());
        ListView list = history.findViewById(R.id.history_list);
        // Waits until at least two past issues are listed.
        until(() -> list.getAdapter().getCount() >= 2, 3000);
        // Newer issues come first: 第2期 is row 0 and 第1期 is row 1.
        assertEquals("第2期", text(list.getAdapter().getView(0, null, list), R.id.new_topic_title));
        assertEquals("第1期", text(list.getAdapter().getView(1, null, list), R.id.new_topic_title));

        // Clicking row 1 opens 第1期's detail, whose recommended book is book 1001.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        LinearLayout posts = detail.findViewById(R.id.my_listview);
        until(() -> shows(posts, "陆青云拾起断剑那一幕"), 3000);
        assertEquals(server.store().book(1001).BookName, text(detail.findViewById(R.id.recommend), R.id.tv_plug_topic_uname));

        // Clicks the comment area of the post with that text, wherever it sits, which fills the
        // input with 回复青衫客：.
        for (int i = 0; i < posts.getChildCount(); i++) {
            if (shows(posts.getChildAt(i), "陆青云拾起断剑那一幕")) {
                posts.getChildAt(i).findViewById(R.id.lo_item_comment).performClick();
            }
        }
        assertEquals("回复青衫客：", text(detail, R.id.ed_topic));
        // The typed text keeps the 回复青衫客： prefix, and the reply shows at the top of the posts.
        type(detail, R.id.ed_topic, "回复青衫客：拔剑那一刻真的燃");
        detail.findViewById(R.id.bt_send).performClick();
        run(1000);
        assertTrue(shows(posts.getChildAt(0), "拔剑那一刻真的燃"));
        // The answer reaches the inbox of user 100004 as its last message.
        List<InboxMessage> inbox = server.store().inbox("100004");
        assertTrue(inbox.get(inbox.size() - 1).Content.contains("拔剑那一刻真的燃"));
    }

    @Test
    public void aPastTopicsBookPutOnTheShelfIsTakenOffAgainThere() throws Exception {
        login("community-topic-shelf");
        // Clears BookrackDb's static instance so the shelf database is opened again for this test.
        ReflectionHelpers.setStaticField(BookrackDb.class, "instance", null);
        // Runs twice, and each pass opens the history afresh. The first collect click puts book
        // 1001 on the shelf, and the second takes it off.
        for (boolean onShelf : new boolean[]{true, false}) {
            TopicHistoryActivity history = open(TopicHistoryActivity.class, new Intent());
            ListView list = history.findViewById(R.id.history_list);
            until(() -> list.getAdapter().getCount() >= 2, 3000);
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                    shadowOf(history).getNextStartedActivity()).setup().get();
            // Waits for the recommended book's name before clicking collect, so the click acts on
            // a loaded book.
            until(() -> !text(detail.findViewById(R.id.recommend), R.id.tv_plug_topic_uname).isEmpty(), 3000);
            detail.findViewById(R.id.recommend).findViewById(R.id.topic_pulg_collect).performClick();
            run(1000);
            assertEquals(onShelf, AppConstants.isBookCollected(app, 1001));
        }
    }

    @Test
    public void myTopicRingListsMyTopicsAndTheHottestOne() throws Exception {
        String ggid = login("community-my-topics");
        // A topic by this user with zanCount 1000, which the list shows as its hottest at row 0
        // and also lists further down.
        Topic mine = new Topic();
        mine.bookId = "1005";
        mine.BookName = server.store().book(1005).BookName;
        mine.ggid = ggid;
        mine.userName = "书友" + ggid;
        mine.topicContent = "雷雨夜一口气读完了最后一章";
        mine.topicType = 1;
        mine.zanCount = 1000;
        server.store().addTopic(mine);

        // no screen of the app shows this fragment any more (@Deprecated): a plain activity hosts it
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its list view can be found right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentTopicsRing()).commitNow();
        ListView list = host.findViewById(R.id.lv_my_join_topics);
        // Waits until the topic appears after row 0, and then checks that row 0, the hottest,
        // shows the same content.
        until(() -> position(list, mine.topicContent) > 0, 3000);
        assertEquals(mine.topicContent, text(list.getAdapter().getView(0, null, list), R.id.tv_current_comment));

        int position = position(list, mine.topicContent);
        // Clicking the topic's own row opens CommentActivity with a TopicInfo whose topicId
        // matches mine's.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent comments = shadowOf(host).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(mine.topicId, ((TopicInfo) comments.getSerializableExtra("topic")).topicId);
    }
}
