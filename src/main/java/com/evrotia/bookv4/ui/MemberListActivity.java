/*
 * Shows a titled vertical list of MemberInfo rows inside the member area layout, using
 * recycle_view with a linear layout manager. bindItem sets nothing, so rows appear exactly as
 * item_member_list inflates them.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.recycleview.CommonAdapter;
import com.evrotia.bookv4.recycleview.base.ViewHolder;
import com.evrotia.bookv4.view.TitleBar;

import java.util.List;

import unnamed.Analytics;
import unnamed.MemberInfo;

public class MemberListActivity extends BaseActivity implements View.OnClickListener {

	private List<MemberInfo> memberList;
	private RecyclerView recyclerView;
	private CommonAdapter<MemberInfo> memberAdapter;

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
		titleBar.setTitleText(R.string.member_list);
		titleBar.bindLeftBtn(this);
		recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		memberAdapter = new CommonAdapter<MemberInfo>(this, R.layout.item_member_list, memberList) {

			@Override
			public void convert(ViewHolder holder, MemberInfo item, int position) {
				bindItem(holder, item, position);
			}

			protected void bindItem(ViewHolder holder, MemberInfo item, int position) {

			}
		};
		recyclerView.setAdapter(memberAdapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only bt_back is handled; it finishes the screen with the fade-in and push-right
		// animations.
		if (id == R.id.bt_back){
			this.finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}
	}
}
