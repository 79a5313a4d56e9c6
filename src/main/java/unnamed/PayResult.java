/*
 * Gson target for one order-info entry; money fields are strings, while ticket_num and hasPay are
 * ints.
 */
package unnamed;

public class PayResult {
    public String type;
    public String data;
    public String guli;
    public String pay_money;
    public String gift_money;
    public String no_money;
    public int ticket_num;
    public int hasPay;
}
