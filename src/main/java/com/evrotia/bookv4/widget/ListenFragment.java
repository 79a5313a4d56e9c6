package com.evrotia.bookv4.widget;

import androidx.fragment.app.Fragment;

/**
 * 听书详情页的子页面：详情页据此判断子页面能否上下滚动
 */
public abstract class ListenFragment extends Fragment {

    /**
     * @param direction 负数向上，正数向下
     * @return 该方向上能否继续滚动
     */
    public abstract boolean canScrollVertically(int direction);
}
