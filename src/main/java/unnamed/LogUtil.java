package unnamed;

public final class LogUtil{

    /**
     * Every LogUtil call goes through this one shared logger.
     */
    protected static Logger2 impl = new AndroidLogger();
    
    /**
     * 输出log信息
     * @param l
     * 		要输出的信息
     * @param format
     * 		格式化参数
     * @return
     * 		Log.println的返回值, 未输出时为0
     */
    public static int log(Object l, Object... format){
        return impl.log(l, format);
    }
    
    
}
