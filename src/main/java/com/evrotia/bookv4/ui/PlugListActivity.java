/*
 * Shows plugins fetched by PluginListTask next to the plugin packages already installed on the
 * device. onCreate starts the task with the handler. When a result arrives, the handler keeps only
 * the items whose isHide is "0" and builds the adapter from them and the installed list. onResume
 * pushes a fresh installed list into an existing adapter. If a backPackageName extra was given and
 * that package is now installed, onResume also marks the result RESULT_OK.
 */
package com.evrotia.bookv4.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.FontItem;
import unnamed.PlugItem;
import unnamed.PlugListAdapter;
import unnamed.PluginListTask;
import unnamed.PluginPackageInfo;

/**
 * 插件列表：服务器的插件（PluginListTask）与已安装的插件，可下载安装或打开插件。
 * extra backPackageName：来此安装的插件，装好后本页结果为 RESULT_OK
 */
public class PlugListActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private ProgressBar progressBar;
    private PlugListAdapter adapter;
    private String backPackageName;
    /**
     * Reused for every result: it is cleared on each delivery, so a later result replaces the list
     * instead of adding to it.
     */
    private ArrayList<FontItem> plugins = new ArrayList<FontItem>();

    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what 32 are handled; any other code falls through to return false
            // with nothing changed.
            if (msg.what == 32) {
                progressBar.setVisibility(View.GONE);
                plugins.clear();
                // A null obj still hides the spinner and sets an adapter with an empty server
                // list, so the page does not stay in the loading state.
                if (msg.obj != null) {
                    for (PlugItem item : (ArrayList<PlugItem>) msg.obj) {
                        if ("0".equals(item.isHide)) {
                            plugins.add(item);
                        }
                    }
                }
                // A new adapter is built for each result; onResume only refreshes an adapter that
                // already exists, so it does nothing before the first result.
                adapter = new PlugListAdapter(PlugListActivity.this, plugins, getInstalledPlugins());
                listView.setAdapter(adapter);
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plug_list);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.plug_list_title);
        progressBar = titleBar.getRightBar();
        progressBar.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.lv_plug_list);
        backPackageName = getIntent().getStringExtra("backPackageName");
        new PluginListTask(handler).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从安装界面回来时刷新安装状态
        if (adapter != null) {
            adapter.setPlugins(getInstalledPlugins());
        }
        // This is the only place a result is set, so the caller sees RESULT_OK only after some
        // onResume finds the package installed; otherwise the activity keeps the default
        // RESULT_CANCELED.
        if (backPackageName != null && ReaderApplication.getInstance().isAppInstalled(backPackageName)) {
            setResult(RESULT_OK);
        }
    }

    /**
     * 已安装的插件：与本应用同一 sharedUserId 的其他应用
     */
    private List<PluginPackageInfo> getInstalledPlugins() {
        // Matches packages with the fixed sharedUserId and skips this app's own package; each
        // match becomes a PluginPackageInfo holding only its package name, and no match gives an
        // empty list.
        List<PluginPackageInfo> infos = new ArrayList<PluginPackageInfo>();
        for (PackageInfo pkg : getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)) {
            if ("com.evrotia".equals(pkg.sharedUserId) && !getPackageName().equals(pkg.packageName)) {
                PluginPackageInfo info = new PluginPackageInfo();
                info.setPakageName(pkg.packageName);
                infos.add(info);
            }
        }
        return infos;
    }

    @Override
    public void onClick(View v) {
        // Only the back button id is handled; closing plays the fade-in and push-right-out
        // transition.
        if (v.getId() == R.id.bt_back) {
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
        }
    }
}
