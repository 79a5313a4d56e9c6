/*
 * Builds a label-picking screen. When the view is created, a background thread asks LabelManager
 * (request code 3) for the label categories of the type passed in the arguments. The reply arrives
 * on the handler as message 1002 carrying a list of CategoryType, and the handler rebuilds the
 * container with one inflated section per category, each holding a grid of sub-labels. Tapping a
 * sub-label flips its selected flag, marks the hosting LabelSettingActivity as changed, and sends
 * the change back through LabelManager with request code 5 on another thread.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.LabelSettingActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.CategorySubType;
import unnamed.CategoryType;
import unnamed.LabelAdapter;
import unnamed.LabelManager;

/**
 * 标签选择界面，男生，女生.
 */
public class FragmentLabelBoyOrGirl extends Fragment {

	private Activity activity;
	private LabelManager userLabelUtil;
	private LinearLayout labelContent;
	/**
	 * Replaced in onCreate by the "type" argument and passed to every LabelManager request.
	 */
	private String type = "1";
	// 标签分类列表
	private List<CategoryType> labelList = new ArrayList<CategoryType>();
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1002:
					if (msg.obj != null) {
						// Clearing first lets a repeated reply replace the sections already shown
						// instead of appending to them.
						labelContent.removeAllViews();
						labelList = (List<CategoryType>) msg.obj;
						if (labelList != null && labelList.size() > 0) {
							for (CategoryType temp : labelList) {
								addView(temp.FtypeName, temp.Count, temp.FtypeId, temp.Stype);
							}
						}
					}
					break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		type = b.getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_label, container, false);
		labelContent = (LinearLayout) v.findViewById(R.id.label_content);
		new Thread(new Runnable() {

			@Override
			public void run() {
				requestLabel();
			}
		}).start();
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	/**
	 * 动态添加标签view.
	 */
	private void addView(final String labelType, String labelCount, final String FtypeId,final List<CategorySubType> labels) {
		// A reply may arrive after onDetach has cleared the activity, and inflating needs it, so
		// the section is skipped in that case.
		if (activity == null) {
			return;
		}
		View v = LayoutInflater.from(activity).inflate(R.layout.item_lable_boyorgirl, null);
		((TextView) v.findViewById(R.id.label_type)).setText(labelType);
		((TextView) v.findViewById(R.id.label_type_count)).setText(String.format(activity.getResources().getString(R.string.label_count), labelCount));
		final LabelAdapter labelAdapter = new LabelAdapter(this.activity, labels);
		DollGridView lableGv = (DollGridView) v.findViewById(R.id.label_gv);
		lableGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				((LabelSettingActivity) activity).setLabelChanged(true);
				// Toggles the flag: 1 becomes 0, and any other value becomes 1.
				labels.get(position).selected = labels.get(position).selected == 1 ? 0 : 1;
				labelAdapter.notifyDataSetChanged();
				// The dispatch runs on a new thread and sends the category id together with the
				// already toggled label.
				new Thread(new Runnable() {
					@Override
					public void run() {
						userLabelUtil = new LabelManager(activity, handler, 5, type);
						userLabelUtil.dispatch(new Object[]{FtypeId,labels.get(position)});
					}
				}).start();
			}
		});
		lableGv.setAdapter(labelAdapter);
		labelContent.addView(v);
	}
	/**
	 * 获取标签.
	 */
	private void requestLabel() {
			userLabelUtil = new LabelManager(activity, handler, 3, type);
			userLabelUtil.dispatch(new Object[]{type});
	}
}
