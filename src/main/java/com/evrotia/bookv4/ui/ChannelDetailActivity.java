/*
 * Shows one channel's detail page made of five sections, each wrapped by an adapter or view holder
 * over a layout block. A background thread runs five loaders one after another. Each loader posts
 * its list to the main-thread handler under its own message code, which routes it to the matching
 * section. Type defaults to 1 when the extra is missing, and any value other than 2 gets the male
 * title.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BoutiqueHeadAdapter;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.viewholder.BoutiqueHotNewViewHolder;
import com.evrotia.bookv4.viewholder.BoutiqueLimitedAdapter;

import java.util.List;

import unnamed.Analytics;
import unnamed.BookInfo;
import unnamed.ChannelHotLoader;
import unnamed.HotChannelLoader;
import unnamed.NewUpdateLoader;
import unnamed.RecommendLoader;
import unnamed.TopRecommendLoader;

/**
 * 男生 / 女生频道详情（extra type：1 男生，2 女生）：焦点图、主编力荐、频道热门、热门小说、最近更新
 */
public class ChannelDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once from the extra, then handed to the editor and channel-hot sections and to every
     * loader.
     */
    private int channelType;
    private BoutiqueHeadAdapter headAdapter;
    private BoutiqueLimitedAdapter editorHolder;
    private BoutiqueHotNewViewHolder channelHotHolder;
    private BoutiqueHotNewViewHolder hotNovelHolder;
    private BoutiqueHotNewViewHolder newUpdateHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);

        channelType = getIntent().getIntExtra("type", 1);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(channelType == 2 ? R.string.rank_female : R.string.rank_male);

        headAdapter = new BoutiqueHeadAdapter(this, findViewById(R.id.channel_head));
        editorHolder = new BoutiqueLimitedAdapter(this, findViewById(R.id.channel_editor), channelType);
        channelHotHolder = new BoutiqueHotNewViewHolder(this, findViewById(R.id.channel_hot), channelType);
        // These two sections get the fixed values 5 and 6 instead of the channel type.
        hotNovelHolder = new BoutiqueHotNewViewHolder(this, findViewById(R.id.channel_hot_novel), 5);
        newUpdateHolder = new BoutiqueHotNewViewHolder(this, findViewById(R.id.channel_new_update), 6);

        loadChannel();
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
    protected void onDestroy() {
        // The head banner's auto scroll is stopped before the base teardown runs.
        headAdapter.stopAutoScroll();
        super.onDestroy();
    }

    /**
     * 各栏目的加载器在构造时同步请求，放在后台线程里依次执行
     */
    private void loadChannel() {
        // The thread is neither kept nor cancelled. Replies that arrive after finish are dropped
        // by the handler's isFinishing check.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new TopRecommendLoader(ChannelDetailActivity.this, handler, channelType);
                new RecommendLoader(ChannelDetailActivity.this, handler, channelType);
                new ChannelHotLoader(ChannelDetailActivity.this, handler, channelType);
                new HotChannelLoader(ChannelDetailActivity.this, handler, channelType);
                new NewUpdateLoader(ChannelDetailActivity.this, handler, channelType);
            }
        }).start();
    }

    /**
     * As a field initializer this runs at construction, before onCreate calls loadChannel, so the
     * loaders never receive a null handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A null obj leaves that section unchanged.
            if (isFinishing() || msg.obj == null) {
                return false;
            }
            // Unchecked cast: every handled code is expected to carry a List of BookInfo.
            List<BookInfo> list = (List<BookInfo>) msg.obj;
            switch (msg.what) {
                // Codes map to sections: 1003 head, 1013 editor picks, 1023 channel hot, 1033 hot
                // novels, 1043 new updates.
                case 1003:
                    headAdapter.bindItems(list);
                    break;
                case 1013:
                    editorHolder.initOldData(list);
                    break;
                case 1023:
                    channelHotHolder.initChannelData(list);
                    break;
                case 1033:
                    hotNovelHolder.initChannelData(list);
                    break;
                case 1043:
                    newUpdateHolder.initChannelData(list);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
