/*
 * Month data: month, gift and resign strings plus SignDay entries.
 */
package unnamed;

import java.util.List;

public class SignCalendar {
    public String month;
    public String gift;
    public String resign;
    public List<SignDay> attendanceCalendars;
}
