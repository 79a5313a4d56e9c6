/*
 * Shows one ranking category, chosen by the rank_sort extra, as three pager pages for week, month
 * and all time. Each FragmentRank gets the same sort plus one value from RANK_TIMES as arguments.
 * The three tab views and the pager stay in step both ways: a tab click sets the current item, and
 * a page change calls selectTab.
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
import com.evrotia.bookv4.widget.FragmentRank;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;

/**
 * 榜单（extra rank_sort：0 新书 1 畅销 2 打赏 3 玄幻 4 都市 5 穿越 6 言情 7 推荐）：周榜、月榜、总榜三页
 */
public class RankActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Order matters: index i is page i in the pager and tab i in timeTabs, and onClick hard-codes
     * 0, 1 and 2 to match.
     */
    private static final String[] RANK_TIMES = {"week", "month", "all"};

    /** 第一页数据到达前显示，由FragmentRank隐藏 */
    public View loadingView;

    private ViewPager viewPager;
    private TextView[] timeTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);

        // sort also indexes store_rank_names, so it must lie within that array; a missing extra
        // gives 0 and the first name.
        int sort = getIntent().getIntExtra("rank_sort", 0);
        String[] names = getResources().getStringArray(R.array.store_rank_names);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(names[sort]);

        loadingView = findViewById(R.id.rank_loading);
        viewPager = (ViewPager) findViewById(R.id.rank_viewPager);
        timeTabs = new TextView[]{(TextView) findViewById(R.id.rank_week), (TextView) findViewById(R.id.rank_month),
                (TextView) findViewById(R.id.rank_total)};
        for (TextView tab : timeTabs) {
            tab.setOnClickListener(this);
        }

        List<Fragment> fragments = new ArrayList<Fragment>();
        for (String time : RANK_TIMES) {
            FragmentRank fragment = new FragmentRank();
            Bundle args = new Bundle();
            args.putInt("rank_sort", sort);
            args.putString("rank_time", time);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        viewPager.setAdapter(new ReaderPagerAdpater(getSupportFragmentManager(), fragments));
        // A limit of 2 with three pages keeps every page in memory, so moving between tabs does
        // not destroy and rebuild the fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The page-change listener fires only on a change, so the first tab has to be marked for
        // the initial page 0 here.
        selectTab(0);
    }

    private void selectTab(int index) {
        // Leaves at most one tab selected; an index outside 0 to 2 deselects all of them.
        for (int i = 0; i < timeTabs.length; i++) {
            timeTabs[i].setSelected(i == index);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with Analytics.onPause below, so each visible period is reported as a start and
        // an end.
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.rank_week:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rank_month:
                viewPager.setCurrentItem(1);
                break;
            case R.id.rank_total:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so that closing uses the same fade-in and push-right-out
        // animation as the other pages.
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
