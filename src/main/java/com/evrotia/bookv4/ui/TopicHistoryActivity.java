/*
 * Loads the user's topic history with a background task and lists it. The list uses a
 * TopicHeadAdapter. The task reports back through a Handler whose callback is this activity.
 * handleMessage hides the title bar's progress indicator on any message and fills the adapter only
 * for what 0x0111 with a non-null list. Tapping a row opens TopicDetailActivity for that topic.
 * initViews must run before loadHistory, because the handler and the progress bar it uses are
 * created there.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookItem3;
import unnamed.Analytics;
import unnamed.TopicHeadAdapter;
import unnamed.TopicHistoryTask;

/**
 * 话题历史界面
 */
public class TopicHistoryActivity extends BaseFragmentActivity implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Built with this activity as its callback, so task results arrive in handleMessage.
     */
    private Handler handler;
    private TopicHeadAdapter historyAdapter;
    /**
     * Starts empty and is replaced by the loaded list. The adapter shows the same list, so a row
     * position indexes into it directly.
     */
    private List<BookItem3> topics;
    private TopicHistoryTask loadTask;
    private ListView historyList;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_history);
        initViews();
        loadHistory();

    }

    private void initViews() {
        TitleBar mTitlebar = TitleBar.from(this);
        mTitlebar.bindLeftBtn(this);
        mTitlebar.setTitleText(R.string.topic_history);
        handler = new Handler(this);
        historyList = (ListView) findViewById(R.id.history_list);
        // The progress indicator is the title bar's right-hand slot rather than a view in this
        // layout.
        progressBar = mTitlebar.getRightBar();
        historyAdapter = new TopicHeadAdapter(this);
        topics = new ArrayList<BookItem3>();
        historyList.setOnItemClickListener(this);
        historyList.setAdapter(historyAdapter);
    }

    private void loadHistory() {
        // Shown before the task starts and hidden by the first message that comes back.
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new TopicHistoryTask(this, handler);
        loadTask.execute(new Void[0]);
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
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            onBackPressed();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Hidden on every message, including failures, so a failed load does not leave the spinner
        // running.
        progressBar.setVisibility(View.GONE);
        // Only code 0x0111 with a non-null payload updates the list, and the payload is cast
        // unchecked to a list of BookItem3.
        if (msg.what == 0x0111 && msg.obj != null) {
            topics = (List<BookItem3>) msg.obj;
            historyAdapter.setTopics(topics);
            historyAdapter.notifyDataSetChanged();
        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent detail = new Intent();
        // The topic is put in as an extra, which requires BookItem3 to be storable in an Intent.
        detail.putExtra("topic", topics.get(position));
        // Type 0 tells the discussion fragment in the detail screen which mode to open in.
        detail.putExtra(FragmentTopicDiscuss.TYPE, 0);
        detail.setClass(TopicHistoryActivity.this, TopicDetailActivity.class);
        startActivity(detail);
        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }

}
