/*
 * Holds a single search keyword string in keyStr.
 */
package unnamed;

public class SearchKey {
    public String keyStr;
}
