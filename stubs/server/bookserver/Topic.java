// Server replacement (stands in for the app's book server): a topic of a book's discussion board.
package bookserver;

/**
 * A topic posted on a book's board, as the app's TopicInfo reads it (bookId as text; topicType 2 is a
 * voice topic). Kept by the Store: the board lists them, posts, likes and comments change them.
 */
public class Topic {
    public String topicId;
    public String bookId;
    public String BookName = "";
    public String Webface = "";
    public String ggid = "";
    public String userName = "";
    public String userImage = "";
    public int userLevel;
    public String topicContent = "";
    public String topicTime = "";
    public int zanCount;
    public int commentCount;
    public int topicType;
}
