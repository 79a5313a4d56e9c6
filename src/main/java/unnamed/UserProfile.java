/*
 * Two MonthArea lists: thisMonth and otherMonth.
 */
package unnamed;

import java.util.List;

public class UserProfile {
    public List<MonthArea> thisMonth;
    public List<MonthArea> otherMonth;
}
