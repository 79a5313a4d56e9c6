/*
 * Data holder with four strings: type, url, content and msg.
 */
package unnamed;

public class MessageInfo {
    public String type;
    public String url;
    public String content;
    public String msg;
}
