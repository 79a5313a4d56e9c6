/*
 * Serializable post record. Serializing it also writes booklist, so each BookListItem in that list
 * must be serializable too.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class TopicPost implements Serializable {
    public String review_id;
    public int topic_id;
    public String nick_name;
    public String userImage;
    public String content;
    public String add_time;
    public String review_obj;
    public int praise_count;
    public int review_count;
    public List<BookListItem> booklist;
    public String level;
}
