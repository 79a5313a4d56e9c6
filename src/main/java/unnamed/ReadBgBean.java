/*
 * Background colour option: a colour int and whether it is currently selected.
 */
package unnamed;

/**
 * 阅读背景色选项
 */
public class ReadBgBean {
    public int bgColor;
    public boolean select;

    public int getBgColor() {
        return bgColor;
    }

    public boolean isSelect() {
        return select;
    }
}
