/*
 * Public-field record of a recharge entry: add and validate dates, info text, and blank.
 */
package unnamed;

public class RechargeItem {
    public String add_date;
    public String validate_date;
    public String info;
    public String blank;
}
