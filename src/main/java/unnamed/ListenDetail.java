/*
 * Plain data holder; AudioCount is stored apart from AudioList, so the two values need not match.
 */
package unnamed;

import java.util.List;

/**
 * 有声书详情：书和它的全部分集
 */
public class ListenDetail {
    public int BookId;
    public String BookName;
    public int AudioCount;
    public List<AudioInfo> AudioList;
}
