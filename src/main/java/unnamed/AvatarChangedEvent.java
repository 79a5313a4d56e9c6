/*
 * Event object carrying one string, set once in the constructor.
 */
package unnamed;

/**
 * RxBus 事件：用户头像换了（imgUrl 为新头像地址或本地路径）
 */
public class AvatarChangedEvent {
    public String imgUrl;

    public AvatarChangedEvent(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
