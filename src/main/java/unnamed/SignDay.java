/*
 * One day entry: weekday, date, is_sign, is_gift strings and visiable.
 */
package unnamed;

public class SignDay {
    public String weekday;
    public String is_sign;
    public String is_gift;
    public String date;
    public boolean visiable;
}
