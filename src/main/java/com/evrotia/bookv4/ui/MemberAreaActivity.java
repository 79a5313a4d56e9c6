/*
 * Shows the member area: a titled page with a six-column grid of member types, built from two
 * array resources, and a centered text line added below it. initViews loads the data before
 * creating the adapter, so the adapter receives the filled list. Only the back button is acted on
 * when clicked.
 */
package com.evrotia.bookv4.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.recycleview.CommonAdapter;
import com.evrotia.bookv4.recycleview.base.ViewHolder;
import com.evrotia.bookv4.view.FullyGridLayoutManager;
import com.evrotia.bookv4.view.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Analytics;
import unnamed.MemberType;

public class MemberAreaActivity extends BaseActivity implements View.OnClickListener {

	private List<MemberType> memberList;
	private RecyclerView gridView;
	private CommonAdapter<MemberType> memberAdapter;
	private ImageView userAvatar;
	private TextView userName;
	private TextView userNameTip;
	private LinearLayout contentLayout;
	private TextView introText;
	private Button submitButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_area);
		initViews();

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

	private void initViews() {
		TitleBar titleBar = TitleBar.from(this);
		titleBar.setTitleText(R.string.member_area);
		titleBar.setTitleBg(getResources().getColor(R.color.member_title_color));
		titleBar.bindLeftBtn(this);
		loadMemberData();
		gridView = (RecyclerView) findViewById(R.id.my_grid);
		userAvatar = (ImageView) findViewById(R.id.user_iv);
		userName = (TextView) findViewById(R.id.user_name);
		userNameTip = (TextView) findViewById(R.id.user_name_tip);
		introText = (TextView) findViewById(R.id.tv_member_intro);
		submitButton = (Button) findViewById(R.id.bt_submit);
		contentLayout = (LinearLayout) findViewById(R.id.my_linearlayout);
		// Six columns, matching the six entries built in loadMemberData.
		gridView.setLayoutManager(new FullyGridLayoutManager(this, 6));
		memberAdapter = new CommonAdapter<MemberType>(this, R.layout.item_member_type, memberList) {

			@Override
			public void convert(ViewHolder holder, MemberType item, int position) {
				bindItem(holder, item, position);
			}

			protected void bindItem(ViewHolder holder, MemberType item, int position) {
				// imgUrl holds a drawable resource id taken from member_img, so it is set as an
				// image resource.
				holder.setImageResource(R.id.image, item.imgUrl);
				holder.setText(R.id.text, item.name);
			}
		};
		gridView.setAdapter(memberAdapter);
		addTitleView(null);
		submitButton.setOnClickListener(this);
		introText.setOnClickListener(this);
	}

	private void loadMemberData() {
		memberList = new ArrayList<MemberType>();
		// Exactly six entries are read; an index with no valid resource yields id 0. The
		// TypedArray is recycled once read.
		TypedArray ta = getResources().obtainTypedArray(R.array.member_img);
		MemberType type;
		for (int i = 0; i < 6; i++) {
			type = new MemberType();
			type.imgUrl = ta.getResourceId(i, 0);
			memberList.add(type);
		}
		ta.recycle();
		List<String> taText = Arrays.asList(getResources().getStringArray(R.array.member_txt));
		// Names are matched to the items by index. member_txt must therefore have no more than six
		// entries, or get(i) goes past the list; with fewer entries, the remaining items keep no
		// name.
		for (int i = 0; i < taText.size(); i++) {
			memberList.get(i).name = taText.get(i);
		}
	}

	private void addTitleView(List<Object> list) {
		TextView tv = new TextView(this);
		tv.setText("会员专属书单>>");
		tv.setTextColor(getResources().getColor(R.color.member_title_color));
		tv.setTextSize(14);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// The margins are raw pixel values, not dp.
		params.topMargin = 20;
		params.bottomMargin = 20;
		contentLayout.addView(tv, params);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only bt_back is handled; the submit button and intro text are registered but their
		// clicks do nothing here. The exit animation is set right after finish.
		if (id == R.id.bt_back){
			this.finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}
	}
}
