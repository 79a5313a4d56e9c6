package unnamed;

/**
 * 告诉 ScrollableLayout 内容区能否继续在某方向滚动（direction 同 View.canScrollVertically）
 */
public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
