/*
 * Book id, chapter id and chapter name for one entry.
 */
package unnamed;

/**
 * 书籍更新章节列表（menuUpdateListUrl）中的一章
 */
public class ChapterItem {
    public int BookId;
    public int MenuId;
    public String MenuName;
}
