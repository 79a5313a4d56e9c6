/*
 * One selectable entry: its display name and whether it is currently checked.
 */
package unnamed;

public class SellWellItem {
    public String name;
    public boolean isCheck;
}
