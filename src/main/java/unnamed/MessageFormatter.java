/*
 * Converts an object to log text: null becomes "null", and a throwable becomes its full stack
 * trace. An object array goes through deepToString and anything else through toString.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * 把要输出到日志的对象转为文本
 */
public class MessageFormatter {

    public static String toText(Object msg) {
        if (msg == null) {
            return "null";
        }
        if (msg instanceof Throwable) {
            StringWriter sw = new StringWriter();
            ((Throwable) msg).printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
        // Only Object arrays match here; primitive arrays such as int[] fall through to toString.
        if (msg instanceof Object[]) {
            return Arrays.deepToString((Object[]) msg);
        }
        return msg.toString();
    }
}
