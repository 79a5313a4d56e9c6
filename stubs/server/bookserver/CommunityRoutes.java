// Server replacement (stands in for the app's book server): the community area. Books' discussion boards
// (topics, likes, comments, voice topics), messages between readers, reader cards, topic rings with their
// reviews and the editors' weekly topics, rewards to authors and recommendation tickets.
package bookserver;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The community endpoints, with data/community.json. Book topics are the Store's, as are the praises of
 * topic rings (type 1) and reviews (type 2), the count of the rings' reviews and the rewards; comments, likes
 * of topics, voice recordings and reviews are kept here. The topic rings are those of data/topics.json (the store area lists them and takes their praises),
 * each with its edition as an editors' topic: the newest edition is the topic of the week, the others are the
 * past topics. Posting needs an account (the ggid of a user of the store); the readers of the data who are
 * no accounts ("people") only show as authors. Replies reach the replied reader's inbox. Rewards are paid
 * with the user's coins (gift coins first, then paid coins, which are 0 until a test sets a balance);
 * recommendation tickets spend userRecommendNum.
 */
public class CommunityRoutes implements Routes {

    /** A reader of the data who has no account, or the card data (fans, books collected and ordered, book read) of one who has. */
    static class Person {
        String ggid;
        String nick_name = "";
        String userImage = "";
        int level;
        int fans;
        int collect;
        int order;
        int reading;
    }

    static class SeedComment {
        String ggid;
        String content;
        String time;
    }

    static class SeedTopic {
        int bookId;
        String ggid;
        String content;
        String time;
        int zanCount;
        List<String> zan = new ArrayList<>();
        List<SeedComment> comments = new ArrayList<>();
    }

    /** A comment on a book topic; replyTo is the comment it answers, or "". */
    static class Comment {
        String id;
        String topicId;
        String ggid;
        String content;
        String time;
        String replyTo = "";
    }

    /** A reader shown as praising a topic ring. */
    static class RingUser {
        String ggid;
        String nick_name;
        String userImage;
    }

    /**
     * A topic ring of data/topics.json (the store area lists them) with its edition as an editors' topic from
     * data/community.json: period, editor (people), introduction (content), the book it is about, the day it began.
     */
    static class Ring {
        int id;
        String topic_name;
        String topic_description1;
        String topimage_url;
        int praise_num;
        int review_num;
        List<Integer> books = new ArrayList<>();
        List<RingUser> userlist = new ArrayList<>();
        transient Edition edition;
    }

    static class Edition {
        int id;
        String period;
        String people;
        String content;
        int bookId;
        String time;
    }

    static class BookRef {
        int book_id;
        String book_name;
    }

    /** A review posted in a topic ring; upid is the review it answers, or "". */
    static class Review {
        String id;
        int topicId;
        String ggid;
        String content;
        String time;
        String upid = "";
        List<Integer> books = new ArrayList<>();
        List<String> praise = new ArrayList<>();
        transient List<BookRef> booklist = new ArrayList<>();
    }

    static class Data {
        List<Person> people = new ArrayList<>();
        List<SeedTopic> bookTopics = new ArrayList<>();
        List<Edition> editions = new ArrayList<>();
        List<Review> reviews = new ArrayList<>();
    }

    private static final String VOICE_PATH = "apkadv/Topic/voice/";

    private final Store store;
    private final Map<String, Person> people = new LinkedHashMap<>();
    /** oldest first */
    private final List<Comment> comments = new ArrayList<>();
    /** in the order of their editions, oldest first */
    private final List<Ring> rings = new ArrayList<>();
    /** oldest first */
    private final List<Review> reviews;
    /** who liked a book topic, by topic id */
    private final Map<String, Set<String>> topicLikes = new HashMap<>();
    /** recordings of voice topics, by topic id */
    private final Map<String, byte[]> voices = new HashMap<>();
    /** how often a user asked for the past topics ("换一批" shows the next ones) */
    private final Map<String, Integer> pastBatches = new HashMap<>();
    private int nextCommentId = 1;
    private int nextReviewId = 1;

    public CommunityRoutes(Store store) {
        this.store = store;
        Data data = read("community.json", new TypeToken<Data>() {});
        List<Ring> ringList = read("topics.json", new TypeToken<List<Ring>>() {});
        for (Person p : data.people) {
            people.put(p.ggid, p);
        }
        data.bookTopics.sort(Comparator.comparing((SeedTopic t) -> t.time));
        for (SeedTopic seed : data.bookTopics) {
            Topic topic = newTopic(store.book(seed.bookId), person(seed.ggid), seed.content);
            topic.topicTime = seed.time;
            topic.zanCount = seed.zanCount;
            store.addTopic(topic);
            topicLikes.put(topic.topicId, new HashSet<>(seed.zan));
            for (SeedComment c : seed.comments) {
                addComment(topic, c.ggid, c.content, c.time, "");
            }
        }
        for (Edition edition : data.editions) {
            for (Ring ring : ringList) {
                if (ring.id == edition.id) {
                    ring.edition = edition;
                    rings.add(ring);
                }
            }
        }
        reviews = data.reviews;
        for (Review review : reviews) {
            nextReviewId = Math.max(nextReviewId, Integer.parseInt(review.id) + 1);
            store.addRingReview(String.valueOf(review.topicId));
            for (Book book : store.books(review.books)) {
                review.booklist.add(bookRef(book.BookId, book.BookName));
            }
            for (String ggid : review.praise) {
                store.togglePraise(2, review.id, ggid);
            }
        }
    }

    private <T> T read(String name, TypeToken<T> type) {
        try {
            String text = new String(Files.readAllBytes(new File(store.dataDir, name).toPath()), StandardCharsets.UTF_8);
            return Reply.GSON.fromJson(text, type.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void register(Router router) {
        router.add("apkadv/Topic/bookTopicList", this::bookTopicList);
        router.add("apkadv/Topic/hotTopic", this::hotTopic);
        router.add("apkadv/Topic/hotTopicAll", this::hotTopicAll);
        router.add("apkadv/Topic/userTopicList", this::userTopicList);
        router.add("apkadv/Topic/addTopic", this::addTopic);
        router.add(VOICE_PATH, this::voice);
        router.add("apkadv/Topic/supportTopic", this::supportTopic);
        router.add("apkadv/Topic/commentList", this::commentList);
        router.add("apkadv/Topic/addComment", this::addComment);
        router.add("apkadv/Message/addMessage", this::addMessage);
        router.add("apkadv/User/userCard", this::userCard);

        router.add("apkadv/TopicRing/topicDetail", this::ringDetail);
        router.add("apkadv/TopicRing/reviewList", this::reviewList);
        router.add("apkadv/TopicRing/topicReview", this::topicReview);
        router.add("apkadv/TopicRing/saveReview", this::saveReview);
        router.add("apkadv/TopicRing/weekTopic", this::weekTopic);
        router.add("apkadv/TopicRing/topicHot", this::hotRings);
        router.add("apkadv/TopicRing/lastTopic", this::lastTopics);
        router.add("apkadv/TopicRing/joinTopic", this::joinedRings);
        router.add("apkadv/TopicRing/topicHistory", this::ringHistory);

        router.add("apkadv/BookApi/reward", this::reward);
        router.add("apkadv/BookApi/recommendTicket", this::recommendTicket);
    }

    // ---- readers ----

    /** Name, avatar and level of a reader: an account's own (with the card data of the data), else the data's. */
    private Person person(String ggid) {
        Person data = people.get(ggid);
        User user = store.user(ggid);
        if (user == null) {
            if (data != null) {
                return data;
            }
            Person unknown = new Person();
            unknown.ggid = ggid;
            unknown.nick_name = "书友" + ggid;
            return unknown;
        }
        Person p = new Person();
        p.ggid = ggid;
        p.nick_name = user.site_nick_name.isEmpty() ? "书友" + ggid : user.site_nick_name;
        p.userImage = user.face_pic;
        p.level = user.level;
        if (data != null) {
            p.fans = data.fans;
            p.collect = data.collect;
            p.order = data.order;
            p.reading = data.reading;
        }
        return p;
    }

    /** The poster of a request: only accounts post. */
    private Person poster(Request req) {
        String ggid = req.get("ggid");
        return store.user(ggid) == null ? null : person(ggid);
    }

    // ---- book topics ----

    private Topic newTopic(Book book, Person author, String content) {
        Topic topic = new Topic();
        topic.bookId = String.valueOf(book.BookId);
        topic.BookName = book.BookName;
        topic.Webface = book.Webface;
        topic.ggid = author.ggid;
        topic.userName = author.nick_name;
        topic.userImage = store.absolute(author.userImage);
        topic.userLevel = author.level;
        topic.topicContent = content;
        topic.topicType = 1;
        return topic;
    }

    /** The topic as the app's TopicInfo reads it; isZan tells whether the viewer liked it. */
    private JsonObject topicJson(Topic topic, String viewer) {
        JsonObject json;
        synchronized (store) {
            json = Reply.GSON.toJsonTree(topic).getAsJsonObject();
        }
        Set<String> likes = topicLikes.get(topic.topicId);
        json.addProperty("isZan", viewer != null && likes != null && likes.contains(viewer));
        return json;
    }

    private List<JsonObject> topicsJson(List<Topic> topics, String viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (Topic topic : topics) {
            list.add(topicJson(topic, viewer));
        }
        return list;
    }

    /** Every topic of every book, newest first. */
    private List<Topic> allTopics() {
        List<Topic> all = new ArrayList<>();
        for (Book book : store.allBooks()) {
            all.addAll(store.topics(book.BookId));
        }
        all.sort(Comparator.comparing((Topic t) -> t.topicTime)
                .thenComparing(t -> Integer.parseInt(t.topicId)).reversed());
        return all;
    }

    /** The most liked topic (then the most commented, then the newest) of a list newest first, or null. */
    private static Topic hottest(List<Topic> topics) {
        Topic hot = null;
        for (Topic t : topics) {
            if (hot == null || t.zanCount > hot.zanCount
                    || (t.zanCount == hot.zanCount && t.commentCount > hot.commentCount)) {
                hot = t;
            }
        }
        return hot;
    }

    /** bookTopicListUrl: bookid, pn, ps; a book's topics, newest first. */
    private synchronized Reply bookTopicList(Request req) {
        return Reply.ok(topicsJson(req.page(store.topics(req.getInt("bookid", 0))), req.get("ggid")));
    }

    /** hotTopicUrl: bookid; the book's hottest topic. */
    private synchronized Reply hotTopic(Request req) {
        Topic hot = hottest(store.topics(req.getInt("bookid", 0)));
        return hot == null ? Reply.fail("no_data", "") : Reply.ok(topicJson(hot, req.get("ggid")));
    }

    /** hotTopicAllUrl: the hottest topic of all books. */
    private synchronized Reply hotTopicAll(Request req) {
        Topic hot = hottest(allTopics());
        return hot == null ? Reply.fail("no_data", "") : Reply.ok(topicJson(hot, req.get("ggid")));
    }

    /** userTopicListUrl: ggid, pn, ps; the user's topics, newest first. */
    private synchronized Reply userTopicList(Request req) {
        String ggid = req.get("ggid", "");
        List<Topic> own = new ArrayList<>();
        for (Topic topic : allTopics()) {
            if (topic.ggid.equals(ggid)) {
                own.add(topic);
            }
        }
        return Reply.ok(topicsJson(req.page(own), ggid));
    }

    /** addTopicUrl: bookid, ggid, content, or a multipart file "voice" (a voice topic); the new topic. */
    private synchronized Reply addTopic(Request req) {
        Person author = poster(req);
        Book book = store.book(req.getInt("bookid", 0));
        byte[] voice = req.file("voice");
        String content = req.get("content", "");
        if (author == null || book == null || (voice == null && content.trim().isEmpty())) {
            return Reply.fail("topic_error", "");
        }
        Topic topic = newTopic(book, author, content);
        if (voice != null) {
            topic.topicType = 2;
        }
        store.addTopic(topic);
        topicLikes.put(topic.topicId, new HashSet<>());
        if (voice != null) {
            voices.put(topic.topicId, voice);
        }
        return Reply.ok(topicJson(topic, author.ggid));
    }

    /** The recording of a voice topic: apkadv/Topic/voice/<topic id>.amr */
    private synchronized Reply voice(Request req) {
        String name = req.path.substring(VOICE_PATH.length());
        byte[] voice = voices.get(name.endsWith(".amr") ? name.substring(0, name.length() - 4) : name);
        return voice == null ? Reply.status(404, "no voice " + name) : Reply.file(voice, "audio/amr");
    }

    /** supportTopicUrl: ggid, uid (topic id); ErrorMsg is_hit when the user liked it before. */
    private synchronized Reply supportTopic(Request req) {
        User user = store.user(req.get("ggid"));
        Topic topic = store.topic(req.get("uid", ""));
        if (user == null || topic == null) {
            return Reply.fail("zan_error", "");
        }
        if (!topicLikes.computeIfAbsent(topic.topicId, k -> new HashSet<>()).add(user.ggid)) {
            return Reply.fail("is_hit", "");
        }
        synchronized (store) {
            topic.zanCount++;
        }
        return Reply.ok("");
    }

    private Comment comment(String id) {
        for (Comment c : comments) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private Comment addComment(Topic topic, String ggid, String content, String time, String replyTo) {
        Comment c = new Comment();
        c.id = "c" + nextCommentId++;
        c.topicId = topic.topicId;
        c.ggid = ggid;
        c.content = content;
        c.time = time;
        c.replyTo = replyTo;
        comments.add(c);
        synchronized (store) {
            topic.commentCount++;
        }
        return c;
    }

    /** The comment as the app's CommentItem reads it; replyUserString names the reader it answers. */
    private Map<String, Object> commentJson(Comment c) {
        Person author = person(c.ggid);
        Comment replied = c.replyTo.isEmpty() ? null : comment(c.replyTo);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("commentId", c.id);
        json.put("commentContent", c.content);
        json.put("commentDate", c.time);
        json.put("userName", author.nick_name);
        json.put("userImage", store.absolute(author.userImage));
        json.put("ggid", c.ggid);
        json.put("userLevel", author.level);
        json.put("replyUserString", replied == null ? "" : person(replied.ggid).nick_name);
        return json;
    }

    /** topicCommentListUrl: uid (topic id), pn, ps; its comments, newest first. */
    private synchronized Reply commentList(Request req) {
        String topicId = req.get("uid", "");
        List<Comment> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).topicId.equals(topicId)) {
                list.add(comments.get(i));
            }
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (Comment c : req.page(list)) {
            page.add(commentJson(c));
        }
        return Reply.ok(page);
    }

    /**
     * addCommentUrl: ggid, uid (a topic id, or a comment id to answer it), content; the new comment.
     * The topic's author (or the answered reader) gets a message replying to it.
     */
    private synchronized Reply addComment(Request req) {
        Person author = poster(req);
        String uid = req.get("uid", "");
        String content = req.get("content", "");
        Comment replied = comment(uid);
        Topic topic = store.topic(replied == null ? uid : replied.topicId);
        if (author == null || topic == null || content.trim().isEmpty()) {
            return Reply.fail("comment_error", "");
        }
        Comment c = addComment(topic, author.ggid, content, Store.now(), replied == null ? "" : replied.id);
        String to = replied == null ? topic.ggid : replied.ggid;
        if (!to.equals(author.ggid)) {
            InboxMessage message = new InboxMessage();
            message.IsSys = 2;
            message.Content = author.nick_name + "回复了你：æ" + content + "æ";
            message.userName = author.nick_name;
            message.userImage = store.absolute(author.userImage);
            message.Uid = c.id;
            message.desggid = author.ggid;
            store.addMessage(to, message);
        }
        return Reply.ok(commentJson(c));
    }

    /** addMessageUrl: ggid (sender), desggid (receiver), content; Content is the message id. */
    private synchronized Reply addMessage(Request req) {
        Person sender = poster(req);
        String to = req.get("desggid", "");
        String content = req.get("content", "");
        if (sender == null || to.isEmpty() || content.trim().isEmpty()) {
            return Reply.fail("message_error", "");
        }
        InboxMessage message = new InboxMessage();
        message.IsSys = 0;
        message.Content = (sender.nick_name.startsWith("书友") ? "" : "书友") + sender.nick_name + "给你留言：æ" + content + "æ";
        message.userName = sender.nick_name;
        message.userImage = store.absolute(sender.userImage);
        message.desggid = sender.ggid;
        return Reply.ok(store.addMessage(to, message).id);
    }

    /**
     * audioUserCardUrl: usercardggid; the reader's card: fans (the data's plus the likes of the reader's
     * topics), the reader's voice topics, the book read last ("no_data" when none).
     */
    private synchronized Reply userCard(Request req) {
        String ggid = req.get("usercardggid", "");
        if (ggid.isEmpty()) {
            return Reply.fail("no_user", "");
        }
        Person p = person(ggid);
        int fans = p.fans;
        List<Map<String, Object>> audio = new ArrayList<>();
        for (Topic topic : allTopics()) {
            if (!topic.ggid.equals(ggid)) {
                continue;
            }
            fans += topic.zanCount;
            if (voices.containsKey(topic.topicId)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("AudioTitle", "语音 " + topic.topicTime);
                item.put("AudioUrl", store.baseUrl + VOICE_PATH + topic.topicId + ".amr");
                item.put("BookName", topic.BookName);
                item.put("Webface", topic.Webface);
                audio.add(item);
            }
        }
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("userImage", store.absolute(p.userImage));
        card.put("userName", p.nick_name);
        card.put("level", p.level);
        card.put("CollectCount", p.collect);
        card.put("OrderCount", p.order);
        card.put("AudioCount", audio.size());
        card.put("Fans", String.valueOf(fans));
        card.put("AudioList", audio.isEmpty() ? "no_data" : audio);
        Book reading = readingBook(ggid, p);
        card.put("readHistory", reading == null ? "no_data" : reading);
        return Reply.ok(card);
    }

    /** The book an account read last (its reading history), else the data's. */
    private Book readingBook(String ggid, Person p) {
        int bookId = p.reading;
        User user = store.user(ggid);
        if (user != null) {
            synchronized (store) {
                for (ReadRecord record : user.history.values()) {
                    bookId = record.book_id;
                }
            }
        }
        return store.book(bookId);
    }

    // ---- topic rings and editors' topics ----

    private Ring ring(int id) {
        for (Ring ring : rings) {
            if (ring.id == id) {
                return ring;
            }
        }
        return null;
    }

    private Review review(String id) {
        for (Review review : reviews) {
            if (review.id.equals(id)) {
                return review;
            }
        }
        return null;
    }

    /** A ring's reviews, oldest first. */
    private List<Review> reviewsOf(int ringId) {
        List<Review> list = new ArrayList<>();
        for (Review review : reviews) {
            if (review.topicId == ringId) {
                list.add(review);
            }
        }
        return list;
    }

    private int answers(Review review) {
        int n = 0;
        for (Review r : reviews) {
            if (r.upid.equals(review.id)) {
                n++;
            }
        }
        return n;
    }

    private static BookRef bookRef(int bookId, String bookName) {
        BookRef ref = new BookRef();
        ref.book_id = bookId;
        ref.book_name = bookName;
        return ref;
    }

    /** The ring as an editors' topic (the app's BookItem3 of the topic lists). */
    private Map<String, Object> ringItem(Ring ring) {
        Book book = store.book(ring.edition.bookId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", String.valueOf(ring.id));
        json.put("topic_id", ring.id);
        json.put("book_id", book.BookId);
        json.put("book_name", book.BookName);
        json.put("author", book.Author);
        json.put("image_url", book.Webface);
        json.put("content", ring.edition.content);
        json.put("add_time", ring.edition.time);
        json.put("img", store.absolute(ring.topimage_url));
        json.put("period", ring.edition.period);
        json.put("people", ring.edition.people);
        json.put("count", reviewsOf(ring.id).size());
        json.put("bookInfo", book);
        return json;
    }

    private List<Map<String, Object>> ringItems(List<Ring> list) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Ring ring : list) {
            items.add(ringItem(ring));
        }
        return items;
    }

    /**
     * The ring as the app's TopicItem reads it, as the store area lists it: its books, the praises of the data
     * and those given while the server runs, the reviews of the data and the ones posted here.
     */
    private Map<String, Object> ringJson(Ring ring) {
        String id = String.valueOf(ring.id);
        List<Map<String, Object>> books = new ArrayList<>();
        for (Book book : store.books(ring.books)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("book_id", book.BookId);
            item.put("book_name", book.BookName);
            item.put("author_name", book.Author);
            item.put("image_url", book.Webface);
            item.put("menumaxid", book.MaxMenuId);
            books.add(item);
        }
        List<RingUser> users = new ArrayList<>();
        Set<String> shown = new HashSet<>();
        for (RingUser user : ring.userlist) {
            RingUser copy = new RingUser();
            copy.ggid = user.ggid;
            copy.nick_name = user.nick_name;
            copy.userImage = store.absolute(user.userImage);
            users.add(copy);
            shown.add(user.ggid);
        }
        for (String ggid : store.praisers(1, id)) {
            if (shown.add(ggid)) {
                Person p = person(ggid);
                RingUser user = new RingUser();
                user.ggid = ggid;
                user.nick_name = p.nick_name;
                user.userImage = store.absolute(p.userImage);
                users.add(user);
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", ring.id);
        json.put("topic_name", ring.topic_name);
        json.put("topic_description1", ring.topic_description1);
        json.put("topimage_url", store.absolute(ring.topimage_url));
        json.put("praise_num", ring.praise_num + store.praiseCount(1, id));
        json.put("review_num", ring.review_num + store.ringReviewCount(id));
        json.put("book_list", books);
        json.put("userlist", users);
        return json;
    }

    /** The review with the keys of both the app's TopicPost (ring pages) and BookItem3 (topic page replies). */
    private Map<String, Object> reviewJson(Review review) {
        Person author = person(review.ggid);
        Review replied = review.upid.isEmpty() ? null : review(review.upid);
        int answers = answers(review);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", review.id);
        json.put("review_id", review.id);
        json.put("topic_id", review.topicId);
        json.put("content", review.content);
        json.put("add_time", review.time);
        json.put("user_name", author.nick_name);
        json.put("nick_name", author.nick_name);
        json.put("userImage", store.absolute(author.userImage));
        json.put("user_level", author.level);
        json.put("praise_count", store.praiseCount(2, review.id));
        json.put("review_count", answers);
        json.put("count", answers);
        json.put("review_obj", replied == null ? "" : person(replied.ggid).nick_name + "：" + replied.content);
        json.put("booklist", review.booklist);
        json.put("level", floor(reviewsOf(review.topicId).indexOf(review) + 1));
        return json;
    }

    /** The floor of a ring's review as the ring page names it (its new posts get the same names). */
    private static String floor(int n) {
        return n == 1 ? "沙发儿" : n == 2 ? "板凳儿" : n == 3 ? "3楼了" : n + "楼";
    }

    private List<Map<String, Object>> reviewsJson(List<Review> list) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Review review : list) {
            items.add(reviewJson(review));
        }
        return items;
    }

    /** Rings newest first; without the topic of the week when past is true. */
    private List<Ring> ringsNewestFirst(boolean past) {
        List<Ring> list = new ArrayList<>(rings);
        Collections.reverse(list);
        if (past && !list.isEmpty()) {
            list.remove(0);
        }
        return list;
    }

    /** topicDetailUrl: topic_id. */
    private synchronized Reply ringDetail(Request req) {
        Ring ring = ring(req.getInt("topic_id", 0));
        return ring == null ? Reply.fail("no_topic", "") : Reply.ok(ringJson(ring));
    }

    /** reviewListUrl: topic_id, pn, ps; the ring's reviews, oldest first (floor by floor). */
    private synchronized Reply reviewList(Request req) {
        return Reply.ok(reviewsJson(req.page(reviewsOf(req.getInt("topic_id", 0)))));
    }

    /** topicReviewUrl: topic_id, pn, ps; the reviews of an editors' topic, newest first. */
    private synchronized Reply topicReview(Request req) {
        List<Review> list = reviewsOf(req.getInt("topic_id", 0));
        Collections.reverse(list);
        return Reply.ok(reviewsJson(req.page(list)));
    }

    /**
     * saveReviewUrl: ggid, topic_id, content, upid (the review answered), book_id / book_name (the books named,
     * comma separated); the new review. The answered reader gets a message replying to it.
     */
    private synchronized Reply saveReview(Request req) {
        Person author = poster(req);
        Ring ring = ring(req.getInt("topic_id", 0));
        String content = req.get("content", "");
        String upid = req.get("upid", "");
        Review replied = upid.isEmpty() ? null : review(upid);
        if (author == null || ring == null || content.trim().isEmpty() || (!upid.isEmpty() && replied == null)) {
            return Reply.fail("review_error", "");
        }
        Review review = new Review();
        review.id = String.valueOf(nextReviewId++);
        review.topicId = ring.id;
        review.ggid = author.ggid;
        review.content = content;
        review.time = Store.now();
        review.upid = upid;
        String[] ids = req.get("book_id", "").split(",");
        String[] names = req.get("book_name", "").split(",");
        for (int i = 0; i < ids.length; i++) {
            Book book = store.book(ids[i].trim().isEmpty() ? 0 : Integer.parseInt(ids[i].trim()));
            if (book != null) {
                review.booklist.add(bookRef(book.BookId, i < names.length && !names[i].isEmpty() ? names[i] : book.BookName));
            }
        }
        reviews.add(review);
        store.addRingReview(String.valueOf(ring.id));
        if (replied != null && !replied.ggid.equals(author.ggid)) {
            InboxMessage message = new InboxMessage();
            message.IsSys = 3;
            message.Content = author.nick_name + "回复了你：æ" + content + "æ";
            message.userName = author.nick_name;
            message.userImage = store.absolute(author.userImage);
            message.TopicId = String.valueOf(ring.id);
            message.ReviewId = review.id;
            message.desggid = author.ggid;
            store.addMessage(replied.ggid, message);
        }
        return Reply.ok(reviewJson(review));
    }

    /** weekTopicUrl: the topic of the week (the newest ring). */
    private synchronized Reply weekTopic(Request req) {
        return rings.isEmpty() ? Reply.fail("no_topic", "") : Reply.ok(ringItem(rings.get(rings.size() - 1)));
    }

    /** topicHotUrl: the topics with the most reviews first. */
    private synchronized Reply hotRings(Request req) {
        List<Ring> list = ringsNewestFirst(false);
        list.sort(Comparator.comparing((Ring r) -> reviewsOf(r.id).size()).reversed());
        return Reply.ok(ringItems(list));
    }

    /** lastTopicUrl: ggid; the past topics, newest first, each request of a user starting one further on. */
    private synchronized Reply lastTopics(Request req) {
        List<Ring> past = ringsNewestFirst(true);
        int batch = pastBatches.merge(req.get("ggid", "tourist"), 1, Integer::sum) - 1;
        if (!past.isEmpty()) {
            Collections.rotate(past, -(batch % past.size()));
        }
        return Reply.ok(ringItems(past));
    }

    /** joinTopicUrl: ggid; the topics the user reviewed in, the one reviewed last first. */
    private synchronized Reply joinedRings(Request req) {
        String ggid = req.get("ggid", "");
        List<Ring> joined = new ArrayList<>();
        for (int i = reviews.size() - 1; i >= 0; i--) {
            Ring ring = ring(reviews.get(i).topicId);
            if (reviews.get(i).ggid.equals(ggid) && ring != null && !joined.contains(ring)) {
                joined.add(ring);
            }
        }
        return Reply.ok(ringItems(joined));
    }

    /** topicHistoryUrl: the past topics, newest first. */
    private synchronized Reply ringHistory(Request req) {
        return Reply.ok(ringItems(ringsNewestFirst(true)));
    }

    // ---- rewards and recommendation tickets ----

    /** rewardUrl: ggid, bookid, money; gift coins are spent first. ErrorMsg no_money when the coins are short. */
    private Reply reward(Request req) {
        User user = store.user(req.get("ggid"));
        Book book = store.book(req.getInt("bookid", 0));
        int money = req.getInt("money", 0);
        if (user == null || book == null || money <= 0) {
            return Reply.fail("reward_error", "");
        }
        synchronized (store) {
            if (user.balance + user.gift < money) {
                return Reply.fail("no_money", "");
            }
            int fromGift = Math.min(user.gift, money);
            user.gift -= fromGift;
            user.balance -= money - fromGift;
        }
        Person p = person(user.ggid);
        Reward reward = new Reward();
        reward.bookId = book.BookId;
        reward.ggid = user.ggid;
        reward.userName = p.nick_name;
        reward.userImage = store.absolute(p.userImage);
        reward.userLevel = p.level;
        reward.amount = money;
        store.addReward(reward);
        return Reply.ok("");
    }

    /**
     * commendUrl: ggid, bookid, num; spends num of the user's tickets on the book. ErrorMsg no_commend (no
     * tickets), recommend_error (a wrong number), recommend_true with {"commend_num": num}.
     */
    private Reply recommendTicket(Request req) {
        User user = store.user(req.get("ggid"));
        Book book = store.book(req.getInt("bookid", 0));
        int num = req.getInt("num", 0);
        if (user == null || book == null) {
            return Reply.fail("recommend_error", "");
        }
        synchronized (store) {
            if (user.userRecommendNum <= 0) {
                return Reply.fail("no_commend", "");
            }
            if (num <= 0 || num > user.userRecommendNum) {
                return Reply.fail("recommend_error", "");
            }
            user.userRecommendNum -= num;
            book.Commend += num;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("commend_num", num);
        return Reply.wrap(true, result, "recommend_true");
    }
}
