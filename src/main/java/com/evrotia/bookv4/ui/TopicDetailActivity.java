/*
 * Shows a single topic discussion fragment and decides where back leads from the "push" extra.
 * When that extra is present, back opens MainActivity at its third tab with the push value and the
 * right side open. Otherwise it hands result code 1 to the caller. In both cases the activity then
 * closes, and resume and pause are reported to Analytics.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;

import unnamed.Analytics;

public class TopicDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    FragmentTopicDiscuss topicDiscuss;
    private String mPush;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // Stays null when the launching intent has no "push" extra, and that selects the back
        // path.
        mPush = getIntent().getStringExtra("push");
        topicDiscuss = new FragmentTopicDiscuss();
        // replace is used rather than add, so whatever the content frame already holds is swapped
        // out.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, topicDiscuss).commit();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onBackPressed() {
        // A non-null push value means that back returns to the main screen instead of to a caller.
        if (mPush != null) {
            Intent dingdian = new Intent(this, MainActivity.class);
            // Both currIndex and index are 2, and together with openright and the push value they
            // tell MainActivity which page to show.
            dingdian.putExtra("currIndex", 2);
            dingdian.putExtra("index", 2);
            dingdian.putExtra("openright", true);
            dingdian.putExtra("push", mPush);
            Toast.makeText(this, getString(R.string.single_loading), Toast.LENGTH_SHORT).show();
            startActivity(dingdian);
            overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);

        } else {
            // Result code 1 tells the starting activity that the user came back from the detail
            // screen.
            setResult(1);
        }
        // The default back handling runs after either branch, followed by an explicit finish.
        super.onBackPressed();
        finish();
    }
}
