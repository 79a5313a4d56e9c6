/*
 * Binds and releases the views of FragmentUser. The constructor looks up each view by resource id
 * in the inflated layout and assigns it to the matching field, and unbind nulls the same fields.
 * Utils.findRequiredViewAsType fails when an id is missing or the view has another type, and the
 * quoted field name labels that error. FragmentUser gets this object from ButterKnife.bind in
 * onCreateView and calls unbind in onDestroyView, so the fields are non-null only between those
 * two calls.
 */
package com.evrotia.bookv4.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.evrotia.bookv4.R;

import butterknife.internal.Utils;

public class FragmentUser_ViewBinding implements Unbinder {
	/**
	 * Null after unbind; a second unbind sees the null and throws.
	 */
	private FragmentUser target;

	@UiThread
	public FragmentUser_ViewBinding(FragmentUser target, View source) {
		this.target = target;

		target.userIconIv = Utils.findRequiredViewAsType(source, R.id.user_icon_iv, "field 'userIconIv'", ImageView.class);
		target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
		target.levelCount = Utils.findRequiredViewAsType(source, R.id.level_count, "field 'levelCount'", TextView.class);
		target.ggNum = Utils.findRequiredViewAsType(source, R.id.gg_num, "field 'ggNum'", TextView.class);
		target.ivNewMsg = Utils.findRequiredViewAsType(source, R.id.iv_new_msg, "field 'ivNewMsg'", ImageView.class);
		target.layoutUserHead = Utils.findRequiredViewAsType(source, R.id.layout_user_head, "field 'layoutUserHead'", RelativeLayout.class);
		// Kept as a plain View, so no type check is made.
		target.personDetailTopLine = Utils.findRequiredView(source, R.id.person_detail_top_line, "field 'personDetailTopLine'");
		target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
		target.btUserMission = Utils.findRequiredViewAsType(source, R.id.bt_user_mission, "field 'btUserMission'", LinearLayout.class);
		target.userUnreadCount = Utils.findRequiredViewAsType(source, R.id.user_unread_count, "field 'userUnreadCount'", TextView.class);
		target.btMsg = Utils.findRequiredViewAsType(source, R.id.bt_msg, "field 'btMsg'", LinearLayout.class);
		target.btFeedBack = Utils.findRequiredViewAsType(source, R.id.bt_feed_back, "field 'btFeedBack'", LinearLayout.class);
		target.btAbout = Utils.findRequiredViewAsType(source, R.id.bt_about, "field 'btAbout'", LinearLayout.class);
		target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
		target.btVersion = Utils.findRequiredViewAsType(source, R.id.bt_version, "field 'btVersion'", LinearLayout.class);
		target.functionOne = Utils.findRequiredViewAsType(source, R.id.function_one, "field 'functionOne'", LinearLayout.class);
		target.btUserAttendence = Utils.findRequiredViewAsType(source, R.id.bt_user_attendence, "field 'btUserAttendence'", LinearLayout.class);
		target.btUserRecord = Utils.findRequiredViewAsType(source, R.id.bt_user_record, "field 'btUserRecord'", LinearLayout.class);
		target.tvCoin = Utils.findRequiredViewAsType(source, R.id.tv_coin, "field 'tvCoin'", TextView.class);
		target.tvTodayMin = Utils.findRequiredViewAsType(source, R.id.tv_today_min, "field 'tvTodayMin'", TextView.class);
		target.tvAllMin = Utils.findRequiredViewAsType(source, R.id.tv_all_min, "field 'tvAllMin'", TextView.class);
		target.userNameLayout = Utils.findRequiredViewAsType(source, R.id.user_name_layout, "field 'userNameLayout'", RelativeLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		// Copied to a local so the field can be cleared before the target's views are.
		FragmentUser target = this.target;
		// Rejects a second unbind instead of silently nulling already-null fields.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Dropping these references lets the destroyed view hierarchy be collected while the
		// fragment instance lives on.
		target.userIconIv = null;
		target.tvUsername = null;
		target.levelCount = null;
		target.ggNum = null;
		target.ivNewMsg = null;
		target.layoutUserHead = null;
		target.personDetailTopLine = null;
		target.tvPhone = null;
		target.btUserMission = null;
		target.userUnreadCount = null;
		target.btMsg = null;
		target.btFeedBack = null;
		target.btAbout = null;
		target.tvVersion = null;
		target.btVersion = null;
		target.functionOne = null;
		target.btUserAttendence = null;
		target.btUserRecord = null;
		target.tvCoin = null;
		target.tvTodayMin = null;
		target.tvAllMin = null;
		target.userNameLayout = null;
	}
}
