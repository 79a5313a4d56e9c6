/*
 * Writes messages to the Android log at error priority, splitting long text into chunks of up to
 * 4000 characters. The static level and tag are shared by all instances; at debug level or lower
 * each chunk's tag also gets the caller's file and line.
 */
package unnamed;

import android.util.Log;

public class AndroidLogger implements Logger2 { 

    protected static int logLevel = 2;
    
    protected static String tagPrefix = "";

    protected static String tag = "";
    
    public AndroidLogger(){
    }

    @Override
    public int log(Object msg, Object... format){
    	// Returns 0 without printing when the level is above error; the default level of 2 lets
    	// every message through.
    	if(getLogLevel()>Log.ERROR) return 0;
    	return printLong(Log.ERROR, format(MessageFormatter.toText(msg), format));
    }
    /**
	 * 	寻找到实际log输出信息所在的位置
	 * 	格式: (文件名:第N行)
	 */
	public String getCallerLocation() {
        StackTraceElement[] elements= Thread.currentThread().getStackTrace();
        int idx= findCallerIndex(elements);
        StringBuilder s= new StringBuilder();
        
        // Reports the frame two past the found index, one past the first frame outside this class;
        // a result of -1 reports frame 1.
        if(idx+2<elements.length)
        {
        	s.append("(").append(elements[idx+2].getFileName()).append(":").append(elements[idx+2].getLineNumber()).append(")");
        }
        
        return s.toString();
    }
    
    	
	/**
	 * 	寻找log信息产生地的顺序
	 * 	出现非AndroidLogger的类的index
	 * 	返回前数第1位的index
	 */
	private int findCallerIndex(StackTraceElement[] elements){
		// Scanning starts at frame 3, skipping the first frames of the stack.
		int i= 3;
        for(; i< elements.length; i++) {
            if(!elements[i].getClassName().equals(AndroidLogger.class.getName())) {
                return i-1;
            }
        }
        
        return -1;
	}

	public int getLogLevel() {
		return logLevel;
	}
	


    protected String getTag() {
        if(getLogLevel()<=Log.DEBUG)
            return tag+getCallerLocation();
        
        return tag;
    }

    protected String format(String format, Object... args) {
        // With no arguments the text is returned unchanged, so a '%' in it is not read as a format
        // specifier.
        if(args!=null&&args.length==0)
            return format;
        
        return String.format(format, args);
    }

    protected String formatMessage(String msg){
        if(getLogLevel()<=Log.DEBUG)
            return ""+msg;
        
        return msg;
    }
    
    public int printLong(int logLevel, String msg){
        
        int rv= 0;
        msg = msg.trim();

        // E.g. 9000 characters after trimming print as 4000, 4000 and 1000; an empty message
        // prints nothing and returns 0. Only the last println result is returned.
        for(int n= 0; n< msg.length(); n+= 4000){
            
            String submsg;
            
            if(msg.length()<=n+4000){
                submsg= msg.substring(n);
            }
            else{
                submsg= msg.substring(n, n+4000);
            }
            
            rv = Log.println(logLevel, getTag(), formatMessage(submsg));
        }
        
        return rv;
    }
}
