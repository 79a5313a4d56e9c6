// Server replacement (stands in for the app's book server): a reward given to a book's author.
package bookserver;

/**
 * Coins a reader gave to a book's author (the book page shows the latest ones and the ranking of the
 * book's fans). Kept by the Store.
 */
public class Reward {
    public int bookId;
    public String ggid = "";
    public String userName = "";
    public String userImage = "";
    public int userLevel;
    public int amount;
    public String time = "";
}
