/*
 * Shows one of four list fragments in the single content frame, picked by the int "type" extra: 0
 * new topics, 1 guesses, 2 book discussion, 3 store ranking. Any other value leaves the frame
 * empty. Only the discussion fragment is kept in a field, so that back handling can return it from
 * its expression panel to text input. Each resume and pause is reported to Analytics.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.FragmentBookDiscuss;
import com.evrotia.bookv4.widget.FragmentGuess;
import com.evrotia.bookv4.widget.FragmentNewTopics;
import com.evrotia.bookv4.widget.FragmentStoreRank;

import unnamed.Analytics;

public class TopicActivity extends BaseFragmentActivity {
    /**
     * Set only when type is 2 and stays null otherwise, so onBackPressed uses it as the sign that
     * the discussion fragment is showing.
     */
    private FragmentBookDiscuss bookDiscuss;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Intent intent = getIntent();
        // A missing "type" extra defaults to 0 and shows the new-topics list.
        int index = intent.getIntExtra("type", 0);
        if (index == 0) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new FragmentNewTopics()).commit();
        } else if (index == 1) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new FragmentGuess()).commit();
        } else if (index == 2) {
            bookDiscuss = new FragmentBookDiscuss();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, bookDiscuss).commit();
        } else if (index == 3) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new FragmentStoreRank()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and only then is the discussion fragment's input
        // state reset.
        super.onBackPressed();
        // The panel is switched back to text input only when the fragment reports mode 1 and its
        // expression layout is really visible, so a hidden panel is left alone.
        if (bookDiscuss != null) {
            // 1: expression panel shown, 0: text input shown
            if (bookDiscuss.getExpressionOrText() == 1
                    && bookDiscuss.getExpressionLayout().getVisibility() == View.VISIBLE) {

                bookDiscuss.setExpressionOrText(0);
                bookDiscuss.setLayoutVisi();
            }
        }
        // Plays the fade-in and slide-right-out transition for leaving this screen.
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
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

}
