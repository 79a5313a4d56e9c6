package unnamed;

public class PlugItem {
    public String Id;
    public String isHide;
    public boolean hasOccur;
}
