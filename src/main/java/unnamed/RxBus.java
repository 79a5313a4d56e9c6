/*
 * Process-wide event bus: post pushes an event into one shared subject, and subscribers to getBus
 * receive only events posted after they subscribed.
 */
package unnamed;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 页面之间的事件总线：post 的事件发给所有订阅 getBus() 的观察者
 */
public class RxBus {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile RxBus instance;

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public boolean hasObservers() {
        return bus.hasObservers();
    }

    public Subject<Object> getBus() {
        return bus;
    }
}
