package unnamed;

import android.widget.FrameLayout;

/**
 * 自动翻页时每页停留的时长
 */
public interface ReadDurationProvider {

    /**
     * @param container  阅读页容器
     * @param pageIndex  当前页
     * @param totalPages 总页数
     * @param direction  翻页方向
     * @return 停留的毫秒数
     */
    long getDuration(FrameLayout container, int pageIndex, int totalPages, int direction);
}
