/*
 * An entry with typeId, name and an isCheck boolean.
 */
package unnamed;

public class SortItem {
    public String typeId;
    public String name;
    public boolean isCheck;
}
