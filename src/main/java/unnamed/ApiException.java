/*
 * Checked exception thrown by ApiClient; the second constructor keeps the underlying I/O or parse
 * error as its cause.
 */
package unnamed;

/**
 * 接口请求失败(网络错误、服务器错误、返回内容无法解析)
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
