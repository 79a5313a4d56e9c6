/*
 * Sorts BookInfo entries by their order field, ascending, by subtracting the two values.
 */
package unnamed;

import java.util.Comparator;

public class OrderComparator implements Comparator<Object> {

    @Override
    public int compare(Object lhs, Object rhs) {
        BookInfo lhsInfo = (BookInfo) lhs;
        BookInfo rhsInfo = (BookInfo) rhs;
        return lhsInfo.order - rhsInfo.order;
    }
}
