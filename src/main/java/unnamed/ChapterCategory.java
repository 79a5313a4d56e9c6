/*
 * Plain fields with getters: title, chapterUrl, cacheFile, and selected, which marks the entry
 * currently chosen.
 */
package unnamed;

/**
 * 阅读页底部目录中的一章
 */
public class ChapterCategory {
    public String title;
    public String chapterUrl;
    public String cacheFile;
    public boolean selected;

    public String getTitle() {
        return title;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public String getCacheFile() {
        return cacheFile;
    }

    public boolean isSelected() {
        return selected;
    }
}
