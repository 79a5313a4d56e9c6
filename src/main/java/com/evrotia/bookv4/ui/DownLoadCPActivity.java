/*
 * Shows a grid of books offered for download: on create it binds the views, then starts a
 * ChapterListTask that reports back through dataHandler. When a non-empty list arrives, the grid
 * adapter is created or refreshed, and a receiver is registered for DownloadManager completion
 * broadcasts. Each completion removes that download's id from AppService.nameById and redraws the
 * grid. The receiver is unregistered on destroy only if the adapter exists, because the two are
 * set up together.
 */
package com.evrotia.bookv4.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.AppService;

import java.util.List;

import unnamed.Analytics;
import unnamed.BookItem2;
import unnamed.ChapterListTask;
import unnamed.CooperationDownloadAdapter;

public class DownLoadCPActivity extends BaseActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private GridView cooperationGrid;
    private List<BookItem2> cpList;
    private CooperationDownloadAdapter adapter;
    private ChapterListTask loader;
    private ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_cooperation);

        initViews();
        loadData();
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
    public void onDestroy() {
        super.onDestroy();
        // The adapter is non-null only once showCooperationList has run, which is also when the
        // receiver was registered; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (adapter != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back_download_cp);
        cooperationGrid = (GridView) findViewById(R.id.gv_download_cp);
        progressBar = (ProgressBar) findViewById(R.id.pb_download_cp);
        backButton.setOnClickListener(this);
    }

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        loader = new ChapterListTask(this, dataHandler);
        loader.execute();
    }

    private Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only code 1001 with a non-null, non-empty list replaces cpList and shows it; other
            // messages and empty payloads leave the grid as it was.
            if (msg.what == 1001) {
                if (msg.obj != null && !((List) msg.obj).isEmpty()) {
                    cpList = (List<BookItem2>) msg.obj;
                    showCooperationList();
                }
            }
            // Runs for every message, so the progress bar shown in loadData is hidden even when no
            // usable data arrives.
            progressBar.setVisibility(View.GONE);
            return false;
        }
    });

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the id that DownloadManager puts in its completion broadcast, falling back to
            // -1 if it is missing.
            long downloadId = intent.getLongExtra("extra_download_id", -1L);
            AppService.nameById.remove(Long.valueOf(downloadId));
            // adapter cannot be null here, since the receiver is registered only after the adapter
            // has been assigned.
            adapter.notifyDataSetChanged();
        }
    };

    private void showCooperationList() {
        if (adapter == null) {
            adapter = new CooperationDownloadAdapter(DownLoadCPActivity.this, cpList);
            cooperationGrid.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_download_cp) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Replaces the default exit transition with the app's own animation pair.
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
