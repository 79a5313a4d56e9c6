/*
 * Data holder for one titled section: an integer type, a title and its list of BookInfo.
 */
package unnamed;

import java.util.List;

public class BookSection {
    public int type;
    public String title;
    public List<BookInfo> list;
}
