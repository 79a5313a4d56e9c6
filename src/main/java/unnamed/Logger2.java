package unnamed;

/**
 * Implementations return 0 when the message is not written.
 */
public interface Logger2 {
    
    //最常用的 log 方法
    int log(Object l, Object... format);

    
}
