package unnamed;

/**
 * ScrollableLayout 滚动位置变化：y 当前、oldY 之前、maxY 最大滚动距离
 */
public interface ScrollOffsetListener {
    /**
     * Gets the new and the previous offset together, so the change is y minus oldY.
     */
    void onScrollChanged(int y, int oldY, int maxY);
}
