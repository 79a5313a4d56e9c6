/*
 * Fills a container with novel category grids, one for male and one for female categories.
 * onCreateView posts message 110; the handler then starts a thread that runs BoutiqueClassifyTask
 * with the same handler. A 120011 reply stores a BoutiqueClassify and adds the male grid, which in
 * turn adds the female grid from the same object. Codes 1010 and 1020 instead deliver separate
 * male or female lists, and 1010 splits off the last category's subtypes. Tapping a grid item
 * opens ClassifySortActivity with the chosen category.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ClassifyAdapter;
import com.evrotia.bookv4.adapter.SellClassicalAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.evrotia.bookv4.ui.ClassifySortActivity;
import com.evrotia.bookv4.view.FullyGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.BoutiqueClassifyTask;
import unnamed.CategorySubType;
import unnamed.CategoryType;
import unnamed.BoutiqueClassify;
import unnamed.LabelManager;

public class FragmentOriginalFiction extends BaseFragment {

	private View mainView;

	private Activity activity;
	private LinearLayout labelContent;
	private LabelManager userLabelUtil;
	private String type = "1";
	private List<CategoryType> boyList = new ArrayList<CategoryType>();
	private List<CategoryType> girlList = new ArrayList<CategoryType>();
	private List<CategorySubType> sellWellList = new ArrayList<CategorySubType>();
	private BoutiqueClassify classifyBean;
	/**
	 * Set both by the 1010 branch and by addSellView; the bestseller click listener reads it at
	 * click time, so whichever assignment came last is what gets sent.
	 */
	private CategoryType userLabelBig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void showData() {
		setContentShown(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; mainView is passed to the base class through setContentView
		// in onViewCreated, while the base's own view is what gets returned.
		mainView = inflater.inflate(R.layout.fragment_label, container, false);
		labelContent = (LinearLayout) mainView.findViewById(R.id.label_content);
		// The message is handled later on the looper, so the loading thread starts only after
		// onCreateView has returned.
		handler.sendEmptyMessage(110);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setContentView(mainView);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 110:
					new Thread(new Runnable() {
						@Override
						public void run() {
							//添加男生分类，女生分类
							requestLabel();
						}
					}).start();
					break;

				case 120011:
					if (msg.obj != null) {
						try {
							// A failed cast is caught and printed, and no section is added.
							classifyBean = (BoutiqueClassify) msg.obj;
							addView("男生小说", classifyBean.boylist, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;

				case 1020:
					girlList = (List<CategoryType>) msg.obj;
					if (girlList != null && girlList.size() > 0) {
						addView("女生小说", girlList, 0);
					}
					break;

				case 1010:
					boyList = (List<CategoryType>) msg.obj;
					if (boyList != null && boyList.size() > 0) {
						// Example: for a list of 5, the entry at index 4 becomes userLabelBig, its
						// Stype becomes sellWellList, and it is removed, so the grid shows 4
						// categories.
						userLabelBig = boyList.get(boyList.size() - 1);
						sellWellList = userLabelBig.Stype;
						boyList.remove(boyList.size() - 1);
						addView("男生小说", boyList, 1);
					}
					break;
				default:
					break;
			}
			return false;
		}
	});

	/**
	 * 方法描述：addView
	 * type 1 男生，其他 女生
	 */
	private void addView(final String title, final List<CategoryType> boylist , final int type) {
		// When the fragment is detached the method returns quietly, so replies that arrive late
		// add nothing.
		if (activity == null) return;
		View v = LayoutInflater.from(activity).inflate(R.layout.item_classify_sort, null);
		ImageView titleIcon = (ImageView) v.findViewById(R.id.comment_title);
		TextView titleText = (TextView) v.findViewById(R.id.tv_title);
		if (type == 1) {
			titleIcon.setBackgroundColor(activity.getResources().getColor(R.color.classify1));
			titleText.setText(R.string.rank_male);
		} else {
			titleIcon.setBackgroundColor(activity.getResources().getColor(R.color.classify2));
			titleText.setText(R.string.rank_female);
		}
		final ClassifyAdapter adapter = new ClassifyAdapter(activity, boylist);
		RecyclerView boyRecyclerView = (RecyclerView) v.findViewById(R.id.recycle_view);
		// Two columns, with vertical scrolling turned off so the grid does not scroll on its own
		// inside the page.
		boyRecyclerView.setLayoutManager(new FullyGridLayoutManager(activity, 2) {
			@Override public boolean canScrollVertically() {
				return false;
			}
		});
		// Orientation 0 is the horizontal constant, so the divider is drawn as for a horizontal
		// list.
		boyRecyclerView.addItemDecoration(new DividerItemDecoration(activity, 0));
		boyRecyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new ClassifyAdapter.OnItemClickListener() {
			@Override public void onItemClick(int position) {

				if (type == 1) { //男生分类
					Analytics.onEvent(activity, "click_classify_male", "position:" + position);
				} else {	//女生分类
					Analytics.onEvent(activity, "click_classify_female", "position:" + position);
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), ClassifySortActivity.class);
				// The position indexes the same list that was given to the adapter, captured when
				// the section was built.
				CategoryType categoryType = boylist.get(position);
				intent.putExtra("data", (Serializable) categoryType);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

			}
		});
		labelContent.addView(v);

		// The recursion goes only one level deep: the female call passes type 0 and stops. One
		// 120011 reply therefore adds two sections, male first and then female.
		if (type == 1) {
			addView("女生小说", classifyBean.girllist, 0);
		}
	}

	private void addSellView(String title, List<CategorySubType> sellWellList) {
		if (activity == null) return;
		userLabelBig = new CategoryType();
		// sellWellList must be non-empty, because get(0) on an empty list throws.
		CategorySubType subType = sellWellList.get(0);
		userLabelBig.FtypeId = subType.FtypeId;
		userLabelBig.FtypeName = subType.FtypeName;
		userLabelBig.Stype = sellWellList;
		View v = LayoutInflater.from(activity).inflate(R.layout.item_classify_sort, null);
		TextView titleText = (TextView) v.findViewById(R.id.tv_title);
		ImageView titleIcon = (ImageView) v.findViewById(R.id.comment_title);
		titleIcon.setBackgroundColor(activity.getResources().getColor(R.color.classify3));
		titleText.setText(R.string.rank_sellwell);
		RecyclerView boyRecyclerView = (RecyclerView) v.findViewById(R.id.recycle_view);
		// Unlike the grids built in addView, this layout manager keeps its default vertical
		// scrolling.
		boyRecyclerView.setLayoutManager(new FullyGridLayoutManager(activity, 2));
		boyRecyclerView.addItemDecoration(new DividerItemDecoration(activity, 0));
		SellClassicalAdapter adapterLabel = new SellClassicalAdapter(activity, sellWellList);
		boyRecyclerView.setAdapter(adapterLabel);
		adapterLabel.setOnItemClickListener(new SellClassicalAdapter.SellItemClickListener() {

			@Override
			public void onItemClick(int position) {
				Analytics.onEvent(activity, "click_classify_publish", "position:" + position);
				Intent intent = new Intent();
				intent.setClass(getActivity(), ClassifySortActivity.class);
				// The synthetic category goes along with type 1 and the tapped position, so the
				// target screen receives the whole subtype list plus the index that was tapped.
				intent.putExtra("data", userLabelBig);
				intent.putExtra("type", 1);
				intent.putExtra("position", position);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		});
		labelContent.addView(v);
	}

	private void requestLabel() {
		// A new task is created on every call and replies through the shared handler's switch.
		BoutiqueClassifyTask task = new BoutiqueClassifyTask(activity, handler);
		task.execute();
	}
}
