/*
 * Stores an event's type id under the event id in the "event" preferences file, using the
 * application instance as the context.
 */
package unnamed;

import com.evrotia.bookv4.common.ReaderApplication;

/**
 * 待上报的事件：按事件id记下事件类型
 */
public class EventStore {

    private static final String FILE = "event";

    public static void save(String eventId, int typeId) {
        PrefUtil.putInt(ReaderApplication.getInstance(), FILE, eventId, typeId);
    }
}
