// Server replacement (stands in for the app's book server): the answer to a request.
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Most endpoints answer the app's wrapper {"Success":…,"Content":"<text>","ErrorMsg":""}, whose
 * Content is a string: JSON text for structured data, plain text otherwise. A few answer a bare
 * JSON object ({@link #raw}), images answer their bytes.
 */
public class Reply {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    final String contentType;
    final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** Success; a String content is sent as it is, anything else as its JSON text. */
    public static Reply ok(Object content) {
        return wrap(true, content, "");
    }

    /** Failure with the error code or message the app switches on. */
    public static Reply fail(String errorMsg, Object content) {
        return wrap(false, content, errorMsg);
    }

    public static Reply wrap(boolean success, Object content, String errorMsg) {
        Map<String, Object> wrapper = new LinkedHashMap<>();
        wrapper.put("Success", success);
        wrapper.put("Content", content == null ? "" : content instanceof String ? content : GSON.toJson(content));
        wrapper.put("ErrorMsg", errorMsg == null ? "" : errorMsg);
        return json(wrapper);
    }

    /** A bare JSON object (Retrofit calls that read the object itself). */
    public static Reply raw(Object object) {
        return json(object);
    }

    public static Reply file(byte[] data, String contentType) {
        return new Reply(200, contentType, data);
    }

    static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(Object object) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(object).getBytes(StandardCharsets.UTF_8));
    }
}
