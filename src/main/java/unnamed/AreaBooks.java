/*
 * Data holder pairing a MonthArea with its list of BookItem entries.
 */
package unnamed;

import java.util.List;

public class AreaBooks {
    public MonthArea area;
    public List<BookItem> booklist;
}
