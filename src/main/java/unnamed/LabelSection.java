/*
 * A named label section holding its list of books, as plain public fields.
 */
package unnamed;

import java.util.List;

public class LabelSection {
    public String LidName;
    public List<BookInfo> Book;
}
