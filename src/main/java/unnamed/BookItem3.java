/*
 * Serializable record linking a topic id and a book with text content, user details and counts;
 * bookInfo can carry a full BookInfo next to the flat book_id and book_name fields.
 */
package unnamed;

import java.io.Serializable;

public class BookItem3 implements Serializable {
    public String id;
    public int topic_id;
    public int book_id;
    public String book_name;
    public String author;
    public String content;
    public String add_time;
    public String image_url;
    public String img;
    public String period;
    public String people;
    public String user_name;
    public String userImage;
    public int count;
    public int user_level;
    public BookInfo bookInfo;
}
