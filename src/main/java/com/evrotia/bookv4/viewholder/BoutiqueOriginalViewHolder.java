/*
 * Shows a titled section whose books are paged through an endless horizontal pager, one page per
 * book, with a row of dot indicators and a three-second auto-advance. Each page holds a grid of
 * that book's own sub-books. loadData resets the dots and the timer, builds one dot per book,
 * binds MyAdapter and jumps to page 499. The page listener, the adapter and the tap handler all
 * fold a pager position to a book index with position modulo the list size. A touch listener
 * decides for each gesture whether the pager or its parent gets the scroll, and taps go through
 * skipDetail, which opens a screen chosen by the book's typeSort.
 */
package com.evrotia.bookv4.viewholder;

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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.evrotia.bookv4.widget.DollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppPaths;
import unnamed.Analytics;
import unnamed.BookInfo;
import unnamed.BookSection;
import unnamed.MonthArea;
import unnamed.OriBookAdapter;
import unnamed.PrefUtil;
import unnamed.StringUtils;

public class BoutiqueOriginalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ChildViewPager.onSimpleClickListener {
	
	private Activity activity;
	private View headView;
	private int selectionIndex = 1;

	private TextView tv_title;

	private ChildViewPager viewPager;

	private LinearLayout ll_point;
	private FrameLayout frameLayout;
	private List<BookInfo> bookInfoList;
	private int width;
	private MyAdapter adsAdapter;

    private View emptyView;

	/**
	 * Dot indicators, one per book in bookInfoList and in the same order; draw_Point indexes them
	 * with the folded pager position, so they must be rebuilt whenever the list changes.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	
	private GestureDetector mGestureDetector;
	/**
	 * 是否滑动标志位
	 */
	private boolean mIsBeingDragged = true;
	/**
	 * Running totals of horizontal and vertical travel since ACTION_DOWN, in raw screen pixels,
	 * which onTouch compares to pick the scroll direction.
	 */
	private float xDistance;
	private float yDistance;
	/**
	 * Anchor for the next movement delta; it moves only while the gesture counts as horizontal.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	
	public BoutiqueOriginalViewHolder(Activity activity, View headView) {
		super(headView);
		this.activity = activity;
		this.headView = headView;
		width = AppPaths.getInstance(activity).getScreenWidth();
		initUI();
	}
	
	private void initUI() {
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		viewPager = (ChildViewPager) headView.findViewById(R.id.viewpager);
		frameLayout = (FrameLayout) headView.findViewById(R.id.lo_1);
		adsAdapter = new MyAdapter(activity);
		ll_point = (LinearLayout) headView.findViewById(R.id.ll_point);
		// Keeps two pages on each side of the current one attached, so nearby pages are not
		// inflated again on every swipe.
		viewPager.setOffscreenPageLimit(2);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			boolean isScrolled = false;

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Guards the modulo below against division by zero while no section is bound.
				if (bookInfoList == null || bookInfoList.isEmpty()) {
					return;
				}
				int real_postion = position % bookInfoList.size();
				draw_Point(real_postion);
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mGestureDetector = new GestureDetector(activity,
				onGestureListener);
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				viewPager.getGestureDetector().onTouchEvent(event);
				float curX = event.getRawX();
				float curY = event.getRawY();
				switch (event.getAction()) {
				// ACTION_DOWN has no break: it resets the totals and the anchor, then falls into
				// the move case, where both deltas are 0, so the totals tie and the pager claims
				// the touch from the first event.
				case MotionEvent.ACTION_DOWN:
					xDistance = yDistance = 0f;
					mLastMotionX = curX;
					mLastMotionY = curY;
				case MotionEvent.ACTION_MOVE:
					final float xDiff = Math.abs(curX - mLastMotionX);
					final float yDiff = Math.abs(curY - mLastMotionY);
					xDistance += xDiff;
					yDistance += yDiff;
					float x = xDistance;
					float y = yDistance;
					// Horizontal travel at least equal to vertical (ties within 0.00001) keeps the
					// gesture in the pager. For example, totals of x 5 and y 2 keep it, while x 2
					// and y 5 let the parent intercept the vertical scroll.
					if (xDistance > yDistance
							|| Math.abs(xDistance - yDistance) < 0.00001f) {
						mIsBeingDragged = true;
						mLastMotionX = curX;
						mLastMotionY = curY;
						// 请求父类及祖辈细胞不要拦截
						v.getParent().requestDisallowInterceptTouchEvent(
								true);
					} else {
						// 纵向滑动为主，交给父控件处理
						mIsBeingDragged = false;
						v.getParent().requestDisallowInterceptTouchEvent(
								false);
					}
					break;
				// On cancel, interception is handed back to the parent only if the pager had
				// claimed the gesture.
				case MotionEvent.ACTION_CANCEL:
					if (mIsBeingDragged) {
						// 请求父类及祖辈细胞要拦截
						v.getParent().requestDisallowInterceptTouchEvent(
								false);
					}
					break;
				}

				// Returning false lets the pager still process the event itself, so swiping keeps
				// working after this listener has inspected it.
				return false;
			}

		});

		// The pager frame is half the screen width tall, for example 1080 pixels wide gives 540; a
		// width of -1 is MATCH_PARENT.
		frameheight = width / 2;
		ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
		layoutParams.height = frameheight;
		layoutParams.width = -1;
		frameLayout.setLayoutParams(layoutParams);
	}

	private int frameheight;

	/**
	 * Rebinds the holder to a new section. The old dots are cleared and the timer is stopped
	 * first, so a recycled holder neither keeps stale dots nor runs two timers. On a null or empty
	 * list it stops after the title and this reset.
	 */
	public void loadData(BookSection section) {
		tv_title.setText(section.title);
		if (imageViews != null) {
			imageViews.clear();
			ll_point.removeAllViews();
			stopAuto();
		}
		bookInfoList = section.list;
		if (bookInfoList == null || bookInfoList.size() <= 0) {
			return;
		}
		initHead();

		adsAdapter.setData(bookInfoList);
		viewPager.setAdapter(adsAdapter);
		// Starting deep inside a huge page count lets the user swipe backwards as well as
		// forwards; with 3 books, page 499 shows book 499 % 3 = 1.
		viewPager.setCurrentItem(499);
		// Auto-advance runs only with at least two books; with one book every page would show the
		// same content.
		if (bookInfoList.size() > 1) {
			startAuto();
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			return false;
		}
	});

	/**
	 * Appends one dot per book with 10-pixel side margins; it does not clear first, so callers
	 * must empty ll_point and imageViews beforehand, as loadData does.
	 */
	void initPoint() {
		for (int i = 0; i < bookInfoList.size(); i++) {

			ImageView imgView = new ImageView(activity);
			imgView.setBackgroundResource(R.drawable.indicator);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mParams.leftMargin = 10;
			mParams.rightMargin = 10;
			ll_point.addView(imgView, mParams);
			imageViews.add(imgView);
		}
	}

	/**
	 * Advances one page and posts itself again after 3000 ms, so the loop continues until stopAuto
	 * removes the pending runnable or the list is found empty.
	 */
	private void autoRun() {
		if (bookInfoList == null || bookInfoList.size() <= 0) {
			handler.removeCallbacks(runnable);
			return;
		}
		int currentItem = viewPager.getCurrentItem();
		// The folded position is computed here but not used; the next page comes from currentItem
		// + 1.
		int real_postion =currentItem % bookInfoList.size();
		viewPager.setCurrentItem(currentItem + 1);
		handler.postDelayed(runnable, 3000);
	}

	/**
	 * Schedules only the first tick, and autoRun schedules each later one. Calling this twice
	 * without stopAuto queues two independent loops.
	 */
	public void startAuto() {
		handler.postDelayed(runnable, 3000);
	}

	public void stopAuto() {
		handler.removeCallbacks(runnable);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			autoRun();
		}

	};

	/**
	 * 判断按钮颜色
	 */
	private void draw_Point(int index) {
		// Resets every dot to unselected, then marks index. The index stays in range because it is
		// a position modulo bookInfoList.size(), and imageViews has exactly that many entries.
		if (imageViews.size() > 0) {
			for (int i = 0; i < imageViews.size(); i++) {
				imageViews.get(i).setImageResource(R.drawable.icon_ori_unselect);
			}
			imageViews.get(index).setImageResource(R.drawable.icon_ori_selected);
		}
	}
	
	void initHead() {
		initPagerChild();
		draw_Point(0);
	}

	void initPagerChild() {
		initPoint();
	}


	/**
	 * 根据type跳转
	 */
	public static void skipDetail(Activity context, BookInfo info) {
		// Dispatches on typeSort. Branches 0 to 4 call equals on it, so a null typeSort throws at
		// the first test, while branches 5 to 7 compare the other way round. Any other value opens
		// nothing.
		if (info.typeSort.equals("0")) {
			Analytics.onEvent(context, "click_focus_book");
			Intent intent = new Intent();
			intent.putExtra("bookInfo", info);
			intent.setClass(context, BookDetailActivity.class);
			// Opened for a result with request code 32021, the same code the sub-book grid in
			// MyAdapter uses.
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in,R.anim.alpha_out);
		} else if (info.typeSort.equals("1")) {
			Analytics.onEvent(context, "click_focus_activity");
			Intent intent = new Intent();
			intent.setClass(context, WebActivity.class);
			intent.putExtra("pageid", 9);
			intent.putExtra("url", info.url);
			// The web page title falls back to the book name when the item has no title of its
			// own.
			String title = StringUtils.isEmpty(info.title) ? info.BookName
					: info.title;
			intent.putExtra("title", title);
			intent.putExtra("scsid", info.scsid);
			intent.putExtra("bookid", info.BookId);
			context.startActivity(intent);
		} else if (info.typeSort.equals("2")) {
			Analytics.onEvent(context, "click_focus_signin");
			String guid = PrefUtil.getString(context, "ggid");
			// A non-empty saved "ggid" preference counts as signed in; otherwise the login screen
			// opens instead of attendance.
			if (guid != null && !guid.equals("")) {
				Intent i = new Intent(context, UserAttendanceActivity.class);
				context.startActivity(i);
			} else {
				Intent i = new Intent(context, UserLoginActivity.class);
				context.startActivity(i);
			}
			context.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
		} else if (info.typeSort.equals("3")) {
			Analytics.onEvent(context, "click_focus_charge");
			Intent chargeIntent = new Intent(context, WebActivity.class);
			Bundle data = new Bundle();
			data.putInt("pageid", 4);
			data.putString("from", "user_center");
			chargeIntent.putExtras(data);
			context.startActivity(chargeIntent);
			context.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
		} else if (info.typeSort.equals("4")) {
			Analytics.onEvent(context, "click_focus_activity");
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("pageid", 10);
			intent.putExtra("url", info.url);
			String title2 = StringUtils.isEmpty(info.title) ? info.BookName
					: info.title;
			intent.putExtra("title", title2);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}else if ("5".equals(info.typeSort)) {
			Analytics.onEvent(context, "into_monthly", "boutique_top");
			Intent intent = new Intent(context, MonthAreaActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}else if ("6".equals(info.typeSort)) {
			MonthArea item = new MonthArea();
			// The month detail screen receives a MonthArea carrying only area_id, taken from the
			// book id.
			item.area_id = String.valueOf(info.BookId);
			Intent intent = new Intent(context, MonthDetailActivity.class);
			intent.putExtra("data", item);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}else if ("7".equals(info.typeSort)) {
			// Type 7 hands the URL to AppConfig.openUrl and applies no transition animation.
			AppConfig.openUrl(info.url);
		}
	}

    /**
	 * 原创向导图片适配器
	 */
	public class MyAdapter extends PagerAdapter {
		
		/**
		 * 存放图片内容的图片控件ArrayList
		 */
		private List<View> views;
		private ImageView imageView;
		private RelativeLayout layout;
		private HashMap<Integer, View> viewCache;
		/**
		 * Books shown as pages. setData must supply a non-empty list before the pager requests a
		 * page, since instantiateItem divides by its size.
		 */
		private List<BookInfo> list;
		private Activity activity;

		public MyAdapter(Activity activity) {
			this.activity = activity;
		}
		
		public MyAdapter() {
			viewCache = new HashMap<Integer, View>();
		}

		
		public void setData(List<BookInfo> list) {
			this.list = list;
		}

		public int getListCount() {
			return list.size();
		}
		
		public List<BookInfo> getData() {
			return list;
		}

		@Override
		public int getCount() {
			// Reports a practically unbounded page count so the pager never reaches an end; the
			// content repeats every list.size() pages.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity is enough to
			// match a view to its object.
			return view == object;
		}

		/**
		 * Removes the page the pager discards; pages are inflated anew on each instantiateItem,
		 * never reused.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View) object);  
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int real_postion = position % list.size();
			final BookInfo bookInfo = (BookInfo) list.get(real_postion);
			// Inflated with attachToRoot false and added explicitly below, which is how the pager
			// expects page views to be attached.
			View view = LayoutInflater.from(activity).inflate(R.layout.item_original_gallery, container, false);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	        tv_title.setText(bookInfo.BookName);
	        DollGridView dollBook = (DollGridView) view.findViewById(R.id.gr_bookself);
	        // Each page's grid lists the page book's own sub-list; tapping one opens the detail
	        // screen for that sub-book, not for the page book.
	        dollBook.setAdapter(new OriBookAdapter(activity, bookInfo.list,0));
	        dollBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	            	Intent intent = new Intent();
					intent.putExtra("bookInfo", bookInfo.list.get(pos));
					intent.setClass(activity, BookDetailActivity.class);
					activity.startActivityForResult(intent, 32021);
					activity.overridePendingTransition(R.anim.push_left_in,R.anim.alpha_out);
	            }
	        });
			container.addView(view);    
			return view;    
		}
	}
	
	@Override
	public void setOnSimpleClickListenr(int position) {
		// Called for a tap on the pager. It folds the raw position to a book, so bookInfoList must
		// be non-empty whenever a tap can arrive.
		int real_position = position % bookInfoList.size();
		BookInfo bookInfo = bookInfoList.get(real_position);
		if (bookInfo != null) {
			skipDetail(activity, bookInfo);
		}
	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		/**
		 * 用户轻触触摸屏，并手指在屏幕上迅速移动，并松开的动作。
		 * 
		 * @param e1
		 *            第1个ACTION_DOWN MotionEvent
		 * @param e2
		 *            最后一个ACTION_MOVE MotionEvent
		 * @param velocityX
		 *            X轴上的移动速度，像素/秒
		 * @param velocityY
		 *            Y轴上的移动速度，像素/秒
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Consumes the fling only when the pointer ends at the same x as it started, meaning
			// no net horizontal movement; any horizontal displacement returns false.
			return e2.getX() - e1.getX() == 0;
		}
	};

	@Override
	public void onClick(View v) {
		
	}
}
