/*
 * Serializes as a JSONP call with fastjson: the function name, then each added parameter written
 * as JSON and separated by commas, inside parentheses. Parameters are collected with addParam, and
 * toString runs this object through JSON.toJSONString so that write produces the text. When
 * BrowserSecure is on, commentPrefix is written ahead of the call.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.JSONSerializable;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonpFunction implements JSONSerializable {
    private String             functionName;
    /**
     * Keeps insertion order, and write emits the parameters in that order.
     */
    private final List<Object> params               = new ArrayList<Object>();
    public static String       commentPrefix        = "/**/";

    private static final int   BROWSER_SECURE = SerializerFeature.BrowserSecure.mask;

    public JsonpFunction(){
    }

    public JsonpFunction(String functionName){
        this.functionName = functionName;
    }

    public void addParam(Object param) {
        this.params.add(param);
    }

    @Override
    public void write(JSONSerializer serializer, Object object, Type fieldType, int features) {
        SerializeWriter out = serializer.out;

        // The prefix is written if BrowserSecure is set either in the features passed for this
        // value or on the writer itself.
        if ((features & BROWSER_SECURE) != 0
            || out.isEnabled(BROWSER_SECURE)) {
            out.write(commentPrefix);
        }

        out.write(functionName);
        out.write((int) '(');

        // With functionName "cb" and params 1 and "a", the output is cb(1,"a"); with no params it
        // is cb().
        for (int i = 0; i < params.size(); ++i) {
            if (i != 0) {
                out.write((int) ',');
            }
            Object param = params.get(i);
            serializer.write(param);
        }

        out.write((int) ')');
    }
    
    public String toString() {
        return JSON.toJSONString(this);
    }

}
