/*
 * Asks the server for the latest app version and returns it as a VersionInfo whose three private
 * fields are read through getters. get sends the current build details with the common parameters
 * and returns null when the server reports failure or an empty body. Otherwise it parses the body
 * with Gson, which fills versionCode, downloadUrl and updateLog by name.
 */
package unnamed;

import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * 服务器上的最新版本: 版本号、安装包下载地址、更新日志
 */
public class VersionInfo {

    private int versionCode;
    private String downloadUrl;
    private String updateLog;

    /**
     * 向服务器查询最新版本
     *
     * @param bookId        书籍ID(全本书城为 10000000)
     * @param channel       渠道代码
     * @param sourceId      渠道ID
     * @param versionName   当前版本名
     * @param versionCode   当前版本号
     * @param versionStatus 阅读特效设置(rdreadspecialeffects)
     * @return 最新版本, 服务器没有版本信息时为 null
     * @throws ApiException 网络错误或返回内容无法解析
     */
    public static VersionInfo get(int bookId, String channel, int sourceId, String versionName, int versionCode,
                                  String versionStatus) throws ApiException {
        Map<String, Object> params = RequestHelper.buildCommonParams();
        params.put(ApiPaths.paramBookId, bookId);
        params.put("channel", channel);
        params.put("sourceid", sourceId);
        params.put("versionname", versionName);
        params.put(ApiPaths.paramVersionCode, versionCode);
        params.put("status", versionStatus);
        ApiResponse response = ApiClient.request(ApiPaths.versionUrl, params, false, true);
        if (!response.Success || StringUtils.isEmpty(response.Content)) {
            return null;
        }
        try {
            return new GsonBuilder().create().fromJson(response.Content, VersionInfo.class);
        } catch (RuntimeException e) {
            // Parse errors surface as ApiException with a version: prefix, so callers handle one
            // exception type for both network and format failures.
            throw new ApiException("version: " + e.getMessage(), e);
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }
}
