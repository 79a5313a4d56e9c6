/*
 * Search result fields: BookId, BookName, Author, Webface, Detail, PublishName, dependType.
 */
package unnamed;

public class SearchBook {
    public int BookId;
    public String BookName;
    public String Author;
    public String Webface;
    public String Detail;
    public String PublishName;
    public int dependType;
}
