/*
 * A name paired with a mutable isCheck flag.
 */
package unnamed;

public class OrderItem {
    public String name;
    public boolean isCheck;
}
