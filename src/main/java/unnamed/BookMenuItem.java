/*
 * One chapter entry; BookPager draws MenuName as the chapter title.
 */
package unnamed;

public class BookMenuItem {
    public int MenuId;
    public String MenuName;
    public boolean IsVip;
    public boolean HasOrder;
    public boolean isCache;
}
