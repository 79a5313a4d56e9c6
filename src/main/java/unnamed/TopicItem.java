/*
 * Serializable topic record with public fields, including lists of BookListItem and TopicRingUser
 * entries, and no methods.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class TopicItem implements Serializable {
    public int id;
    public String topic_name;
    public String topic_description1;
    public String topimage_url;
    public int praise_num;
    public int review_num;
    public List<BookListItem> book_list;
    public List<TopicRingUser> userlist;
}
