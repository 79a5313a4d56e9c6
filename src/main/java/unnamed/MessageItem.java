/*
 * Message record with public fields; IsSys is an int flag, while the ids and the time are kept as
 * strings.
 */
package unnamed;

public class MessageItem {
    public String id;
    public int IsSys;
    public String Content;
    public String AddTime;
    public String userName;
    public String userImage;
    public String Uid;
    public String TopicId;
    public String ReviewId;
    public String desggid;
}
