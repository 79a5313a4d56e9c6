package unnamed;

/**
 * RxBus 事件：登录用户变了，需要重新加载用户信息
 */
public class UserChangedEvent {
}
