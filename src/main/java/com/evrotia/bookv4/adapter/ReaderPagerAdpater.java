/*
 * Supplies a ViewPager with pages from a fragment list that the caller hands in.
 * FragmentStatePagerAdapter lets pages away from the current one be destroyed and rebuilt from
 * saved state. A null list gives zero pages.
 */
package com.evrotia.bookv4.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ReaderPagerAdpater extends FragmentStatePagerAdapter {

    private List<Fragment> pages;

    public ReaderPagerAdpater(FragmentManager fm, List<Fragment> page) {
        super(fm);
        pages = page;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null only for a null or empty list; otherwise position must lie inside the list.
        return pages == null || pages.size() == 0 ? null : pages.get(position);
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * 始终返回POSITION_NONE，刷新数据时重新创建所有页面
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
