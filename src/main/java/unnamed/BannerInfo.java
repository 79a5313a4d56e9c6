/*
 * Data holder for one banner entry; every field is a string.
 */
package unnamed;

public class BannerInfo {
    public String id;
    public String type;
    public String weekstr;
    public String img;
    public String url;
    public String name;
}
