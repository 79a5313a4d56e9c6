/*
 * Keeps the user's label selections (categories with subtypes and a selected flag) in a JSON file
 * per gender under USER_DIR and reports them to a Handler. The constructor picks the file from the
 * gender, and the type code picks what dispatch does. Types 3, 11 and 21 load labels, 5 saves one
 * subtype's flag and 6 collects the selected subtype ids. Loading posts what the file holds. When
 * the file is more than a day old it downloads the list, copies the stored selected flags onto it
 * by FtypeId and StypeId, and rewrites the file. getSelectedIds and getSelectedNames read both
 * gender files whatever the instance's gender.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 标签管理
 */
public class LabelManager  {
    private Handler handler;
    private CacheManager cache = CacheManager.getInstance();
    private Gson gson = new GsonBuilder().create();
    private int type;

    /**
     * Directory under AppPaths.basePath that holds label_boy.dat and label_girl.dat.
     */
    public static final String USER_DIR = AppPaths.basePath + "user/";

    /**
     * Set once in the constructor: gender "1" gives label_boy.dat and any other value gives
     * label_girl.dat. The gender must not be null, since equals is called on it.
     */
    public String fileName;
    public LabelManager(Context context,Handler handler, int type, String gender) {
        super();
        this.handler = handler;
        this.type = type;
        if(gender.equals("1")){
            fileName = "label_boy.dat";
        }else{
            fileName = "label_girl.dat";
        }
    }

    /**
     * The arguments depend on type. Types 3, 11 and 21 take the gender string sent to the server
     * as attr. Type 5 takes the parent category's FtypeId and a CategorySubType carrying the new
     * selected value. Type 6 takes none. All work, including file access, runs on the caller's
     * thread.
     */
    public void dispatch(Object... params) {
        Object result = null;
        if (type == 3
                || type == 11
                || type == 21) {
            result = loadLabels((String) params[0]);
            sendResult(result);
        } else if (type == 5) {
            // Type 5 posts no message and drops the save result.
            saveSelection((String) params[0], (CategorySubType) params[1]);
        } else if (type == 6) {
            result = getSelectedIds();
            sendResult(result);
        } else {
            sendResult(null);
        }
    }

    /**
     * Maps type to a message code: 3 to 1002, 6 to 7, 11 to 1010 and 21 to 1020. Any other type, 5
     * included, posts nothing.
     */
    public void sendResult(Object result) {
        if (type == 3)
            handler.obtainMessage(1002, result).sendToTarget();
        else if (type == 6)
            handler.obtainMessage(7, result).sendToTarget();
        else if (type == 11)
            handler.obtainMessage(1010, result).sendToTarget();
        else if (type == 21)
            handler.obtainMessage(1020, result).sendToTarget();
    }

    /**
     * For types 11 and 21 a non-empty file is posted and the method stops without any download.
     * For type 3 the file list is posted and the method goes on to the age check. It returns a
     * list only when a download produced a non-empty one, and null otherwise.
     */
    private List<CategoryType> loadLabels(String gender) {
        List<CategoryType> aList = readCachedLabels();
        if (aList != null && !aList.isEmpty()) {
            if (type == 11) {
                handler.obtainMessage(1010, aList).sendToTarget();
                return null;
            } else if (type == 21) {
                handler.obtainMessage(1020, aList).sendToTarget();
                return null;
            } else if (type == 3) {
                handler.obtainMessage(1002, aList).sendToTarget();
            }
        }
        String path = USER_DIR + fileName;
        // The 24*60 age limit gates the download; while the file is fresh, nothing is requested.
        if (cache.isFileExpired(path, 24 * 60)) {
            Map<String, Object> reqParams = RequestHelper.buildCommonParams();
            reqParams.put("attr", gender);
            ApiResponse rs = RequestHelper.requestCached(ApiPaths.bookStypeIndexUrl, reqParams, false, null);
            if (rs == null) {
                return null;
            } else {
                try {
                    // This first parse only checks that the response is a non-empty list;
                    // parseLabels parses it again for the merge.
                    Type type = new TypeToken<List<CategoryType>>() {
                    }.getType();
                    aList = gson.fromJson(rs.Content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (aList == null || aList.isEmpty()) {
                    return null;
                } else {
                    aList = parseLabels(rs.Content);
                    return aList;
                }
            }
        }
        return null;
    }

    /**
     * Each stored category is matched to a fresh one by FtypeId. Each fresh subtype then takes the
     * selected value of the stored subtype with the same StypeId; subtypes that are not stored
     * keep the server value. Example: stored category "1" has subtype "a" with selected 1, and the
     * fresh category "1" has "a" and "b" with 0. The result has "a" at 1 and "b" at 0. Any
     * exception is logged and gives null.
     */
    public List<CategoryType> parseLabels(String response) {
        try {
            String storage = FileUtil.readFile(LabelManager.USER_DIR + fileName);
            Type type = new TypeToken<List<CategoryType>>() {
            }.getType();
            Gson gson = new Gson();

            List<CategoryType> aList = gson.fromJson(response, type);
            //对缓存类型两两匹配
            if (!StringUtils.isEmpty(storage)) {
                List<CategoryType> readList = gson.fromJson(storage, type);
                if (readList != null) {
                    for (int i = 0; i < readList.size(); i++) {
                        for (int j = 0; j < aList.size(); j++) {
                            if (aList.get(j).FtypeId.equals(readList.get(i).FtypeId)) {
                                for (int k = 0; k < aList.get(j).Stype.size(); k++) {
                                    for (int m = 0; m < readList.get(i).Stype.size(); m++) {
                                        if (aList.get(j).Stype.get(k).StypeId.equals(readList.get(i).Stype.get(m).StypeId)) {
                                            aList.get(j).Stype.get(k).selected = readList.get(i).Stype.get(m).selected;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The merged list replaces the whole file (append is false); with no stored file,
                // the raw response is written as it came.
                String result = gson.toJson(aList);
                FileUtil.writeFile(LabelManager.USER_DIR, fileName, result, false);
            } else
                FileUtil.writeFile(LabelManager.USER_DIR, fileName, response, false);
            return aList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the category whose FtypeId equals subTypeId and sets selected on its first subtype
     * with bo's StypeId. It then writes the whole list back. The return value is false on every
     * path.
     */
    public boolean saveSelection(String subTypeId, CategorySubType bo) {
        try {
            String storage = FileUtil.readFile(LabelManager.USER_DIR + fileName);
            Type type = new TypeToken<List<CategoryType>>() {
            }.getType();
            Gson gson = new Gson();
            List<CategoryType> aList = gson.fromJson(storage, type);
            if (aList != null) {
                //对缓存类型两两匹配
                for (int i = 0; i < aList.size(); i++) {
                    if (subTypeId.equals(aList.get(i).FtypeId)) {
                        for (int j = 0; j < aList.get(i).Stype.size(); j++) {
                            if (bo.StypeId.equals(aList.get(i).Stype.get(j).StypeId)) {
                                aList.get(i).Stype.get(j).selected = bo.selected;
                                break;
                            }
                        }
                    }
                }
            }
            String result = gson.toJson(aList);
            if (!result.equals(""))
                FileUtil.writeFile(LabelManager.USER_DIR, fileName, result, false);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the stored list only when it holds at least one category. An empty file, the text
     * "[]", a parse error or a null parse all give null, which loadLabels reads as no cached data.
     */
    private List<CategoryType> readCachedLabels() {
        try {
            List<CategoryType> aList = new ArrayList<CategoryType>();
            String content = FileUtil.readFile(LabelManager.USER_DIR + fileName);
            LogUtil.log(content);
            if (!StringUtils.isEmpty(content) && !content.equals("[]")) {
                Type type = new TypeToken<List<CategoryType>>() {
                }.getType();
                Gson gson = new Gson();
                aList = gson.fromJson(content, type);
            }
            if (aList != null && !aList.isEmpty()) {
                return aList;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取带有标签选中的细分类型列表
     */
    public static String getSelectedNames() {
        String res = "";
        //分别从boy和girl中读取已选择的标签信息
        try {
            String storageBoy = FileUtil.readFile(USER_DIR + "label_boy.dat");
            String storageGirl = FileUtil.readFile(USER_DIR + "label_girl.dat");
            List<CategoryType> boyBOs = null;
            List<CategoryType> girlBOs = null;
            if (!StringUtils.isEmpty(storageBoy) && !storageBoy.equals("[]")) {
                Type type = new TypeToken<List<CategoryType>>() {
                }.getType();
                Gson gson = new Gson();
                boyBOs = gson.fromJson(storageBoy, type);
            }
            if (!StringUtils.isEmpty(storageGirl) && !storageGirl.equals("[]")) {
                Type type = new TypeToken<List<CategoryType>>() {
                }.getType();
                Gson gson = new Gson();
                girlBOs = gson.fromJson(storageGirl, type);
            }

            if (boyBOs != null && !boyBOs.isEmpty()) {
                for (CategoryType subType : boyBOs) {
                    for (CategorySubType categoryType : subType.Stype) {
                        if (categoryType.selected == 1) {
                            res = res + subType.FtypeName + ",";
                            break;
                        }
                    }
                }
            }

            if (girlBOs != null && !girlBOs.isEmpty()) {
                for (CategoryType subType : girlBOs) {

                    for (CategorySubType categoryType : subType.Stype) {
                        if (categoryType.selected == 1) {
                            res = res + subType.FtypeName + ",";
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Unlike getSelectedNames, lists the StypeId of every selected subtype, so selected ids "3"
     * and "7" give "3,7," with the trailing comma kept. Both gender files are read whatever the
     * instance's fileName.
     */
    private String getSelectedIds() {
        String stypeIds = "";

        try {
            String storageBoy = FileUtil.readFile(USER_DIR + "label_boy.dat");
            String storageGirl = FileUtil.readFile(USER_DIR + "label_girl.dat");
            List<CategoryType> boyBOs = null;
            List<CategoryType> girlBOs = null;
            if (!StringUtils.isEmpty(storageBoy) && !storageBoy.equals("[]")) {
                Type type = new TypeToken<List<CategoryType>>() {
                }.getType();
                Gson gson = new Gson();
                boyBOs = gson.fromJson(storageBoy, type);
            }
            if (!StringUtils.isEmpty(storageGirl) && !storageGirl.equals("[]")) {
                Type type = new TypeToken<List<CategoryType>>() {
                }.getType();
                Gson gson = new Gson();
                girlBOs = gson.fromJson(storageGirl, type);
            }

            if (boyBOs != null && !boyBOs.isEmpty()) {
                for (CategoryType subType : boyBOs) {
                    for (CategorySubType categoryType : subType.Stype) {
                        if (categoryType.selected == 1) {
                            stypeIds = stypeIds + categoryType.StypeId + ",";
                        }
                    }
                }
            }

            if (girlBOs != null && !girlBOs.isEmpty()) {
                for (CategoryType subType : girlBOs) {
                    for (CategorySubType categoryType : subType.Stype) {
                        if (categoryType.selected == 1) {
                            stypeIds = stypeIds + categoryType.StypeId + ",";
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stypeIds;
    }
}
