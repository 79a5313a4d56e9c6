/*
 * Sorts BookInfo entries by addTime, newest first, and places entries with an empty addTime after
 * all dated ones.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class AddTimeComparator implements Comparator<Object> {
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    @Override
    public int compare(Object lhs, Object rhs) {
        BookInfo lhsInfo = (BookInfo) lhs;
        BookInfo rhsInfo = (BookInfo) rhs;
        if (TextUtils.isEmpty(lhsInfo.addTime) || TextUtils.isEmpty(rhsInfo.addTime)) {
            // If both are empty the result is 0; if only lhs is empty it gets 1 and moves back;
            // otherwise rhs is the empty one and lhs goes first with -1.
            return TextUtils.isEmpty(lhsInfo.addTime) ? (TextUtils.isEmpty(rhsInfo.addTime) ? 0 : 1) : -1;
        }

        Date lhsDate = StringUtils.parseDate(lhsInfo.addTime);
        Date rhsDate = StringUtils.parseDate(rhsInfo.addTime);
        // The order is descending: 2000 ms against 1000 ms returns -1, so the later time is placed
        // first.
        if (lhsDate.getTime() > rhsDate.getTime()) {
            return -1;
        }

        return lhsDate.getTime() < rhsDate.getTime() ? 1 : 0;
    }
}
