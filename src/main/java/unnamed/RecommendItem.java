/*
 * Public-field record pairing an area_id string with a list of integer book ids.
 */
package unnamed;

import java.util.List;

public class RecommendItem {
    public String area_id;
    public List<Integer> book_id;
}
