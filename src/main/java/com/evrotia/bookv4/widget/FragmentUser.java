/*
 * Shows the signed-in reader's profile (avatar, name, id, phone, coin and reading-time figures)
 * and opens the related screens when its rows are tapped. After the base fragment calls showData,
 * init wires the click listeners. It then either fills the views from the user already held by
 * ReaderApplication, or logs in first and fetches the full profile with loadData. Both network
 * paths write the result into ReaderApplication.userInfo, userBean and AppConfig.sessionId, so
 * later events and clicks read the same user. An RxBus subscription, disposed in onDestroy, keeps
 * the views in step with phone, avatar, nickname and user changes published elsewhere.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.AboutActivity;
import com.evrotia.bookv4.ui.BindPhoneActivity;
import com.evrotia.bookv4.ui.ConsumerRechargeActivity;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.UserFeedbackActivity;
import com.evrotia.bookv4.ui.UserInfoActivity;
import com.evrotia.bookv4.ui.UserSignActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import unnamed.AppConfig;
import unnamed.AppPaths;
import unnamed.ApiObserver;
import unnamed.ApiService;
import unnamed.Analytics;
import unnamed.AvatarChangedEvent;
import unnamed.CommonDialog;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import unnamed.DownloadClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.LogUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.NicknameChangedEvent;
import io.reactivex.Observable;
import unnamed.PhoneBoundEvent;
import unnamed.PrefUtil;
import unnamed.RequestHelper;
import unnamed.RxBus;
import unnamed.RxSchedulers2;
import unnamed.StringUtils;
import unnamed.TimeUtils;
import unnamed.UserChangedEvent;
import unnamed.UserInfo;

public class FragmentUser extends BaseFragment implements View.OnClickListener {
	/**
	 * Request code for opening BindPhoneActivity; the call is made on getActivity(), so the result
	 * is delivered to the host activity rather than to this fragment.
	 */
	public static final int BING_PHONE = 0x21;
	/**
	 * Set in onAttach and cleared in onDetach; only used to build the bind-phone intent.
	 */
	private Context mContext;

	@BindView(R.id.user_icon_iv)
	ImageView userIconIv;
	@BindView(R.id.tv_username)
	TextView tvUsername;
	@BindView(R.id.level_count)
	TextView levelCount;
	@BindView(R.id.gg_num)
	TextView ggNum;
	@BindView(R.id.iv_new_msg)
	ImageView ivNewMsg;
	@BindView(R.id.layout_user_head)
	RelativeLayout layoutUserHead;
	@BindView(R.id.person_detail_top_line)
	View personDetailTopLine;
	@BindView(R.id.tv_phone)
	TextView tvPhone;
	@BindView(R.id.bt_user_mission)
	LinearLayout btUserMission;
	@BindView(R.id.user_unread_count)
	TextView userUnreadCount;
	@BindView(R.id.bt_msg)
	LinearLayout btMsg;
	@BindView(R.id.bt_feed_back)
	LinearLayout btFeedBack;
	@BindView(R.id.bt_about)
	LinearLayout btAbout;
	@BindView(R.id.tv_version)
	TextView tvVersion;
	@BindView(R.id.bt_version)
	LinearLayout btVersion;
	@BindView(R.id.function_one)
	LinearLayout functionOne;
	@BindView(R.id.bt_user_attendence)
	LinearLayout btUserAttendence;
	@BindView(R.id.bt_user_record)
	LinearLayout btUserRecord;
	@BindView(R.id.tv_coin)
	TextView tvCoin;
	@BindView(R.id.tv_today_min)
	TextView tvTodayMin;
	@BindView(R.id.tv_all_min)
	TextView tvAllMin;
	@BindView(R.id.user_name_layout)
	RelativeLayout userNameLayout;
	private Unbinder unbinder;

	/**
	 * Inflated in onCreateView and handed to setContentView in onViewCreated; the view returned to
	 * the system is the one the base class builds.
	 */
	private View mainView = null;
	private CompositeDisposable disposable;
	/**
	 * Current user; it stays null until ReaderApplication holds one or a login succeeds, which the
	 * bind-phone click checks.
	 */
	private UserInfo userBean;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the base fragment receives it through setContentView rather
		// than as the return value.
		mainView = inflater.inflate(R.layout.fragment_user, null);
		// Binding must happen before init runs, because init dereferences the bound views.
		unbinder = ButterKnife.bind(this, mainView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setContentView(mainView);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart("userCenterTwo");
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd("userCenterTwo");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls every bound view. The asynchronous callbacks check tvUsername, tvPhone or
		// userIconIv for null, so a response that arrives after this does not touch a torn-down
		// view.
		unbinder.unbind();
	}

	/**
	 * Runs each time showData is called. Example: if ReaderApplication.userInfo is null, login
	 * runs and loadData then fills the views; otherwise fillData runs at once and no request is
	 * made.
	 */
	private void init() {

		AppConfig config = AppConfig.getInstance();
		tvVersion.setText("当前版本V" + config.getPackageInfo2().versionName);
		btAbout.setOnClickListener(this);
		btFeedBack.setOnClickListener(this);
		btMsg.setOnClickListener(this);
		btVersion.setOnClickListener(this);
		btUserMission.setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		layoutUserHead.setOnClickListener(this);
		btUserAttendence.setOnClickListener(this);
		btUserRecord.setOnClickListener(this);
		userNameLayout.setOnClickListener(this);

		userBean = ReaderApplication.getInstance().userInfo;
		if (userBean == null) {
			login();
		} else {
			fillData(userBean);
		}
		initRxBus();
	}

	/**
	 * Writes the given user into the bound views, so callers must make sure the views are still
	 * bound. The stored-avatar key is ggid followed by "avtar". A null or failing image load shows
	 * user_head.
	 */
	private void fillData(UserInfo userBean) {

		// a locally stored avatar takes precedence over the server one
		String avatar = AppPaths.getInstance(getActivity()).getString2(userBean.ggid + "avtar", "");
		if (TextUtils.isEmpty(avatar)) {
			avatar = userBean.imgUrl;
		}
		Glide.with(getActivity())
				.load(avatar)
				.apply(new RequestOptions()
						.placeholder(R.drawable.user_head)
						.error(R.drawable.user_head)
						.transform(new GlideCircleTransform()))
				.into(userIconIv);

		tvCoin.setText(userBean.bank);
		tvTodayMin.setText(userBean.week_time + " (分钟)");
		tvAllMin.setText(userBean.total_time + " (小时)");
		// Falls back to last_name when name is null or empty.
		tvUsername.setText(TextUtils.isEmpty(userBean.name) ? userBean.last_name : userBean.name);
		ggNum.setText("GG号：" + userBean.ggid);
		// TextUtils.isEmpty treats null and "" alike, so both show the placeholder text.
		tvPhone.setText(TextUtils.isEmpty(userBean.mobile) ? "未绑定手机号" : userBean.mobile);
	}

	/**
	 * Logs in with the common request parameters. On success it stores ggid in preferences,
	 * publishes the user globally and chains into loadData for the full profile. Errors are only
	 * logged, which leaves the views unfilled.
	 */
	private void login() {

		DownloadClient.create(ApiService.class)
				.login(RequestHelper.buildCommonParams())
				.compose(RxSchedulers2::applySchedulers)
				.subscribe(new ApiObserver<UserInfo>() {
					@Override
					public void onError(String message) {
						LogUtil.log(message);
					}

					@Override
					protected void onSuccess(UserInfo data) {
						PrefUtil.putString(ReaderApplication.getApplicationInstance(), "ggid", data.ggid);
						ReaderApplication.getInstance().userInfo = data;
						userBean = data;
						AppConfig.getInstance().sessionId = data.ggid;
						// endtime is optional; when it is present it is converted with
						// TimeUtils.parseMinuteTime and stored as freeTime under "sign".
						if (data.endtime != null) {
							long freeTime = TimeUtils.parseMinuteTime(data.endtime);
							LogUtil.log(freeTime + "," + data.endtime);
							PrefUtil.putLong(ReaderApplication.getApplicationInstance(), "sign", "freeTime", freeTime);
						}
						loadData(data.ggid);
						LogUtil.log("ggid:" + data.ggid);
					}
				});
	}

	/**
	 * Fetches the profile for ggid. A status_code of 0 replaces the shared user and fills the
	 * views. Any other code turns the name label into a retry button that calls loadData again
	 * with the same ggid.
	 */
	private void loadData(final String ggid) {
		DownloadClient.create(ApiService.class)
				.getUserInfo(ggid, RequestHelper.buildCommonParams())
				.compose(RxSchedulers2::applySchedulers)
				.subscribe(new ApiObserver<UserInfo>() {
					@Override
					public void onError(String message) {
						LogUtil.log(message);
					}

					@Override
					protected void onSuccess(UserInfo data) {
						if (data.status_code == 0) {
							ReaderApplication.getInstance().userInfo = data;
							userBean = data;
							AppConfig.getInstance().sessionId = data.ggid;
							// The request can finish after onDestroyView, when the bound views are
							// null.
							if (tvUsername != null) {
								fillData(data);
							}
						} else {
							if (tvUsername == null) {
								return;
							}
							tvUsername.setText("点击重新加载");
							tvUsername.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Clears the listener before retrying, so one tap starts one
									// request; a failed retry installs a fresh listener.
									tvUsername.setOnClickListener(null);
									loadData(ggid);
								}
							});
						}
						LogUtil.log("ggid:" + data.ggid);
					}
				});
	}

	private void initRxBus() {
		disposable = new CompositeDisposable();
		// hide() exposes the bus as a plain Observable, and observeOn delivers events on the main
		// thread so the handler can touch views.
		Observable<Object> events = RxBus.getInstance().getBus().hide();
		disposable.add(events.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Object>() {
					@Override
					public void accept(Object t) {
						LogUtil.log("accept...change");
						if (t instanceof PhoneBoundEvent) {
							String phoneNum = ((PhoneBoundEvent) t).phoneNum;
							// Empty numbers are ignored; otherwise the number updates userBean,
							// the label and the global user.
							if (!TextUtils.isEmpty(phoneNum)) {
								userBean.mobile = phoneNum;
								if (tvPhone != null) {
									tvPhone.setText(phoneNum);
								}
								ReaderApplication.getInstance().userInfo.mobile = phoneNum;
							}
						} else if (t instanceof AvatarChangedEvent) {
							String imgUrl = ((AvatarChangedEvent) t).imgUrl;
							if (userIconIv == null) {
								return;
							}
							Glide.with(getActivity())
									.load(imgUrl)
									.apply(new RequestOptions()
											.placeholder(R.drawable.user_head)
											.error(R.drawable.user_head)
											.transform(new GlideCircleTransform()))
									.into(userIconIv);
						} else if (t instanceof NicknameChangedEvent) {
							String name = ((NicknameChangedEvent) t).name;
							if (tvUsername != null) {
								tvUsername.setText(name);
							}
						} else if (t instanceof UserChangedEvent) {
							// Refetches using sessionId, which holds the ggid from the last
							// successful login or loadData.
							loadData(AppConfig.getInstance().sessionId);
						}
					}
				}));
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. Registered ids without a case (bt_version, tv_phone,
		// layout_user_head) take no action here.
		switch (v.getId()) {
			case R.id.bt_feed_back:
				startActivity(new Intent(getActivity(), UserFeedbackActivity.class));
				break;
			case R.id.bt_about:
				startActivity(new Intent(getActivity(), AboutActivity.class));
				break;
			case R.id.bt_msg:
				// Message, bind-phone, record, sign and user-info screens use the push_left_in /
				// alpha_out transition; feedback and about use the default.
				Intent intent = new Intent(getActivity(), MessageActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				break;
			case R.id.bt_user_mission:
				// only offered while no phone number is bound
				if (userBean == null || !TextUtils.isEmpty(userBean.mobile)) {
					return;
				}
				intent = new Intent(mContext, BindPhoneActivity.class);
				getActivity().startActivityForResult(intent, BING_PHONE);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				break;
			case R.id.bt_user_record:
				startActivity(new Intent(getActivity(), ConsumerRechargeActivity.class));
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				break;
			case R.id.bt_user_attendence:

				startActivity(new Intent(getActivity(), UserSignActivity.class));
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				break;
			case R.id.user_name_layout:
				intent = new Intent();
				intent.setClass(getActivity(), UserInfoActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				break;
		}
	}

	@Override
	protected void showData() {
		setContentShown(true);
		init();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disposing ends the bus subscription, which would otherwise keep delivering events after
		// the fragment is gone.
		if (disposable != null) {
			disposable.dispose();
			disposable = null;
		}
	}

	/**
	 * Builds a CommonDialog from the tv_read_ad_*1 title, tip and button strings; its click
	 * listener ignores the choice.
	 */
	private void showDialog1() {
		new CommonDialog(getActivity(), R.style.select_dialog, 21,
				StringUtils.getString(R.string.tv_read_ad_title1),
				StringUtils.getString(R.string.tv_read_ad_tip1),
				StringUtils.getString(R.string.tv_read_ad_bt1), null, new CommonDialog.OnDialogClickListener() {
			@Override
			public void onDialogClick(int choice) {
			}
		}).show();
	}

	/**
	 * Same as showDialog1, but uses the tv_read_ad_*2 strings.
	 */
	private void showDialog2() {
		new CommonDialog(getActivity(), R.style.select_dialog, 21,
				StringUtils.getString(R.string.tv_read_ad_title2),
				StringUtils.getString(R.string.tv_read_ad_tip2),
				StringUtils.getString(R.string.tv_read_ad_bt2), null, new CommonDialog.OnDialogClickListener() {
			@Override
			public void onDialogClick(int choice) {
			}
		}).show();
	}
}
