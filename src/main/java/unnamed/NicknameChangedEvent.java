/*
 * Event object carrying the new nickname in a public field set by the constructor.
 */
package unnamed;

/**
 * RxBus 事件：用户昵称改了
 */
public class NicknameChangedEvent {
    public String name;

    public NicknameChangedEvent(String name) {
        this.name = name;
    }
}
