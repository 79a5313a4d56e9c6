/*
 * Serializable record of a monthly area's id, title, prices, end time, notes, pictures and
 * purchase flag, all stored as strings.
 */
package unnamed;

import java.io.Serializable;

public class MonthArea implements Serializable {
    public String area_id;
    public String title;
    public String price;
    public String ogprice;
    public String order_end_time;
    public String apknotes;
    public String wap_pic;
    public String apk_list_pic;
    public String is_buy;
}
