/*
 * Serializable record of a user's ggid, nick_name and userImage.
 */
package unnamed;

import java.io.Serializable;

public class TopicRingUser implements Serializable {
    public String ggid;
    public String nick_name;
    public String userImage;
}
