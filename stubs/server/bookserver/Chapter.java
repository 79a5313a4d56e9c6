// Server replacement (stands in for the app's book server): one chapter of a book.
package bookserver;

/**
 * A chapter from data/chapters/<BookId>.json: its title, its text (paragraphs split by "\n") and its price.
 */
public class Chapter {
    public String MenuName;
    public String text;
    /** coins to read it (a VIP chapter); 0 or absent: free */
    public int price;
}
