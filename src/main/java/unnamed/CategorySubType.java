package unnamed;

import java.io.Serializable;

/**
 * Serializable second-level category with its parent's FtypeId and FtypeName, two face images and
 * a selected flag.
 */
public class CategorySubType implements Serializable {
    public String StypeId;
    public String StypeName;
    public String FaceImg0;
    public String FaceImg1;
    public String FtypeId;
    public String FtypeName;
    public int selected;
}
