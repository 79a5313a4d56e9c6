// Server replacement (stands in for the app's book server): one chapter of a book.
package bookserver;

/**
 * A chapter from data/chapters/<BookId>.json: its title and its text (paragraphs split by "\n").
 */
public class Chapter {
    public String MenuName;
    public String text;
}
