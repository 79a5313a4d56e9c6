/*
 * Serializable holder of public task fields with no methods; its int fields start at 0, and its
 * object fields at null, until assigned.
 */
package unnamed;

import java.io.Serializable;

public class TaskItem implements Serializable {
    public int id;
    public String title;
    public String text;
    public String tips;
    public String condition;
    public int is_finish;
    public int schedule;
    public String gift_money;
    public int start;
    public int end;
    public String startTxt;
    public String endTxt;
    public boolean showProgress;
    public int progressType;
}
