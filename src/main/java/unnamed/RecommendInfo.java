/*
 * Gson target for the recommended-app response: Type, Recommend, explain text and the list of
 * apps.
 */
package unnamed;

import java.util.List;

public class RecommendInfo {
    public int Type;
    public int Recommend;
    public String explain;
    public List<RecommendApp> list;
}
