/*
 * Plain data holder for an audio entry and its list display flags.
 */
package unnamed;

public class AudioItem {
    public String AudioTitle;
    public String AudioUrl;
    public String BookName;
    public String Webface;
    public boolean isLoading;
    public boolean isPlay;
    public boolean isPop;
}
