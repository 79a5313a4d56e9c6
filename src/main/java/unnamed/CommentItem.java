package unnamed;

import java.io.Serializable;

/**
 * Serializable comment record: id, content, date, author name and image, ggid, reply text and
 * level.
 */
public class CommentItem implements Serializable {
    public String commentId;
    public String commentContent;
    public String commentDate;
    public String userName;
    public String userImage;
    public String ggid;
    public String replyUserString;
    public int userLevel;
}
