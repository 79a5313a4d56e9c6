package unnamed;

/**
 * 返回无参数, 无返回值的回调方法.<br>
 */
public interface VoidCallback {
    /**
     * Same shape as Runnable but a separate type, so the two are not interchangeable as
     * parameters.
     */
    public void run();
}
