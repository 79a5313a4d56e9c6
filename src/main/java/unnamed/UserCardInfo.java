/*
 * Profile card data: name, image, level, three int counts, Fans as text, an AudioItem list and one
 * readHistory book.
 */
package unnamed;

import java.util.List;

public class UserCardInfo {
    public String userImage;
    public String userName;
    public int level;
    public int CollectCount;
    public int OrderCount;
    public int AudioCount;
    public String Fans;
    public List<AudioItem> AudioList;
    public BookInfo readHistory;
}
