/*
 * Holder parsed from the reward-info response by RewardInfoTask; last is a list of strings.
 */
package unnamed;

import java.util.List;

public class RewardInfo2 {
    public List<String> last;
}
