/*
 * Drives a looping header carousel of MonthArea items inside a root view that the caller supplies.
 * setData with a non-empty list builds one dot per item, sizes the frame, attaches MyAdapter and
 * jumps to page 499. Pages, selections and clicks all map a raw position to an item with position
 * % size. A Handler repeats a scroll every 5 seconds between startAutoScroll and stopAutoScroll,
 * and a touch listener decides whether the parent or the pager owns each drag. mode 1 or 2 picks
 * the header layout and which text line each page shows.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.MonthDetailActivity;
import com.evrotia.bookv4.view.ChildViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppPaths;
import unnamed.Analytics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.MonthArea;

public class TopHeadViewAdapter implements View.OnClickListener, ChildViewPager.onSimpleClickListener {

    private ChildViewPager viewPager;
    /**
     * True while the pager holds the gesture; ACTION_CANCEL releases the parent only when this is
     * set.
     */
    private boolean parentIntercept = true;
    int screenSize;
    private GestureDetector gestureDetector;
    private float lastX, lastY;
    private float totalDx, totalDy;
    private Activity activity;
    private View rootView;
    private ArrayList<ImageView> indicators;
    private LinearLayout pointLayout;
    private FrameLayout mainLayout;
    private List<MonthArea> items;
    private int mode;
    /**
     * Set only by mode 1 (true) or mode 2 (false); it chooses the analytics event and which text
     * line each page shows.
     */
    private boolean isCurrentMonth;
    private int indicatorHeight;
    private LinearLayout headerLayout;

    int loopIndex;

    private MyAdapter pagerAdapter;

    public TopHeadViewAdapter(Activity activity, View rootview, int mode) {
        this.activity = activity;
        this.rootView = rootview;
        this.mode = mode;
        screenSize = AppPaths.getInstance(activity).getScreenWidth();

        initViews();
    }

    private void initViews() {
        viewPager = (ChildViewPager) rootView.findViewById(R.id.viewpager);
        pointLayout = (LinearLayout) rootView.findViewById(R.id.ll_point);
        mainLayout = (FrameLayout) rootView.findViewById(R.id.fl_main);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.layout1);
        pagerAdapter = new MyAdapter();

        // Modes other than 1 or 2 leave the header visibility as inflated and isCurrentMonth
        // false.
        if (mode == 1) {
            headerLayout.setVisibility(View.VISIBLE);
            isCurrentMonth = true;
        } else if (mode == 2) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The dot row is pinned to the right. For example, with screenSize 1080 its top margin
            // is 1080 / 3 - 40 = 320.
            params.topMargin = screenSize / 3 - 40;
            params.gravity = Gravity.RIGHT;
            pointLayout.setLayoutParams(params);
            headerLayout.setVisibility(View.GONE);
            isCurrentMonth = false;
        }
        viewPager.setOnSimpleClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean scrolling = false;

            @Override
            public void onPageSelected(int position) {
                // Reduces the raw page to an item index for the dots; for example, page 500 with 4
                // items selects dot 0. items must be non-empty here.
                int newPosition = position % items.size();
                selectIndicator(newPosition);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int anInt) {
            }
        });
        gestureDetector = new GestureDetector(activity, flingListener);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each event is first fed to the pager's own gesture detector, before ownership of
                // the drag is decided.
                viewPager.getGestureDetector().onTouchEvent(event);

                float x = event.getRawX();
                float y = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new gesture resets the totals. With dx and dy both zero, the
                        // fall-through hits the tie case, so the pager claims the gesture from the
                        // start.
                        totalDx = totalDy = 0;
                        lastX = x;
                        lastY = y;
                        // 继续执行 ACTION_MOVE 的处理
                    case MotionEvent.ACTION_MOVE:
                        float dx = Math.abs(x - lastX);
                        float dy = Math.abs(y - lastY);
                        totalDx += dx;
                        totalDy += dy;
                        // When horizontal travel is at least the vertical travel (within 0.00001),
                        // the parent is kept from intercepting. For example, totals of 30 and 12
                        // keep the pager in control, while 10 and 40 hand the drag back to the
                        // parent. lastX and lastY advance only in this branch.
                        if ((totalDx > totalDy) || (Math.abs(totalDx - totalDy) < 0.00001f)) {
                            parentIntercept = true;
                            lastX = x;
                            lastY = y;
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        } else {
                            parentIntercept = false;
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (parentIntercept)
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
    }

    private Handler handler = new Handler();
    /**
     * Each run advances one page and posts itself again, so it repeats until stopAutoScroll
     * removes it.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
            handler.postDelayed(this, 5000);
        }
    };

    public void startAutoScroll() {
        handler.postDelayed(autoScrollTask, 5000); // 每5秒滚动
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
    }

    // 滚动到下一页
    private void scrollToNext() {
        // With an endless page count, stepping to the next raw position needs no wrap-around; the
        // modulo in onPageSelected turns it back into an item index.
        int currentPosition = viewPager.getCurrentItem();
        if (items != null && items.size() > 0) {
            int pageIndex = currentPosition % items.size();
            // 当前位置+1
            int nextPosition = currentPosition + 1;
            viewPager.setCurrentItem(nextPosition);
        }
    }

    public void setData(List<MonthArea> items) {
        this.items = items;
        // A null or empty list stores the reference but builds nothing, leaving any earlier
        // adapter in place.
        if(items != null && items.size() > 0) {
            setupLayouts();
            pagerAdapter.setItems(this.items);
            viewPager.setAdapter(pagerAdapter);
            // Starting at 499 leaves room to swipe backward. The first item shown is 499 % size,
            // for example 3 with 4 items.
            viewPager.setCurrentItem(499);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    void initIndicatorHeight() {
        // Integer division happens first: with screenSize 1080, 1080 / 21 = 51, and times 10 gives
        // 510, which setupLayouts uses as the frame height.
        indicatorHeight = screenSize / 21 * 10;

        createIndicators();
    }

    // 创建指示器小圆点
    void createIndicators() {
        indicators = new ArrayList<ImageView>();
        for (loopIndex = 0; loopIndex < items.size(); loopIndex++) {
            ImageView img = new ImageView(activity);
            img.setBackgroundResource(R.drawable.indicator);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            params1.leftMargin = 10;
            params1.rightMargin = 10;
            pointLayout.addView(img, params1);
            indicators.add(img);
        }
    }

    // 更新导航小圆点状态
    private void selectIndicator(int position) {
        // Every dot is reset before the chosen one is set, so exactly one shows indicator_focused;
        // position must be below the dot count.
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setImageResource(R.drawable.indicator);
        }
        indicators.get(position).setImageResource(R.drawable.indicator_focused);
    }

    void setupLayouts() {
        // Must run before selectIndicator(0), because it creates the dots that call reads.
        initIndicatorHeight();
        selectIndicator(0);
        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        params.height = indicatorHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mainLayout.setLayoutParams(params);
    }

    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Treats a fling with no horizontal displacement as consumed; any other fling is left
            // unhandled.
            if (e2.getX() - e1.getX() == 0) {
                return true;
            }

            return false;
        }

    };

    @Override
    public void setOnSimpleClickListenr(int i) {
        // i is a raw pager position, reduced to an item index the same way pages are.
        MonthArea bean = items.get(i % items.size());
        if (bean != null) {
            if (isCurrentMonth) {
                Analytics.onEvent(activity, "click_discovery_currentmonthly");
            } else {
                Analytics.onEvent(activity, "click_monthly");
            }

            Intent intent = new Intent(activity, MonthDetailActivity.class);
            intent.putExtra("data", bean);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    public class MyAdapter extends PagerAdapter {

        /**
         * Keyed by item index, not page, so a later page for the same item replaces the earlier
         * entry.
         */
        private HashMap<Integer, View> views = new HashMap<Integer, View>();
        private List<MonthArea> items;

        public void setItems(List<MonthArea> items) {
            this.items = items;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object arg2) {
            container.removeView((View) arg2);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent, so sizes are set in code. With screenSize
            // 1080 the image is 360 high and each text line is 154 high.
            final View view = LayoutInflater.from(activity).inflate(R.layout.month_head_item, null);
            TextView head_top_content1 = (TextView) view
                    .findViewById(R.id.head_top_content1);
            TextView head_bottom_content1 = (TextView) view
                    .findViewById(R.id.head_bottom_content1);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.imageView);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, screenSize / 3);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, screenSize / 7);
            textParams.leftMargin = 16;
            textParams.rightMargin = 16;
            textParams.gravity = Gravity.CENTER_VERTICAL;
            // Both text views share one params object, so they always get the same size and
            // 16-pixel side margins.
            head_top_content1.setLayoutParams(textParams);
            head_bottom_content1.setLayoutParams(textParams);
            imageView.setLayoutParams(params);
            int newPosition = position % items.size();
            Glide.with((Activity) activity).load(items.get(newPosition).apk_list_pic)
                    .apply(new RequestOptions().placeholder(R.drawable.img_default_2).error(R.drawable.img_default_2))
                    .into(imageView);
            head_top_content1.setText(items.get(newPosition).apknotes);
            head_bottom_content1.setText(items.get(newPosition).apknotes);
            // Both lines hold the same apknotes text; only one is shown, head_top_content1 in mode
            // 1 and head_bottom_content1 otherwise.
            if (isCurrentMonth) {
                head_top_content1.setVisibility(View.VISIBLE);
                head_bottom_content1.setVisibility(View.GONE);
            } else {
                head_top_content1.setVisibility(View.GONE);
                head_bottom_content1.setVisibility(View.VISIBLE);
            }
            container.addView(view);

            views.put(newPosition, view);
            return view;
        }

        @Override
        public int getCount() {
            // An effectively endless count lets the carousel loop; instantiateItem maps each page
            // back to an item with position % items.size().
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
