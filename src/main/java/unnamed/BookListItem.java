/*
 * Serializable book entry with id, name, author, image URL and menumaxid.
 */
package unnamed;

import java.io.Serializable;

public class BookListItem implements Serializable {
    public int book_id;
    public String book_name;
    public String author_name;
    public String image_url;
    public int menumaxid;
}
