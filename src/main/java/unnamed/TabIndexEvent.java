package unnamed;

/**
 * RxBus 事件：切换到书城第 index 个标签
 */
public class TabIndexEvent {
    /**
     * Not range-checked here. The receiver must handle an index with no tab.
     */
    public int index;

    public TabIndexEvent(int index) {
        this.index = index;
    }
}
