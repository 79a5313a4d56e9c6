/*
 * Mutable page record for vertical reading, with public fields and matching getters and setters.
 * Both the fields and the setters change the same state.
 */
package unnamed;

import java.util.List;

/**
 * 竖向阅读中的一页：所属章节、起始位置、进度与各行文字
 */
public class PageContent {
    public int currnetMenuId;
    public String MenuName;
    public int begin;
    /**
     * Progress is held as a string, not a number.
     */
    public String percent;
    public List<String> content;

    public int getCurrnetMenuId() {
        return currnetMenuId;
    }

    public void setCurrnetMenuId(int currnetMenuId) {
        this.currnetMenuId = currnetMenuId;
    }

    public String getMenuName() {
        return MenuName;
    }

    public void setMenuName(String menuName) {
        MenuName = menuName;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }
}
