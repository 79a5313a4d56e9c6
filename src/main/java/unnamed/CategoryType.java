package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable top-level category with id, name, count, two face images and its Stype sub-category
 * list.
 */
public class CategoryType implements Serializable {
    public String FtypeId;
    public String FtypeName;
    public String Count;
    public String FaceImg0;
    public String FaceImg1;
    public List<CategorySubType> Stype;
}
