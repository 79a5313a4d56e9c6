/*
 * Shows a static VIP information layout under a title bar whose left button goes back.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.view.View;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

/**
 * VIP信息
 */
public class VIPActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip);

        TitleBar titleBar = TitleBar.from(this);
        // The activity is passed as the left button's listener, and onClick reacts only to the
        // bt_back id.
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.vipinfo);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
        }
    }
}
