// Server replacement (stands in for the app's book server): a reading-history entry.
package bookserver;

/**
 * One book's last read position, as the app's ReadRecord reads it.
 */
public class ReadRecord {
    public int book_id;
    public String book_name;
    public String author_name;
    public String image_url;
    public int menu_id;
    public String menu_name;
    public String read_time;
    public int buf_begin;
    public int buf_end;
    public String percent;
}
