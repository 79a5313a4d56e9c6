/*
 * Holds a balance string and the calendar_week list of SignDay entries.
 */
package unnamed;

import java.util.List;

public class SignData {
    public String balance;
    public List<SignDay> calendar_week;
}
