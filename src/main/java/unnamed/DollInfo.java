/*
 * Plain holder of three strings: month, has_doll and doll_pic.
 */
package unnamed;

public class DollInfo {
    public String month;
    public String has_doll;
    public String doll_pic;
}
