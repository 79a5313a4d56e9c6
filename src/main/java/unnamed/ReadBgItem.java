/*
 * Background swatch entry holding the int bg and a selected flag, both public and also settable
 * through setters.
 */
package unnamed;

/**
 * 阅读设置中的一个背景方块
 */
public class ReadBgItem {
    public int bg;
    public boolean select;

    public void setBg(int bg) {
        this.bg = bg;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
