/*
 * Plain data holder: an isNew int, one hot book and three BookInfo lists.
 */
package unnamed;

import java.util.List;

public class GuessInfo {
    public int isNew;
    public BookInfo hot;
    public List<BookInfo> like;
    public List<BookInfo> record_like;
    public List<BookInfo> collect_like;
}
