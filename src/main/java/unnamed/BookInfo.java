/*
 * Serializable book record whose public fields hold catalogue data, bookshelf state and a nested
 * list, with one conversion to the local CollBookBean.
 */
package unnamed;

import com.evrotia.bookv4.db.entity.CollBookBean;
import java.io.Serializable;
import java.util.List;

public class BookInfo implements Serializable {
    public int BookId;
    public String BookName;
    public String Author;
    public String Webface;
    public String Detail;
    public String FtypeName;
    public String Wordsum;
    public String NewMenu;
    public String PublishName;
    public int IsNewMenuVip;
    public int Commend;
    public int Status;
    public String Tags;
    public int AudioCount;
    public int Selltype;
    public int Discountprice;
    public int Discounttype;
    public int MaxMenuId;
    public int IsNewUpdate;
    public int IsOverdue;
    public String SubmitTime;
    public String Time;
    public List<KeywordInfo> Keywords;
    public String OldimgUrl;
    public String Wapallhit;
    public int Type;
    public String Url;
    public String recommend;
    public String allordermoney;
    public String ogprice;
    public String typeSort;
    public String url;
    public String title;
    public String scsid;
    public String imgUrl;
    public List<BookInfo> list;
    public int order;
    public String addTime;
    /**
     * A book with isDelete set stays in the shelf data, but isBookCollected treats it as not
     * collected.
     */
    public boolean isDelete;
    public boolean isDeleteUpdate;
    public int type;
    public String CollectTime;
    public int dependType;
    public String nativeFilePath;
    public String unReadInfo;
    public String currentMenu;

    /**
     * 本书在本地书籍库中的记录
     */
    public CollBookBean getCollBookBean() {
        CollBookBean bean = new CollBookBean();
        // The bean id is the numeric BookId as a string, for example 1024 becomes "1024", and only
        // id, title and the update flag are set here.
        bean.set_id(String.valueOf(BookId));
        bean.setTitle(BookName);
        // The update flag is true only when IsNewUpdate equals exactly 1; any other value,
        // including 2, gives false.
        bean.setIsUpdate(IsNewUpdate == 1);
        return bean;
    }
}
