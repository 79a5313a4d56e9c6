/*
 * Public-field record for one ranking entry, filled by Gson from JSON in RelatedBookLoadTask.
 */
package unnamed;

public class RankItem {
    public String username;
    public String userImage;
    public String ggid;
    public String sick;
    public int userLevel;
}
