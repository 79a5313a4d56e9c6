package unnamed;

import java.io.Serializable;

/**
 * Serializable coupon with ids, texts, start and end times, and integer type, money and img
 * fields.
 */
public class Coupon implements Serializable {
    public String id;
    public int ticketid;
    public String name;
    public String title;
    public String content;
    public String instructions;
    public String starttime;
    public String endtime;
    public int type;
    public int money;
    public int img;
}
