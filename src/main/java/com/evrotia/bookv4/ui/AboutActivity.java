/*
 * Shows the app name and current version under a title bar whose left button closes the screen,
 * and reports resume and pause to Analytics. The version text is the current_version string filled
 * with the versionName that AppConfig returns.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.Analytics;
import unnamed.AppConfig;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.about);

        ((TextView) findViewById(R.id.tv_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tv_version)).setText(
                getString(R.string.current_version, AppConfig.getInstance().getPackageInfo2().versionName));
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
        // Set after super so that leaving this screen fades the previous one in and slides this
        // one out to the right. The title bar's back button takes the same path through onClick.
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
