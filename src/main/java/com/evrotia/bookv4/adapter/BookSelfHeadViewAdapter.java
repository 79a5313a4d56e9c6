/*
 * Drives a book-cover header pager: each page shows a sharp cover, a blurred copy behind it, and
 * the book's name and detail text, with a row of indicator dots whose focused dot follows the
 * selected page. bindItems either shows the pager or switches to the empty view and tells the
 * ScrollableLayout that the content is empty. A touch listener on the pager adds up horizontal and
 * vertical movement and lets the parent intercept only when vertical movement is larger. A simple
 * tap on a page opens BookDetailActivity for that book.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.scroll_library.ScrollableLayout;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.view.ChildViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppPaths;
import unnamed.Analytics;
import unnamed.BlurTransformation;
import unnamed.BookInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.PriceFormatUtil;

public class BookSelfHeadViewAdapter implements View.OnClickListener, ChildViewPager.onSimpleClickListener {
    // 构造器需要的参数
    private Activity activity;
    private View rootView;
    private ScrollableLayout scrollableLayout;
    int screenWidth; //手机屏幕宽度
    private List<BookInfo> items;
    private int headHeight;
    private ChildViewPager viewPager;
    private LinearLayout pointContainer;
    private FrameLayout mainLayout;
    private View emptyView;
    private MyAdapter pagerAdapter;
    private boolean initialized;
    private GestureDetector gestureDetector;

    // many layout infomation
    private int containerWidth;

    // temp variables
    int indicatorIndex;
    private ArrayList<ImageView> indicators;

    /**
     * Views are looked up at once through initViews, so rootView must already contain the pager,
     * dot container, main frame and empty layout. setScrollableLayout must be called before
     * bindItems, because both branches of bindItems use scrollableLayout.
     */
    public BookSelfHeadViewAdapter(Activity mContext, View rootView, int containerWidth) {
        this.activity = mContext;
        this.rootView = rootView;
        this.containerWidth = containerWidth;
        screenWidth = AppPaths.getInstance(activity).getScreenWidth();
        initViews();
    }

    private void initViews() {
        viewPager = (ChildViewPager) rootView.findViewById(R.id.viewpager);
        pointContainer = (LinearLayout) rootView.findViewById(R.id.ll_point);
        mainLayout = (FrameLayout) rootView.findViewById(R.id.fl_main);
        emptyView = rootView.findViewById(R.id.empty_layout);
        pagerAdapter = new MyAdapter();

        viewPager.setOnSimpleClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            boolean pageChanged = false;

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int position) {
                // Here getCount equals items.size(), so the modulo leaves the index unchanged. For
                // example, position 2 with 3 items stays 2. items must be set before any page
                // change fires, because size() is read without a check.
                int newPosition = position % items.size();
                selectIndicator(newPosition);
            }
        });
        gestureDetector = new GestureDetector(activity, gestureListener);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is passed to the pager's own gesture detector before the direction
                // logic below, so that detector sees the full stream including DOWN.
                viewPager.getGestureDetector().onTouchEvent(event);
                float currX = event.getRawX();
                float currY = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On DOWN the totals reset and the anchor moves to the touch point, then
                        // control falls into the MOVE case. The deltas are zero there, the totals
                        // are equal, and the parent is told not to intercept.
                        totalDx = totalDy = 0;
                        lastX = currX;
                        lastY = currY;
                        // falls through to the move handling
                    case MotionEvent.ACTION_MOVE:
                        float deltaX = Math.abs(currX - lastX);
                        float deltaY = Math.abs(currY - lastY);
                        totalDx += deltaX;
                        totalDy += deltaY;

                        // The parent may intercept only when the vertical total beats the
                        // horizontal total by more than 1e-5. For example, totals of dx 4 and dy
                        // 10 hand the gesture to the parent, while dx 10 and dy 4, or a tie, keep
                        // it in the pager. The anchor moves only in the horizontal branch, so
                        // after vertical wins, later deltas are measured from the older anchor.
                        if (!(totalDx > totalDy) && !(Math.abs(totalDx - totalDy) < 1e-05F)) {
                            interceptEnabled = false;
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            interceptEnabled = true;
                            lastX = currX;
                            lastY = currY;
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    // A cancel releases the disallow request only if the pager was last holding
                    // the gesture. UP is not handled, so the last MOVE decision stands.
                    case MotionEvent.ACTION_CANCEL:
                        if (interceptEnabled) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                // Returning false lets the event continue to the pager's own touch handling, so
                // paging still works.
                return false;
            }
        });

    }

    /**
     * Touch tracking state kept between events of one gesture. It is reset on each DOWN.
     */
    private float totalDx;
    private float totalDy;
    private float lastX;
    private float lastY;
    private boolean interceptEnabled = true;

    /**
     * onFling reports the fling as consumed only when both events have exactly the same x, meaning
     * no horizontal travel.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (e2.getX() - e1.getX() == 0) {
                return true;
            }
            return false;
        }
    };

    public void setScrollableLayout(ScrollableLayout scrollableLayout) {
        this.scrollableLayout = scrollableLayout;
    }

    /**
     * A null or empty list hides the pager, shows the empty view and returns before any dots or
     * adapter are touched. Otherwise the head is sized only on the first non-empty bind. Dots are
     * rebuilt, and buildIndicators must run before selectIndicator(0), which indexes into the new
     * dot list. Setting the adapter again makes the pager rebuild its pages for the new list.
     */
    public void bindItems(List<BookInfo> items) {
        // set items
        this.items = items;
        if (items == null || items.size() <= 0) {

            mainLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            scrollableLayout.setContentEmpty(true);
            scrollableLayout.setToTop(false);
            return;
        } else {
            // set up views
            if (!initialized) {
                initialized = true;
                sizeHeadLayout();
            }
            buildIndicators();
            selectIndicator(0);
            pagerAdapter.setItems(this.items);
            viewPager.setAdapter(pagerAdapter);
            mainLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            scrollableLayout.setContentEmpty(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * The head height is a fixed 120 dp, turned into pixels for the current screen density.
     */
    void computeHeadHeight() {
        headHeight = PriceFormatUtil.dpToPx(activity, 120);
    }

    /**
     * Builds one dot per item. On later calls the old dots are removed from the container and the
     * list so that dot count matches item count. The indicatorIndex field serves as the loop
     * counter.
     */
    void buildIndicators() {
        if (indicators == null) {
            indicators = new ArrayList<ImageView>();
        } else {
            pointContainer.removeAllViews();
            indicators.clear();
        }
        for (indicatorIndex = 0; indicatorIndex < items.size(); indicatorIndex++) {
            ImageView imageView = new ImageView(activity);
            imageView.setBackgroundResource(R.drawable.indicator);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The margins are raw pixels, not dp, so the dot spacing changes with screen density.
            params.leftMargin = 10;
            params.rightMargin = 10;

            pointContainer.addView(imageView, params);
            indicators.add(imageView);
        }
    }

    /**
     * Every dot is first reset to the plain drawable and then the dot at index is focused. index
     * must be below the dot count, or get throws.
     */
    private void selectIndicator(int index) {
        for (int i = 0; i < indicators.size(); i++) {
            ImageView imageView = indicators.get(i);
            imageView.setImageResource(R.drawable.indicator);
        }
        ImageView selected = indicators.get(index);
        selected.setImageResource(R.drawable.indicator_focused);
    }

    /**
     * Runs once, guarded by initialized. It keeps the frame's existing layout params and changes
     * only height and width.
     */
    void sizeHeadLayout() {
        computeHeadHeight();
        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        params.height = headHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mainLayout.setLayoutParams(params);
    }

    @Override
    public void setOnSimpleClickListenr(int position) {
        // The pager position is reduced modulo the item count to get the book. The BookInfo goes
        // to BookDetailActivity under the "bookInfo" extra, after the "click_topshelf" analytics
        // event.
        final BookInfo item = items.get(position % items.size());
        if (item != null) {
            Analytics.onEvent(activity, "click_topshelf");

            Intent intent = new Intent(activity, BookDetailActivity.class);
            intent.putExtra("bookInfo", item);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    /**
     * Has one page per item, and zero pages while items is null. The list is the same reference
     * the outer class holds.
     */
    public class MyAdapter extends PagerAdapter {
        private List<BookInfo> items;
        private RelativeLayout itemRoot;
        private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
        private ImageView rankImage;

        public void setItems(List<BookInfo> items) {
            this.items = items;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh page view is inflated for each position, with no reuse. itemRoot and
            // rankImage always point at the most recently built page.
            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_bookself_top, container, false);
            TextView tvRankItemName = (TextView) convertView.findViewById(R.id.tv_rank_item_book_name);
            TextView tvRankItemAuthor = (TextView) convertView.findViewById(R.id.tv_rank_item_author);
            itemRoot = (RelativeLayout) convertView.findViewById(R.id.rl_item_rank);
            rankImage = (ImageView) convertView.findViewById(R.id.iv_rank_item);

            ImageView backgroudImageView = (ImageView) convertView.findViewById(R.id.backgroud);
            // 封面
            Glide.with(activity)
                       .load(items.get(position % items.size()).Webface)
                       .apply(new RequestOptions()
                               .placeholder((R.drawable.img_default))
                               .error(R.drawable.img_default_failed))
                       .into(rankImage);
            // 详情背景
            Glide.with(activity)
                    .load(items.get(position % items.size()).Webface)
                    .apply(new RequestOptions()
                            .placeholder((R.drawable.img_default))
                            .error(R.drawable.img_default_failed)
                            .transform(new BlurTransformation(activity, 25, 4))
                    ).into(backgroudImageView);

            // Both text views are forced to white so they stay readable over the blurred
            // background.
            tvRankItemName.setTextColor(activity.getResources().getColor(R.color.white));
            tvRankItemAuthor.setTextColor(activity.getResources().getColor(R.color.white));

            tvRankItemName.setText(items.get(position % items.size()).BookName);
            tvRankItemAuthor.setText(items.get(position % items.size()).Detail);
            container.addView(convertView);
            return convertView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and rebuild every page whenever the data set
            // is reported changed.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The object returned by instantiateItem is the page view itself, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

    }

}
