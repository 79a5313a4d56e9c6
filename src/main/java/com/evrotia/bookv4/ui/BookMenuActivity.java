/*
 * Hosts three fragments for a book, for its menu, labels and notes, in a ViewPager with matching
 * tab buttons and a sliding indicator image. Every fragment gets the same intent extras. Page
 * swipes and tab clicks both end in moveIndicator, which animates the indicator from the current
 * tab to the new one. The refresh button runs BookListTask2, and its result makes the menu
 * fragment request its data again; activity results for request 1003 are forwarded to the same
 * fragment.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.widget.FragmentBookLabel;
import com.evrotia.bookv4.widget.FragmentBookMenu;
import com.evrotia.bookv4.widget.FragmentBookNote;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.BitmapUtil;
import unnamed.BookListTask2;

public class BookMenuActivity extends BaseFragmentActivity implements View.OnClickListener, FragmentBookMenu.OnRefreshProgressListener {

    private Button menuButton;
    private Button labelButton;
    private Button noteButton;

    private ViewPager viewPager;

    private ReaderPagerAdpater pagerAdapter;
    /**
     * Width of the scaled indicator bitmap, a third of the screen; moveIndicator multiplies tab
     * indexes by it.
     */
    private int tabWidth;
    private ImageView naviImage;

    private FragmentBookMenu menuFragment;
    private FragmentBookLabel labelFragment;
    private FragmentBookNote noteFragment;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * currentIndex is the tab the indicator sits on and the start of the next animation; baseIndex
     * is subtracted from both ends of each move and offsets the initial matrix.
     */
    private int currentIndex = 0;
    private int baseIndex = 0;

    private int bookId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_menu_label);
        // 0 when the extra is missing, which makes loadMenu do nothing.
        bookId = getIntent().getIntExtra("bookId", 0);
        View backButton = findViewById(R.id.bt_back);
        View refreshButton = findViewById(R.id.refresh);
        viewPager = (ViewPager) findViewById(R.id.menu_viewPager);
        menuButton = (Button) findViewById(R.id.bt_menu);
        labelButton = (Button) findViewById(R.id.bt_label);
        noteButton = (Button) findViewById(R.id.bt_note);
        menuButton.setOnClickListener(this);
        labelButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
        menuFragment = new FragmentBookMenu();
        // All three fragments share the same extras bundle from the intent.
        menuFragment.setArguments(getIntent().getExtras());
        fragments.add(menuFragment);
        labelFragment = new FragmentBookLabel();
        labelFragment.setArguments(getIntent().getExtras());
        fragments.add(labelFragment);
        noteFragment = new FragmentBookNote();
        noteFragment.setArguments(getIntent().getExtras());
        fragments.add(noteFragment);
        pagerAdapter = new ReaderPagerAdpater(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // A limit of 2 keeps both neighbours alive, so with three pages none is destroyed while
        // switching.
        viewPager.setOffscreenPageLimit(2);
        initNavi();
        // Selects the menu button; the animation runs from 0 to 0 because currentIndex starts at
        // 0.
        moveIndicator(0);
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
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

    /**
     * 初始化坐标指示器
     */
    private void initNavi() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        naviImage = (ImageView) findViewById(R.id.iv_book_menu_navi);
        Bitmap originBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_navi_bottom);
        // Example: on a display 1080 px wide the bitmap is scaled to 360 px wide, keeping its
        // height.
        Bitmap newBitmap = BitmapUtil.scaleBitmap(originBitmap, deviceWidth / 3, originBitmap.getHeight());
        tabWidth = newBitmap.getWidth();
        Matrix matrix = new Matrix();
        // With baseIndex 0 the translation is zero, so the indicator starts under the first tab.
        matrix.postTranslate(baseIndex * (deviceWidth / 3), 0);
        naviImage.setImageMatrix(matrix);
        naviImage.setImageBitmap(newBitmap);
    }


    /**
     * 移动坐标指示器
     */
    private void moveIndicator(int desIndex) {
        int offset = tabWidth;
        // Example: with tabWidth 360, moving from tab 0 to tab 2 animates from 0 to 720 px.
        float fromX = (currentIndex - baseIndex) * offset;
        float toX = (desIndex - baseIndex) * offset;
        menuButton.setSelected(desIndex == 0);
        labelButton.setSelected(desIndex == 1);
        noteButton.setSelected(desIndex == 2);

        Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
        // Updated before the animation starts so the next move begins where this one ends;
        // fill-after keeps the image at toX.
        currentIndex = desIndex;
        animation.setFillAfter(true);
        animation.setDuration(300);
        naviImage.startAnimation(animation);
    }

    private Handler menuHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Only a non-null result reloads the menu fragment; other codes are ignored.
                case 4385:
                    if (msg.obj != null) {
                        if (menuFragment != null) {
                            menuFragment.requestData(true);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 拉取目录
     */
    private void loadMenu() {
        if (bookId != 0) {
            new BookListTask2(this, bookId, menuHandler).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // finish and the exit transition run before super.onBackPressed.
        finish();
        this.overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
        super.onBackPressed();
    }

    /**
     * 监听viewpager变化
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the indicator and the button selection in step with swipes as well as tab
            // clicks.
            moveIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_menu:
                viewPager.setCurrentItem(0);
                break;
            case R.id.bt_label:
                viewPager.setCurrentItem(1);
                break;
            case R.id.bt_note:
                viewPager.setCurrentItem(2);
                break;
            case R.id.refresh:
                loadMenu();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1003 is forwarded, and only to the menu fragment.
        if (requestCode == 1003) {
            menuFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRefreshProgress() {

    }

}
