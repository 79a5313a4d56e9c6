package unnamed;

import com.alibaba.fastjson.serializer.SerializeWriter;

import java.io.Closeable;
import java.io.Flushable;

/**
 * Forwards {@link #flush()} and {@link #close()} to the wrapped {@link SerializeWriter}.
 */
public class CloseableWrapper implements Closeable, Flushable {
    private SerializeWriter writer;

    public CloseableWrapper(SerializeWriter writer) {
        this.writer = writer;
    }

    @Override
    public void flush() {
        writer.flush();
    }

    @Override
    public void close() {
        writer.close();
    }


}
