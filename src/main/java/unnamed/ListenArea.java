/*
 * Two book lists, named longlist and editorlist, as plain public fields.
 */
package unnamed;

import java.util.List;

public class ListenArea {
    public List<BookInfo> longlist;
    public List<BookInfo> editorlist;
}
