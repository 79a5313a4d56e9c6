/*
 * Broadcasts a cancel signal to registered observers: addTask registers an Observer, and cancelAll
 * marks the state changed and sends CANCEL_ALL to every observer.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * 使用观察者模式
 *
 */
public class AsyncTaskManager extends Observable {

    public static final Integer CANCEL_ALL = 1;

    public void cancelAll() {
        Logger.debug("AsyncTaskManager", "All asynctask will Cancell.");
        setChanged();
        notifyObservers(CANCEL_ALL);
    }

    public void addTask(Observer obs) {
        super.addObserver(obs);
        Logger.debug("AsyncTaskManager", "asynctask add task.");
    }
}
