/*
 * Shows two record pages in a ViewPager, one FragmentRechangeOrConsumer for each entry of TYPES,
 * each with its own tab TextView. Index i ties together TYPES[i], tabs[i] and pager position i.
 * Tab clicks move the pager, and page changes mark the matching tab as selected. The title bar's
 * right progress bar is exposed as a public field and switched on here for the pages to manage.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.FragmentRechangeOrConsumer;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;

/**
 * 充值记录、赠送记录(每页一个 FragmentRechangeOrConsumer)
 */
public class ConsumerRechargeActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The order must match the tabs array and the positions used in onClick; each value is passed
     * to its page as the type argument.
     */
    private static final String[] TYPES = {"recharge", "free"};

    /** 标题栏右侧的加载进度，由各页显示/隐藏 */
    public ProgressBar progressBar;

    private ViewPager viewPager;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_recharge);

        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.consumer_recharge_title);
        titleBar.bindLeftBtn(this);
        progressBar = titleBar.getRightBar();
        progressBar.setVisibility(View.VISIBLE);

        // Must have as many entries as TYPES, since the loop below indexes both with the same i.
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_recharge), (TextView) findViewById(R.id.tab_free)};
        List<Fragment> pages = new ArrayList<Fragment>();
        for (int i = 0; i < TYPES.length; i++) {
            FragmentRechangeOrConsumer page = new FragmentRechangeOrConsumer();
            Bundle args = new Bundle();
            args.putString("type", TYPES[i]);
            page.setArguments(args);
            pages.add(page);
            tabs[i].setOnClickListener(this);
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ReaderPagerAdpater(getSupportFragmentManager(), pages));
        // A limit equal to the page count keeps both pages retained, so neither is torn down while
        // the other is shown.
        viewPager.setOffscreenPageLimit(TYPES.length);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // onPageSelected is not called for the starting page, so the first tab is marked here by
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
            case R.id.tab_recharge:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_free:
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
