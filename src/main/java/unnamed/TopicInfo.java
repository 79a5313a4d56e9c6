/*
 * Serializable topic row. TopicListAdapter shows its fields, treats topicType 2 as a voice topic,
 * and reads and clears playing as client-side state.
 */
package unnamed;

import java.io.Serializable;

public class TopicInfo implements Serializable {
    public String topicId;
    public String bookId;
    public String BookName;
    public String Webface;
    public String userName;
    public String userImage;
    public int userLevel;
    public String ggid;
    public String topicContent;
    public String topicTime;
    public int zanCount;
    public int commentCount;
    public int topicType;
    public boolean isZan;
    public boolean playing;
}
