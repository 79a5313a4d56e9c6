/*
 * Plain holder of public String fields with no methods; every field is null until assigned.
 */
package unnamed;

public class RewardInfo {
    public String id;
    public String title;
    public String info;
    public String receive_time;
    public String books;
    public String empiric;
    public String doudou;
    public String guli;
    public String is_start;
    public String conditions;
}
