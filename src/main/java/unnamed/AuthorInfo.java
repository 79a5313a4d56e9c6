/*
 * Groups four separate BookInfo lists under short field names.
 */
package unnamed;

import java.util.List;

public class AuthorInfo {
    public List<BookInfo> listxs;
    public List<BookInfo> listth;
    public List<BookInfo> listzb;
    public List<BookInfo> listmf;
}
