/*
 * Public-field record of one recommended app: id, name, title, logo, size, count, guli, link and
 * version name.
 */
package unnamed;

public class RecommendApp {
    public String id;
    public String name;
    public String title;
    public String logo;
    public String size;
    public String count;
    public String guli;
    public String link;
    public String versionname;
}
