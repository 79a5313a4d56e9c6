/*
 * Shows a swipeable introduction of three slides, each made by FragmentSlide from one layout and
 * paged through SlidePagerAdapter. The back key is not handed to the default handler, so it does
 * not leave the introduction this way.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.FragmentSlide;

import java.util.ArrayList;
import java.util.List;

public class LeadActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private SlidePagerAdapter pagerAdapter;
    protected List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead);
        initViews();
    }

    private void initViews() {
        // Slide order here is the page order, because the adapter indexes this list directly.
        fragments.add(FragmentSlide.newInstance(R.layout.lead_intro1));
        fragments.add(FragmentSlide.newInstance(R.layout.lead_intro2));
        fragments.add(FragmentSlide.newInstance(R.layout.lead_intro3));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new SlidePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default back handling, so back does not
        // close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves pages straight from the given list. getItem is called with positions from 0 up to
     * getCount() minus 1, which is the list size.
     */
    class SlidePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public SlidePagerAdapter(@NonNull FragmentManager fm, @NonNull List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
