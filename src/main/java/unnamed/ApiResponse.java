/*
 * Plain result holder with public fields and no behaviour of its own.
 */
package unnamed;

/**
 * 接口返回的数据包: 是否成功、内容(JSON 文本或纯文本)、错误信息
 */
public class ApiResponse {
    public boolean Success;
    public String Content;
    public String ErrorMsg;

    public ApiResponse() {
    }
}
