/*
 * Public-field record for one recharge history row, parsed by Gson in RechargeRecordTask.
 */
package unnamed;

public class RechargeRecord {
    public String add_date;
    public String info;
}
