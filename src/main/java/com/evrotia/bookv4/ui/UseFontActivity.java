/*
 * Shows the available fonts in a two-column grid and saves the user's choice when leaving. The
 * adapter starts with no data. FontListTask, started from onCreate, delivers the list to the
 * shared handler as message 81, and the handler passes it to FontAdapter. On back, the selected
 * index and title are stored under the "setting" preferences. The download URL for that index is
 * returned to the caller with result code 1003.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.FontAdapter;
import com.evrotia.bookv4.view.TitleBar;

import java.util.List;

import unnamed.FontItem;
import unnamed.PrefUtil;
import unnamed.FontListTask;
import unnamed.Analytics;

public class UseFontActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView fontList;
    private FontAdapter fontAdapter;

    private List<FontItem> fonts;
    /**
     * The same handler is given to both FontListTask and FontAdapter.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 81:
                    if (msg.obj != null) {
                        // An unchecked cast, so obj must really be a List of FontItem; the list
                        // replaces the adapter's data.
                        fonts = (List<FontItem>) msg.obj;
                        fontAdapter.setFonts(fonts);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_font);
        initViews();
        // initViews must run first so that fontAdapter exists when message 81 arrives.
        loadFonts();
    }

    private void initViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.font);
        titleBar.bindLeftBtn(this);

        fontList = (RecyclerView) findViewById(R.id.recycle_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        fontList.setLayoutManager(gridLayoutManager);
        // fonts is still null at this point; data reaches the adapter only through setFonts in the
        // handler.
        fontAdapter = new FontAdapter(this, handler, fonts);
        fontList.setAdapter(fontAdapter);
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

    private void loadFonts() {
        FontListTask task = new FontListTask(this, handler);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back: {
                onBackPressed();
                // The exit animation is applied right after onBackPressed has saved the choice and
                // finished the activity.
                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The adapter is null only if initViews has not run; in that case nothing is saved and no
        // result is set.
        if (fontAdapter != null) {
            String selectFontName = fontAdapter.getSelectedTitle();
            int index = fontAdapter.getSelectedIndex();

            PrefUtil.putInt(this, "setting", "font", index);
            PrefUtil.putString(this, "setting", "font_name", selectFontName);

            Intent intent = new Intent();
            intent.putExtra("path", fontAdapter.getDownUrl(index));
            // setResult must come before super.onBackPressed, which finishes the activity and
            // delivers this result code and the "path" extra.
            setResult(1003, intent);
        }
        super.onBackPressed();
    }
}
