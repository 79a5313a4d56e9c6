/*
 * Robolectric tests for the community screens, run against the shared book server. Each test signs
 * a new device account in with login and opens a screen with open, passing the extras the app
 * would pass. It then clicks or types, waits with run or until, and checks both the screen and the
 * server's store. The store holds rewards, topics, users, books and inbox messages. The helpers
 * build BookInfo and TopicInfo extras from server records and find list rows by the text they
 * show.
 */
package com.evrotia.bookv4;

import static com.evrotia.bookv4.support.Accounts.newUser;
import static com.evrotia.bookv4.support.Screens.run;
import static com.evrotia.bookv4.support.Views.position;
import static com.evrotia.bookv4.support.Views.shows;
import static com.evrotia.bookv4.support.Views.text;
import static com.evrotia.bookv4.support.Views.type;
import static com.evrotia.bookv4.support.Views.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.support.Accounts;
import com.evrotia.bookv4.support.TestServer;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookReadTopicActivity;
import com.evrotia.bookv4.ui.CommentActivity;
import com.evrotia.bookv4.ui.RewardActivity;
import com.evrotia.bookv4.ui.TopicActivity;
import com.evrotia.bookv4.ui.TopicPublishActivity;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import bookserver.Book;
import bookserver.BookServer;
import bookserver.InboxMessage;
import bookserver.Topic;
import unnamed.BookInfo;
import unnamed.PrefUtil;
import unnamed.TopicInfo;
import unnamed.UserInfo;

/**
 * Community: rewards and recommendation tickets, in-reader discussion, book discussion board,
 * topic comments, the composer and the reader card. Topic rings and editors' topics are in
 * CommunityTopicsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Fetched once; the tests read and change its store directly, for example balances and ticket
     * counts, and then compare against it.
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
    }

    @Test
    public void rewardWithoutCoinsOffersRecharge() throws Exception {
        login("community-reward-unpaid");
        // Taken before the attempt, so the last line can check that no reward was recorded.
        int rewards = server.store().rewards(1002).size();
        RewardActivity reward = open(RewardActivity.class, new Intent()
                .putExtra("bookInfo", bookInfo(1002)).putExtra("bookId", 1002).putExtra("type", 0));
        run(800);
        // The balance label is expected to read 0 for a new account.
        assertEquals(app.getString(R.string.reward_txt2, 0), text(reward, R.id.textView1));

        reward.findViewById(R.id.bt_reward_submit).performClick();
        run(800);
        // The dialog is found by its text; its confirm button opens the recharge page.
        Dialog noMoney = ShadowDialog.getLatestDialog();
        assertTrue(shows(noMoney.getWindow().getDecorView(), app.getString(R.string.reward_nomoney_failed)));
        noMoney.findViewById(R.id.bt_dialog3_confirm).performClick();

        Intent recharge = shadowOf(reward).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(4, recharge.getIntExtra("pageid", 0));
        assertEquals(rewards, server.store().rewards(1002).size());
    }

    @Test
    public void rewardWithCoinsPaysTheAuthor() throws Exception {
        String ggid = login("community-reward-paid");
        // 500 coins on the server; until waits up to 2000 for the label to show them, so the
        // amount is chosen after the balance has loaded.
        server.setBalance(ggid, 500);
        RewardActivity reward = open(RewardActivity.class, new Intent()
                .putExtra("bookInfo", bookInfo(1001)).putExtra("bookId", 1001).putExtra("type", 0));
        until(() -> text(reward, R.id.textView1).equals(app.getString(R.string.reward_txt2, 500)), 2000);

        // Button 3 selects 300 coins, which leaves 500 - 300 = 200.
        reward.findViewById(R.id.bt_reward_3).performClick();
        reward.findViewById(R.id.bt_reward_submit).performClick();
        run(800);

        assertEquals(ggid, server.store().rewards(1001).get(0).ggid);
        assertEquals(300, server.store().rewards(1001).get(0).amount);
        assertEquals(200, server.store().userInfo(server.store().user(ggid)).get("balance"));
        assertTrue(PrefUtil.getBoolean(app, "task", ggid + "_19"));
        // Moves the main looper clock on by three seconds, so the screen's delayed close can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(reward.isFinishing());
    }

    @Test
    public void recommendationTicketsAreSpentOnTheBook() throws Exception {
        String ggid = login("community-tickets");
        // Three tickets; until waits for the third radio button to become enabled, which shows
        // that the count has loaded.
        server.store().user(ggid).userRecommendNum = 3;
        int commend = server.store().book(1003).Commend;
        RewardActivity reward = open(RewardActivity.class, new Intent()
                .putExtra("bookInfo", bookInfo(1003)).putExtra("bookId", 1003).putExtra("type", 1));
        until(() -> reward.findViewById(R.id.rb_commend_3).isEnabled(), 2000);

        // Spending 2 of 3 leaves 1, so the two-ticket choice is disabled and the book's Commend
        // grows by 2.
        reward.findViewById(R.id.rb_commend_2).performClick();
        reward.findViewById(R.id.bt_reward_submit).performClick();
        run(800);

        assertEquals(app.getString(R.string.recommend_true, "2"), ShadowToast.getTextOfLatestToast());
        assertEquals("剩余1张推荐票", text(reward, R.id.commend_num));
        assertFalse(reward.findViewById(R.id.rb_commend_2).isEnabled());
        assertEquals(1, server.store().user(ggid).userRecommendNum);
        assertEquals(commend + 2, server.store().book(1003).Commend);
    }

    @Test
    public void readerDiscussionListsTopicsAndPostsOne() throws Exception {
        String ggid = login("community-read-topics");
        // The store keeps the newest topic at index 0; both the wait and the later checks rely on
        // that order.
        String newest = server.store().topics(1002).get(0).topicContent;
        BookReadTopicActivity topics = open(BookReadTopicActivity.class, new Intent().putExtra("bookInfo", bookInfo(1002)));
        ListView list = topics.findViewById(R.id.lv_discuss);
        until(() -> row(list, newest) != null, 3000);

        // A text this short is refused with a toast, and the newest topic on the server stays the
        // same.
        type(topics, R.id.ed_topic, "好看");
        topics.findViewById(R.id.bt_send).performClick();
        assertEquals(app.getString(R.string.send_topic_word_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(newest, server.store().topics(1002).get(0).topicContent);

        type(topics, R.id.ed_topic, "说书人沈墨的故事我还想再听");
        topics.findViewById(R.id.bt_send).performClick();
        run(1000);
        Topic posted = server.store().topics(1002).get(0);
        assertEquals("说书人沈墨的故事我还想再听", posted.topicContent);
        assertEquals(ggid, posted.ggid);
        // The list has header views, so the first topic row is at adapter index
        // getHeaderViewsCount().
        assertTrue(shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), posted.topicContent));
    }

    @Test
    public void bookBoardLikesAndPostsTopics() throws Exception {
        login("community-board");
        // The test keeps the server's own Topic object, so zanCount read later reflects the like
        // the app sent.
        Topic topic = server.store().topics(1003).get(0);
        int likes = topic.zanCount;
        TopicActivity board = openBoard(1003);
        ListView list = board.findViewById(R.id.lv_discuss);
        until(() -> row(list, topic.topicContent) != null, 3000);

        // row rebuilds the view from the adapter each time; the second lookup therefore shows the
        // updated count.
        row(list, topic.topicContent).findViewById(R.id.lo_item_zan).performClick();
        run(800);
        assertEquals(likes + 1, topic.zanCount);
        assertEquals(String.valueOf(likes + 1), text(row(list, topic.topicContent), R.id.tv_item_zan));

        type(board, R.id.ed_topic, "修表铺老师傅那一章让人心里暖暖的");
        board.findViewById(R.id.bt_send).performClick();
        run(1000);
        assertEquals("修表铺老师傅那一章让人心里暖暖的", server.store().topics(1003).get(0).topicContent);
        assertTrue(shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "修表铺老师傅那一章让人心里暖暖的"));
    }

    @Test
    public void likingATopicAgainIsRefused() throws Exception {
        login("community-like-twice");
        Topic topic = server.store().topics(1005).get(0);
        int likes = topic.zanCount;
        ListView list = openBoard(1005).findViewById(R.id.lv_discuss);
        until(() -> row(list, topic.topicContent) != null, 3000);
        row(list, topic.topicContent).findViewById(R.id.lo_item_zan).performClick();
        run(800);

        // A second board for the same topic checks that the refusal comes from the server, not
        // from one screen's memory.
        ListView again = openBoard(1005).findViewById(R.id.lv_discuss);
        until(() -> row(again, topic.topicContent) != null, 3000);
        row(again, topic.topicContent).findViewById(R.id.lo_item_zan).performClick();
        run(800);

        assertEquals(app.getString(R.string.zan_limited), ShadowToast.getTextOfLatestToast());
        assertEquals(likes + 1, topic.zanCount);
        assertEquals(String.valueOf(likes + 1), text(row(again, topic.topicContent), R.id.tv_item_zan));
    }

    @Test
    public void likingWithoutAnAccountLogsInAndComesBackToTheBoard() throws Exception {
        // With an empty account id, a like opens the login screen instead of being sent.
        Accounts.signIn("");
        Topic topic = server.store().topics(1003).get(0);
        TopicActivity board = openBoard(1003);
        ListView list = board.findViewById(R.id.lv_discuss);
        until(() -> row(list, topic.topicContent) != null, 3000);
        row(list, topic.topicContent).findViewById(R.id.lo_item_zan).performClick();

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
        type(login, R.id.ed_username, "reader");
        type(login, R.id.ed_password, "123456");
        // After a successful login the screen finishes and starts nothing else, which returns the
        // user to the board.
        login.findViewById(R.id.bt_bogin).performClick();
        run(1000);
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void topicCommentsListAndTakeANewComment() throws Exception {
        login("community-comments");
        Topic topic = topic(1004, "看饿了");
        int comments = topic.commentCount;
        TopicActivity board = openBoard(1004);
        ListView topics = board.findViewById(R.id.lv_discuss);
        until(() -> row(topics, topic.topicContent) != null, 3000);
        // performItemClick needs a row view; one is built from the adapter for the topic's
        // position, which serves as both position and id.
        int position = position(topics, topic.topicContent);
        topics.performItemClick(topics.getAdapter().getView(position, null, topics), position, position);

        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
        ListView list = comment.findViewById(R.id.lv_comment);
        until(() -> row(list, "许小禾好能干") != null, 3000);
        // Adapter item 0 shows the topic itself above its comments.
        assertEquals(topic.topicContent, text(list.getAdapter().getView(0, null, list), R.id.tv_current_comment));

        type(comment, R.id.ed_topic, "我也想尝尝杏花村的豆腐");
        comment.findViewById(R.id.bt_send).performClick();
        run(1000);
        assertEquals(app.getString(R.string.comment_send_success), ShadowToast.getTextOfLatestToast());
        // The new comment becomes the first row after the headers, and the topic's commentCount on
        // the server grows by one.
        assertTrue(shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "我也想尝尝杏花村的豆腐"));
        assertEquals(comments + 1, topic.commentCount);
    }

    @Test
    public void replyToACommentIsShownAndReachesItsWriter() throws Exception {
        login("community-reply");
        // The CommentActivity gets the topic as the lists pass it on, through topicInfo.
        CommentActivity comment = open(CommentActivity.class, new Intent().putExtra("topic", topicInfo(topic(1002, "会说话的古井"))));
        ListView list = comment.findViewById(R.id.lv_comment);
        until(() -> row(list, "借伞不还的狐仙") != null, 3000);

        // Tapping a comment opens the composer for a reply (flag 2) to that comment's writer.
        row(list, "借伞不还的狐仙").performClick();
        IntentForResult publish = shadowOf(comment).getNextStartedActivityForResult();
        assertEquals(2, publish.intent.getIntExtra("flag", 0));
        TopicPublishActivity composer = Robolectric.buildActivity(TopicPublishActivity.class, publish.intent).setup().get();
        type(composer, R.id.ed_discuss_topic, "狐仙借伞那段我也笑出了声");
        composer.findViewById(R.id.bt_topic_submit).performClick();
        run(1000);
        assertTrue(composer.isFinishing());
        // The composer's result goes back to the comment screen, which then shows the reply
        // prefixed with the name of the comment's writer.
        shadowOf(comment).receiveResult(publish.intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());

        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("回复风起 狐仙借伞那段我也笑出了声", text(first, R.id.tv_current_comment));
        // The reply also reaches the inbox of the replied writer (100002).
        assertTrue(lastMessage("100002").Content.contains("狐仙借伞那段我也笑出了声"));
    }

    @Test
    public void replyToARingPostFromTheInboxIsPostedInTheRing() throws Exception {
        login("community-inbox-reply");
        int posts = server.store().ringReviewCount("1");
        // flag 3 posts into ring topic "1" as a reply to review "1", and notifies user 100004.
        TopicPublishActivity composer = open(TopicPublishActivity.class, new Intent().putExtra("flag", 3)
                .putExtra("topicId", "1").putExtra("reviewId", "1").putExtra("desggid", "100004")
                .putExtra("commentName", "回复：青衫客").putExtra("reply", "回复"));
        type(composer, R.id.ed_discuss_topic, "断剑那一幕确实写得最好");
        composer.findViewById(R.id.bt_topic_submit).performClick();
        run(1000);

        assertTrue(composer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());
        assertEquals(posts + 1, server.store().ringReviewCount("1"));
        assertTrue(lastMessage("100004").Content.contains("断剑那一幕确实写得最好"));
    }

    @Test
    public void userCardShowsTheReaderAndSendsAPrivateMessage() throws Exception {
        login("community-card");
        UserCardActivity card = open(UserCardActivity.class, new Intent().putExtra("Topic", topicInfo(topic(1003, "长街上的每个小人物"))));
        // The card counts arrive after loading; until waits for the collect count to be filled.
        until(() -> !text(card, R.id.collect_num_tv).isEmpty(), 3000);
        assertEquals("青衫客", text(card, R.id.user_name_tv));
        assertEquals("15", text(card, R.id.collect_num_tv));
        assertEquals("80", text(card, R.id.order_num_tv));
        assertEquals(server.store().book(1003).BookName, text(card, R.id.reading_book_name_tv));

        card.findViewById(R.id.reading_layout).performClick();
        Intent detail = shadowOf(card).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1003, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);

        card.findViewById(R.id.send_private_msg).performClick();
        IntentForResult publish = shadowOf(card).getNextStartedActivityForResult();
        TopicPublishActivity composer = Robolectric.buildActivity(TopicPublishActivity.class, publish.intent).setup().get();
        type(composer, R.id.ed_discuss_topic, "你推荐的书都很好看");
        composer.findViewById(R.id.bt_topic_submit).performClick();
        run(1000);
        // The private message is sent from the composer; the card only shows the toast once it
        // gets the result.
        shadowOf(card).receiveResult(publish.intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());

        assertEquals(app.getString(R.string.comment_send_success), ShadowToast.getTextOfLatestToast());
        InboxMessage message = lastMessage("100004");
        // The inbox entry must carry IsSys 0 and the typed text.
        assertEquals(0, message.IsSys);
        assertTrue(message.Content.contains("你推荐的书都很好看"));
    }

    // ---- helpers ----

    /** A device account signed in as the app keeps it (ggid, session, the user info WelcomeActivity loads). */
    static String login(String device) throws Exception {
        String ggid = newUser(device);
        UserInfo info = new UserInfo();
        info.ggid = ggid;
        info.site_nick_name = "书友" + ggid;
        // Screens read the current user from the application instance; the nickname is built from
        // the new ggid.
        ReaderApplication.getInstance().userInfo = info;
        return ggid;
    }

    static <T extends Activity> T open(Class<T> type, Intent extras) {
        // setClass points the caller's intent at the activity, so callers give only extras;
        // setup() runs the activity to resumed.
        return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The book's discussion board as the detail page opens it. */
    private TopicActivity openBoard(int bookId) {
        // type 2 is what the detail page passes when it opens the board.
        return open(TopicActivity.class, new Intent().putExtra("bookInfo", bookInfo(bookId)).putExtra("type", 2));
    }

    /**
     * Only id, name and author are copied; screens that need more of the book do not get it from
     * here.
     */
    private static BookInfo bookInfo(int bookId) {
        Book book = server.store().book(bookId);
        BookInfo info = new BookInfo();
        info.BookId = book.BookId;
        info.BookName = book.BookName;
        info.Author = book.Author;
        return info;
    }

    /**
     * Returns the first topic in store order whose content starts with the prefix; with no match
     * the AssertionError fails the test and names the prefix.
     */
    private static Topic topic(int bookId, String start) {
        for (Topic topic : server.store().topics(bookId)) {
            if (topic.topicContent.startsWith(start)) {
                return topic;
            }
        }
        throw new AssertionError("no topic " + start);
    }

    /** The topic as the lists hand it on (the server's TopicInfo JSON). */
    private static TopicInfo topicInfo(Topic topic) {
        // The server Topic goes through JSON into the app's TopicInfo, so only fields whose JSON
        // names match carry over; the rest keep their defaults.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(topic), TopicInfo.class);
    }

    /**
     * The newest message is the last one in the list; an empty inbox makes get(-1) throw, which
     * fails the test.
     */
    private static InboxMessage lastMessage(String ggid) {
        List<InboxMessage> inbox = server.store().inbox(ggid);
        return inbox.get(inbox.size() - 1);
    }

    private static View row(ListView list, String text) {
        // No adapter yet means the list has not loaded; returning null lets until keep polling.
        if (list.getAdapter() == null) {
            return null;
        }
        int i = position(list, text);
        // position gives a negative index when no row shows the text; otherwise a fresh row view
        // is built from the adapter, not the one on screen.
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }
}
