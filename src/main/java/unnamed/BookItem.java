/*
 * Data holder for one book in a list, using snake_case field names.
 */
package unnamed;

public class BookItem {
    public int book_id;
    public String book_name;
    public String author_name;
    public String ftype_name;
    public String description;
    public String imgUrl;
    public String ogprice;
}
