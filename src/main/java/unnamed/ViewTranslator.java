/*
 * Sets an absolute vertical offset, so each call replaces the previous offset rather than adding
 * to it.
 */
package unnamed;

import android.view.View;

/**
 * 视图的竖直平移：书架页滚动时头部图片和标签栏随滚动偏移
 */
public class ViewTranslator {

    /**
     * @param offset 相对原位置向下平移的像素
     */
    public static void translateY(View view, float offset) {
        view.setTranslationY(offset);
    }
}
