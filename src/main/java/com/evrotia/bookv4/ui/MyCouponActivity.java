/*
 * Shows the user's coupons on three ViewPager pages (unused, in use and expired), each a
 * FragmentMyCoupon created for one TYPES value and paired with a tab. TYPES[i], tabs[i] and pager
 * position i refer to the same page. Tab clicks set the pager position, and page changes mark the
 * matching tab.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.FragmentMyCoupon;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;

/**
 * 我的书券: 未使用、使用中、已过期三页(每页一个 FragmentMyCoupon)
 */
public class MyCouponActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The order fixes the page positions that onClick and selectTab rely on.
     */
    private static final int[] TYPES = {FragmentMyCoupon.UNUSE, FragmentMyCoupon.USING, FragmentMyCoupon.OUT};

    private ViewPager viewPager;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);

        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.my_coupon);
        titleBar.bindLeftBtn(this);

        // Same length and order as TYPES, since the loop indexes both with one counter.
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_unuse), (TextView) findViewById(R.id.tab_using),
                (TextView) findViewById(R.id.tab_out)};
        List<Fragment> pages = new ArrayList<Fragment>();
        for (int i = 0; i < TYPES.length; i++) {
            pages.add(FragmentMyCoupon.getInstance(TYPES[i]));
            tabs[i].setOnClickListener(this);
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ReaderPagerAdpater(getSupportFragmentManager(), pages));
        // A limit equal to the page count keeps all three pages retained when switching tabs.
        viewPager.setOffscreenPageLimit(TYPES.length);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The page listener does not fire for the initial page, so the first tab is selected by
        // hand.
        selectTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    private void selectTab(int index) {
        // Exactly one tab ends up selected; an index outside 0 to 2 clears them all.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.tab_unuse:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_using:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_out:
                viewPager.setCurrentItem(2);
                break;
        }
    }
}
