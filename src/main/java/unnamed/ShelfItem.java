/*
 * Data holder with title, img and link strings.
 */
package unnamed;

public class ShelfItem {
    public String title;
    public String img;
    public String link;
}
