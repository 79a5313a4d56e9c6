/*
 * Lets the user write either a comment under a topic or a reply to an existing comment, depending
 * on the type extra read in onCreate. Tapping send checks the length, disables the button and
 * starts a ReviewTask that reports to the shared handler. When message 0x0121 arrives, the handler
 * re-enables the button and either returns the new post to the caller or shows a failure toast.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.Analytics;
import unnamed.ReviewTask;
import unnamed.TopicPost;

/**
 * 书友圈发帖：type 0 在话题 topicId 下发表评论，type 1 回复评论 reviewId（作者 name）。
 * 发表成功后把新帖（"data"）和 type 交回书友圈页面
 */
public class CommentReplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A value of 1 means reply; any other value, including the default 0, is handled as a
     * top-level comment. The value is also sent back with the result so the caller knows which
     * kind was posted.
     */
    private int type;
    private int topicId;
    /**
     * Used only when type is 1, so it may be null for comments.
     */
    private String reviewId;
    private EditText contentEdit;
    private Button sendButton;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0x0121) {
                sendButton.setEnabled(true);
                // A null obj means the send failed; the activity stays open so the user can retry
                // with the re-enabled button.
                if (msg.obj != null) {
                    Intent data = new Intent();
                    data.putExtra("data", (TopicPost) msg.obj);
                    data.putExtra("type", type);
                    setResult(RESULT_OK, data);
                    finish();
                    overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
                } else {
                    Toast.makeText(CommentReplyActivity.this, R.string.comment_send_failed, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_reply);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        topicId = intent.getIntExtra("topicId", 0);
        reviewId = intent.getStringExtra("reviewId");

        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(type == 1 ? R.string.reply : R.string.tv_comment_title);
        contentEdit = (EditText) findViewById(R.id.ed_topic);
        sendButton = (Button) findViewById(R.id.bt_send);
        sendButton.setOnClickListener(this);
        if (type == 1) {
            // The hint is the reply prefix string followed directly by the author name from the
            // name extra.
            contentEdit.setHint(getString(R.string.reply_hint) + intent.getStringExtra("name"));
        } else {
            contentEdit.setHint(R.string.comment_hint);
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
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_send:
                String content = contentEdit.getText().toString();
                // The length counts the raw text, spaces included: four characters shows the tip,
                // and five goes on to send.
                if (content.length() < 5) {
                    Toast.makeText(this, R.string.send_topic_word_tips, Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays disabled until the handler gets the task's reply, so
                    // repeated taps cannot start a second post.
                    sendButton.setEnabled(false);
                    // The reply target is passed only for type 1; for a comment it is null and the
                    // post goes under topicId alone.
                    new ReviewTask(this, handler, topicId, null, null, type == 1 ? reviewId : null, content).execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
    }
}
