/*
 * Plain holder of a font entry's Id, Title, DownUrl and Size, plus a type and a hasOccur flag.
 */
package unnamed;

public class FontItem {
    public String Id;
    public String Title;
    public String DownUrl;
    public String Size;
    public int type;
    public boolean hasOccur;
}
