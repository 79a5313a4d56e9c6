/*
 * Plain holder of two CategoryType lists, boylist and girllist.
 */
package unnamed;

import java.util.List;

public class BoutiqueClassify {
    public List<CategoryType> boylist;
    public List<CategoryType> girllist;
}
