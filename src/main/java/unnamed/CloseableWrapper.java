package unnamed;

import java.io.Closeable;
import java.io.Flushable;

/**
 * Forwards {@link #flush()} and {@link #close()} to the wrapped {@link SerialWriter}.
 */
public class CloseableWrapper implements Closeable, Flushable {
    private SerialWriter writer;

    @Override
    public void flush() {
        writer.flush();
    }

    @Override
    public void close() {
        writer.close();
    }


}
