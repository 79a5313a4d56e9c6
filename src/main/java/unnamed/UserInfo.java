/*
 * Serializable holder of public user fields with no methods. It carries account values such as
 * balance and level alongside topic-style fields such as topicContent and zanCount. Unassigned
 * fields stay 0 or null.
 */
package unnamed;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public int status_code;
    public String ggid;
    public String endtime;
    public int week_time;
    public String total_time;
    public String bank;
    public String imgUrl;
    public String name;
    public String last_name;
    public String mobile;
    public int balance;
    public int userRecommendNum;
    public int gift_money;
    public int charge_money;
    public int doudou;
    public String site_nick_name;
    public String face_pic;
    public int level;
    public int isBindMobile;
    public String userName;
    public String userImage;
    public int userLevel;
    public String topicContent;
    public String topicTime;
    public int zanCount;
    public int commentCount;
}
