/*
 * Pages a fixed list of Fragments through FragmentPagerAdapter, returning the fragment at each
 * position and counting a null list as zero pages.
 */
package com.evrotia.bookv4.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ExpressionAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public ExpressionAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A null or empty list yields null here, but getCount then reports 0, so no page is
        // requested.
        if(fragments !=null && fragments.size()!=0) {
            return fragments.get(position);
        }else{
            return null;
        }

    }

    @Override
    public int getCount() {
        if(fragments==null){
            return 0;
        }
        return fragments.size();
    }
}
