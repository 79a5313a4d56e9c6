/*
 * Pages ListenFragment instances through FragmentStatePagerAdapter and lets callers ask whether a
 * given page's content can still scroll vertically in a direction.
 */
package com.evrotia.bookv4.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evrotia.bookv4.widget.ListenFragment;

import java.util.List;

public class ListenPagerAdpater extends FragmentStatePagerAdapter {
    private List<ListenFragment> fragments;

    public ListenPagerAdpater(FragmentManager fm, List<ListenFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public ListenFragment getFragment(int position){
        if (fragments != null && fragments.size() != 0) {
            return fragments.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        if (fragments == null) {
            return 0;
        }
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
        // destroy and rebuild all loaded pages instead of keeping the old fragments.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        Log.i("pager", "No." + position + "被删除了");
    }

    /**
     * 判断fragment中的view是否能上下滑动
     * @param direction 滑动方向
     * @param position  当前加载的Fragment位置
     * @return  是否能滑动
     */
    public boolean canFragmentScrollVertically(int position, int direction) {
        // Delegates to the fragment at that position. The list must be non-empty and contain the
        // position, because getFragment returns null for an empty list.
        return getFragment(position).canScrollVertically(direction);
    }
}
