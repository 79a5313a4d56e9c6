// Server replacement (stands in for the app's book server): a message in a user's inbox.
package bookserver;

/**
 * One message of a user's inbox, as the app's MessageItem reads it: IsSys 1 a system notice (HTML
 * Content), 2 a reply to a comment (Uid), 3 a reply to a review (TopicId, ReviewId), 0 a plain message;
 * for IsSys != 1 the highlighted part of Content is wrapped in "æ". desggid is the sender.
 */
public class InboxMessage {
    public String id;
    public int IsSys;
    public String Content = "";
    public String AddTime = "";
    public String userName = "";
    public String userImage = "";
    public String Uid = "";
    public String TopicId = "";
    public String ReviewId = "";
    public String desggid = "";

    /** read once the inbox page holding it was listed */
    transient boolean read;
}
