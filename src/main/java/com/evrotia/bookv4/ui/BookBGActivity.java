/*
 * Hosts a FragmentBookBG for the channel chosen by the type extra, under a title bar whose left
 * button closes the screen. Type 0 gets the male title, 1 the female title, and any other value
 * the publishing title. The same type is passed to the fragment in its arguments.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.view.View;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.FragmentBookBG;

import unnamed.Analytics;

/**
 * 频道页（男生 / 女生 / 出版）：标题栏下显示该频道的书城栏目
 */
public class BookBGActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_bg);

        int type = getIntent().getIntExtra("type", 0);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        if (type == 0) {
            titleBar.setTitleText(R.string.rank_male);
        } else if (type == 1) {
            titleBar.setTitleText(R.string.rank_female);
        } else {
            titleBar.setTitleText(R.string.channel_publish);
        }

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentBookBG fragment = new FragmentBookBG();
            Bundle args = new Bundle();
            args.putInt("type", type);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.book_bg_content, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit slides this screen out to the right while the previous one fades in.
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
