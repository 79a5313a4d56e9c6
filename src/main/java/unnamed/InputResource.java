/*
 * A contract with a single method, close(), that returns nothing.
 */
package unnamed;

/**
 * 可关闭的输入资源
 */
public interface InputResource {
    void close();
}
