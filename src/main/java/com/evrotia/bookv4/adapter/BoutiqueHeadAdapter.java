/*
 * Backs a list header row with an endless, self-advancing banner pager. The pager adapter reports
 * Integer.MAX_VALUE pages and maps each position onto the bound items with modulo, and binding
 * starts the pager at page 499 so the user can also swipe backward. A Handler re-posts one
 * Runnable every five seconds to advance a page, and bindItems stops that chain before rebinding.
 * Dots track the selected item, and a tap is routed by the item's typeSort through the static
 * handleItemClick. The same direction test as the bookshelf header decides whether the parent list
 * may intercept touches.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.MonthAreaActivity;
import com.evrotia.bookv4.ui.MonthDetailActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.view.ChildViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppPaths;
import unnamed.Analytics;
import unnamed.BookInfo;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.MonthArea;
import unnamed.PrefUtil;
import unnamed.StringUtils;

public class BoutiqueHeadAdapter extends RecyclerView.ViewHolder implements View.OnClickListener,
        ChildViewPager.onSimpleClickListener {
	private Activity activity;
	private int screenWidth;

	private List<BookInfo> items;
	private LinearLayout pointContainer;
	private FrameLayout headLayout;
	private View rootView;
	private int mode = 1;
	private int headHeight;

	private ArrayList<ImageView> indicators = new ArrayList<ImageView>();

	private ChildViewPager viewPager;
	private MyAdapter pagerAdapter;

	private GestureDetector gestureDetector;
	/**
	 * The root view goes to the ViewHolder superclass and is searched at once for the pager, head
	 * frame and dot container.
	 */
	public BoutiqueHeadAdapter(Activity mContext, View rootView) {
        super(rootView);
        this.activity = mContext;
        this.rootView = rootView;
        screenWidth = AppPaths.getInstance(activity).getScreenWidth();
        initViews();
    }

	private void initViews() {
        viewPager = (ChildViewPager) rootView.findViewById(R.id.viewpager);
        headLayout = (FrameLayout) rootView.findViewById(R.id.lo_1);
        pagerAdapter = new MyAdapter();
        pointContainer = (LinearLayout) rootView.findViewById(R.id.ll_point);

        viewPager.setOnSimpleClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean pageChanged = false;

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // With the endless adapter, position can be any large number, so it is reduced
                // modulo the item count. The guard avoids dividing by zero when nothing is bound.
                if (items == null || items.size() <= 0) return;
                int newPosition = position % items.size();
                selectIndicator(newPosition);
            }
        });

        gestureDetector = new GestureDetector(activity, gestureListener);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewPager.getGestureDetector().onTouchEvent(event);
                float currX = event.getRawX();
                float currY = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        totalDx = totalDy = 0;
                        lastX = currX;
                        lastY = currY;
                        // falls through to the move handling
                    case MotionEvent.ACTION_MOVE:
                        float deltaX = Math.abs(currX - lastX);
                        float deltaY = Math.abs(currY - lastY);
                        totalDx += deltaX;
                        totalDy += deltaY;

                        // The parent may intercept only when accumulated vertical movement beats
                        // horizontal movement by more than 1e-5. A tie or a horizontal lead keeps
                        // the swipe in the banner.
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
                    case MotionEvent.ACTION_CANCEL:
                        if (interceptEnabled) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                return false;
            }
        });

    }

    private float totalDx;
    private float totalDy;
    private float lastX;
    private float lastY;
    private boolean interceptEnabled = true;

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

	/**
	 * Old dots and any pending auto-scroll are cleared first, so a rebind never leaves two timer
	 * chains or stale dots. A null or empty list stops there, with no dots and no timer.
	 * Auto-scroll starts only for two or more items.
	 */
	public void bindItems(List<BookInfo> items) {
		// clear old
		if (indicators != null) {
			indicators.clear();
			pointContainer.removeAllViews();
			stopAutoScroll();
		}

		// set items
		this.items = items;
		if (this.items == null || this.items.size() <= 0) {
			return;
		}
		// set up views
		layoutHead();

		pagerAdapter.setItems(this.items);
		viewPager.setAdapter(pagerAdapter);
		// Starts deep into the endless range. With 3 items, page 499 shows item 499 % 3 = 1, and
		// 499 backward swipes are available.
		viewPager.setCurrentItem(499);

        if (this.items.size() > 1) startAutoScroll();

	}

	void addIndicators() {
		for (int i = 0; i < items.size(); i++) {
			ImageView imageView = new ImageView(activity);
			imageView.setBackgroundResource(R.drawable.indicator);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			params.leftMargin = 10;
			params.rightMargin = 10;
			pointContainer.addView(imageView, params);
			indicators.add(imageView);
		}
	}

	/**
	 * Created with the constructing thread's looper, so the auto-scroll task runs on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			}
			return false;
		}
	});

	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
            scrollToNext();
        }
	};

    /**
     * Posts the task once, and scrollToNext re-posts it. Each call therefore adds a chain, so
     * stopAutoScroll should come first, as bindItems does.
     */
    public void startAutoScroll() {
        handler.postDelayed(autoScrollTask, 5 * 1000);
    }

    /**
     * Removes every pending post of the task, which ends the repeating chain.
     */
    public void stopAutoScroll() {
	    handler.removeCallbacks(autoScrollTask);
    }

	/**
	 * Ends the chain if the items are gone. Otherwise it moves one page forward, for example from
	 * 499 to 500, then schedules the next step five seconds later.
	 */
	private void scrollToNext() {
		if (items == null || items.size() <= 0) {
			handler.removeCallbacks(autoScrollTask);
			return;
		}
		int newPos = viewPager.getCurrentItem();
		int realPos = newPos % items.size();
		newPos += 1;
		viewPager.setCurrentItem(newPos);
        handler.postDelayed(autoScrollTask, 5 * 1000);
	}


	private void selectIndicator(int index) {
	    // Returns early when no dots exist, so index 0 is safe on an empty row.
	    if (indicators.size() <= 0) return;
	    for (int i = 0; i < indicators.size(); i++) {
            ImageView imageView = indicators.get(i);
            imageView.setImageResource(R.drawable.indicator);
        }
        ImageView selected = indicators.get(index);
        selected.setImageResource(R.drawable.indicator_focused);
	}

	/**
	 * computeHeadHeight also adds the dots, so selectIndicator(0) must come after it or it would
	 * find no dots.
	 */
	void layoutHead() {
		computeHeadHeight();
		selectIndicator(0);
        ViewGroup.LayoutParams params = headLayout.getLayoutParams();
        params.height = headHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        headLayout.setLayoutParams(params);
	}

	void computeHeadHeight() {
		// The head is one third of the screen width. For example, a 1080 px wide screen gives a
		// 360 px tall banner.
		headHeight = screenWidth / 3;
		addIndicators();
	}

    /**
     * Dispatches on typeSort values "0" to "7", and any other value does nothing. typeSort must be
     * non-null, because the first four checks call equals on it. Most branches send an analytics
     * event and use the same slide-in transition.
     */
    public static void handleItemClick(Activity activity, BookInfo item) {

        if (item.typeSort.equals("0")) {
            Analytics.onEvent(activity, "click_focus_book");
            Intent intent = new Intent();
            intent.putExtra("bookInfo", item);
            intent.setClass(activity, BookDetailActivity.class);
            activity.startActivityForResult(intent, 32021);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (item.typeSort.equals("1")) {
            Analytics.onEvent(activity, "click_focus_activity");
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);
            intent.putExtra("pageid", 9);
            intent.putExtra("url", item.url);
            // When the item has no title of its own, the book name is used as the page title.
            intent.putExtra("title", StringUtils.isEmpty(item.title) ? item.BookName : item.title);
            intent.putExtra("scsid", item.scsid);
            intent.putExtra("bookid", item.BookId);
            activity.startActivity(intent);
        } else if (item.typeSort.equals("2")) {
            Analytics.onEvent(activity, "click_focus_signin");
            String ggid = PrefUtil.getString(activity, "ggid");
            // A missing or empty stored ggid leads to the login screen; otherwise the attendance
            // screen opens.
            if (ggid == null || ggid.equals("")) {
                activity.startActivity(new Intent(activity, UserLoginActivity.class));
            } else {
                activity.startActivity(new Intent(activity, UserAttendanceActivity.class));
            }
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (item.typeSort.equals("3")) {
            Analytics.onEvent(activity, "click_focus_charge");
            Intent intent = new Intent(activity, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("pageid", 4);
            bundle.putString("from", "user_center");
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (item.typeSort.equals("4")) {
            Analytics.onEvent(activity, "click_focus_activity");
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("pageid", 10);
            intent.putExtra("url", item.url);
            intent.putExtra("title", StringUtils.isEmpty(item.title) ? item.BookName : item.title);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if ("5".equals(item.typeSort)) { // 书城-包月-头部包月入口
            Analytics.onEvent(activity, "into_monthly", "boutique_top");
            activity.startActivity(new Intent(activity, MonthAreaActivity.class));
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if ("6".equals(item.typeSort)) {
            MonthArea month = new MonthArea();
            // The item's BookId is reused as the month area id passed to the detail screen.
            month.area_id = String.valueOf(item.BookId);
            Intent intentMonth = new Intent(activity, MonthDetailActivity.class);
            intentMonth.putExtra("data", month);
            activity.startActivity(intentMonth);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if ("7".equals(item.typeSort)) {
            AppConfig.openUrl(item.url);
        }
    }

	@Override
	public void setOnSimpleClickListenr(int position) {
		if (items == null || items.size() <= 0) return;
		// Maps the endless pager position onto a real item. For example, position 500 with 3 items
		// gives item 2.
		final BookInfo item = items.get(position % items.size());
		if (item != null) {
		    handleItemClick(activity, item);
		}
	}

	public class MyAdapter extends PagerAdapter {

		private List<BookInfo> items;
		private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

		public void setItems(List<BookInfo> items) {
			this.items = items;
		}

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reports a huge page count to make paging endless. instantiateItem divides by
            // items.size(), so the adapter must only be attached with a non-empty list, which
            // bindItems ensures.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_boutique_gallery_iv, container, false);
            ImageView galleryIv = (ImageView) convertView.findViewById(R.id.gallery_iv);

            // Each page is a cover drawn with all four corners rounded at radius 20 and no margin.
            Glide.with(activity)
                    .load(items.get(position % items.size()).Webface)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL)))
                    .into(galleryIv);

            container.addView(convertView);
            return convertView;
        }

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild its pages on a data change instead of keeping
            // old views.
            return POSITION_NONE;
        }

	}

    @Override
    public void onClick(View v) {

    }
}
