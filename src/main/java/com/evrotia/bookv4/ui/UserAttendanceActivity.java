/*
 * Shows the user's monthly sign-in calendar, signs a chosen or current day for a reward, and
 * offers buying the month's doll. onCreate either sends an unlogged user from a push to login
 * (request 10001) or calls loadData; each background task gets the shared handler, which
 * dispatches results by msg.what: 1000 calendar data, 1001 sign result, 10011 doll purchase
 * result, 10001 doll list. The first calendar message chains the doll fetch, and the doll list
 * decides the sign button state or signs today automatically. The calendar data, selectedIndex and
 * the single dialog slot are shared across these steps, so the doll and sign cases rely on the
 * calendar having arrived first.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.DollGridView;

import java.util.List;

import unnamed.AttendanceCalendarAdapter;
import unnamed.DollInfo;
import unnamed.AttendanceLoadTask;
import unnamed.BookInfo;
import unnamed.CommonDialog;
import unnamed.Coupon;
import unnamed.DollInfoTask;
import unnamed.ApiResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import unnamed.MonthlyTicketTask;
import unnamed.PrefUtil;
import unnamed.SignCalendar;
import unnamed.SignStatus;
import unnamed.SignTask;
import unnamed.Analytics;

public class UserAttendanceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Zero-based position in attendanceInfo.attendanceCalendars of the day being signed; it must
	 * be set before each sign request, because case 1001 marks the entry at this index as signed.
	 */
	private int selectedIndex;
	/**
	 * Single slot reused by the loading, failure, reward and purchase dialogs; each show
	 * overwrites the reference, so dismiss calls only reach the most recently shown one.
	 */
	private CommonDialog dialog;
	private DollGridView calendarGrid;
	private TextView guliTv, countTv, dollTipText;
	private RelativeLayout unsignLayout,dollLayout,bgLayout;
	private ImageView dollImage,bgSignImage;	
	private Button signButton;
	private ProgressBar progressBar;
	private LinearLayout contentLayout;
	
	private Gson gson = new GsonBuilder().create();
	private String pushExtra,userGgId;

	/**
	 * Set from message 1000; the sign and doll cases read it without a null check.
	 */
	private SignCalendar attendanceInfo;
	private SignStatus signResult;

	private AttendanceCalendarAdapter calendarAdapter;
	
	/**
	 * The last element is treated as the current month's doll for its picture, ownership flag and
	 * purchase month.
	 */
	private List<DollInfo> dollList;

	private CommonDialog buyDollDialog;

	/**
	 * Keeps the doll fetch and the gift and resign texts to the first calendar message only; later
	 * calendar messages just refresh the grid.
	 */
	private boolean firstLoad = true;
	private boolean isDaySelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		initViews();

		// A non-null push extra means a push launch; with no stored ggid, login opens with request
		// 10001 and onActivityResult reloads on success.
		pushExtra = getIntent().getStringExtra("push");
		userGgId = PrefUtil.getString(this, "ggid");
		// 如果为推送跳转，判断是否登陆
		if (null != pushExtra) {
			if (null == userGgId || userGgId.equals("")) {
				Intent intent = new Intent(this, UserLoginActivity.class);
				intent.putExtra("push", pushExtra);
				startActivityForResult(intent, 10001);
			} else {
				loadData(false);
			}
		} else {// 非推送跳转
			loadData(false);
		}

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
		titleBar.bindLeftBtn(this);
		titleBar.setTitleText(R.string.user_attendence);

		contentLayout = (LinearLayout) findViewById(R.id.attend_lo_allview);
		dollImage = (ImageView) findViewById(R.id.iv_doll);
		dollLayout = (RelativeLayout) findViewById(R.id.rl_doll);
		dollTipText = (TextView) findViewById(R.id.tv_doll_tip1);
		guliTv = (TextView) findViewById(R.id.guli_tv);
		countTv = (TextView) findViewById(R.id.count_tv);
		signButton = (Button) findViewById(R.id.bt_sign);
		calendarGrid = (DollGridView) findViewById(R.id.gv_calendar);
		progressBar = (ProgressBar) findViewById(R.id.pb_center);
		unsignLayout = (RelativeLayout) findViewById(R.id.unsign_layout);
		bgLayout = (RelativeLayout) findViewById(R.id.bg_layout);
		bgSignImage = (ImageView) findViewById(R.id.bg_sign);
		calendarGrid.clearFocus();
		calendarGrid.setFocusable(false);
		
		dollLayout.setOnClickListener(this);
		bgLayout.setOnClickListener(this);
		dollImage.setOnClickListener(this);
		signButton.setOnClickListener(this);
		dollTipText.setOnClickListener(this);
		contentLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		signButton.setEnabled(false);
	}

	/**
	 * Runs on the main thread for every task result; hiding the spinner and showing the content
	 * happens before the switch, so it applies to every message code, including ones that return
	 * early.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			if(progressBar.getVisibility() == View.VISIBLE){
				progressBar.setVisibility(View.GONE);
			}
			
			contentLayout.setVisibility(View.VISIBLE);

			switch (msg.what) {
			case 1000:
				if (null != msg.obj) {
					attendanceInfo = ((SignCalendar) msg.obj);
					// An empty calendar returns before the first-load steps, so doll info is never
					// requested and the sign button stays disabled as initViews left it.
					if (null == attendanceInfo.attendanceCalendars || attendanceInfo.attendanceCalendars.isEmpty()) {
						// 日历数据为空时不刷新
						return false;
					}

					refreshCalendar();
					if (firstLoad) {
						// 加载玩偶信息
						fetchAttendance(false);
						firstLoad = false;
						// 设置签到信息
						guliTv.setText(attendanceInfo.gift);
						countTv.setText(attendanceInfo.resign);
					}
					
				}
				break;

			case 1001:
				if (null != dialog) {
					dialog.dismiss();
				}

				if (null != msg.obj) {
					ApiResponse result = (ApiResponse) msg.obj;
					if (result.Success) {
						// 签到成功，标记该日已签
						attendanceInfo.attendanceCalendars.get(selectedIndex).is_sign = "1";
						refreshCalendar();
						try {
							if (null != result.Content) {
								signResult = (SignStatus) gson.fromJson(result.Content, new TypeToken<SignStatus>() {
								}.getType());
								if (null != signResult) {
									if (!PrefUtil.getBoolean(UserAttendanceActivity.this, "task", userGgId + "_" + 23) && null != userGgId) {
										PrefUtil.putBoolean(UserAttendanceActivity.this, "task", userGgId + "_" + 23, true);
									}
									// unit 1 picks the money_guli label; any other unit picks
									// money_doudou.
									String types = signResult.unit == 1 ? getString(R.string.money_guli) : getString(R.string.money_doudou);
									String tip = getString(R.string.attend_success) + signResult.gift + types + "!";
									// A positive gift locks the button, stores the sign time and
									// per-user flag and opens the reward dialog; otherwise the
									// resign count shown in countTv is lowered by one.
									if(signResult.gift > 0){
										guliTv.setText("" + signResult.gift);
										signButton.setEnabled(false);
										signButton.setSelected(true);
										signButton.setText(R.string.had_signed);
										signButton.setTextColor(getResources().getColor(R.color.white));
										// 储存签到时间
										PrefUtil.putLong(UserAttendanceActivity.this, "attend", "day", System.currentTimeMillis());
										PrefUtil.putBoolean(UserAttendanceActivity.this, "attend", "sign_" + userGgId, true);
										showBookDetailDialog(signResult.gift);
									}else{
										//签到1天剩余-1
										int remain = Integer.parseInt(countTv.getText().toString());
										if(remain > 0){
											remain--;
											countTv.setText("" + remain);
										}
									}

									// 判断满签任务
									if (null != signResult && signResult.isfull == 1) {
										showBgLayout(signResult.isdoll);
									}

									//设置返回结果
									Intent intent = new Intent();
									// money_kind is set only for units 1 and 2; money_count is
									// always the gift, returned with result code 1000.
									if(signResult.unit == 1){//鼓励金
										intent.putExtra("money_kind", 1);
									}else if(signResult.unit == 2){//购书金
										intent.putExtra("money_kind", 2);
									}
									
									intent.putExtra("money_count", signResult.gift);
									setResult(1000, intent);
									
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						dismissDialog();
					    // Codes "1" and "3" share one message; any code outside the listed ones
					    // gets the generic attend_failed_4 message.
					    if (result.ErrorMsg.equals("1")) {
							showAttendFailed(getString(R.string.attend_content));
						} else if (result.ErrorMsg.equals("2")) {
							
						} else if (result.ErrorMsg.equals("3")) {
							showAttendFailed(getString(R.string.attend_content));
						} else {
							showAttendFailed(getString(R.string.attend_failed_4));
						}
					}
				}
				break;
				
			case 10011:
				if (null != dialog) {
					dialog.dismiss();
				}
				// On success the doll info is fetched again with isBuyDoll true so the doll state
				// and sign button are redrawn; a missing result object shows the system error.
				if (null != msg.obj && ((ApiResponse) msg.obj).Success) {
					fetchAttendance(true);
					Toast.makeText(UserAttendanceActivity.this, R.string.doll_buy_success, Toast.LENGTH_LONG).show();
				} else if (null != msg.obj && !((ApiResponse) msg.obj).Success) {
					ApiResponse result1 = (ApiResponse) msg.obj;
					if(result1.ErrorMsg.equals("2")){
						showBuyDollError(getString(R.string.buy_doll_content));
					}else if(result1.ErrorMsg.equals("3")){
						showBuyDollError(getString(R.string.doll_buy_had_buy));
					}else if(result1.ErrorMsg.equals("4")){
						showBuyDollError(getString(R.string.doll_buy_pay_failed));
					}else if(result1.ErrorMsg.equals("5")){
						showBuyDollError(getString(R.string.doll_buy_system_error));
					}
					
				     
				}else{
					showBuyDollError(getString(R.string.doll_buy_system_error));
				}
				
				break;

			case 10001:
				// 接口的返回结果
				if (msg.obj != null) {
					if(!((List<DollInfo>) msg.obj).isEmpty() && null != (List<DollInfo>) msg.obj){
						dollList = (List<DollInfo>) msg.obj;
						// has_doll "1" on the last (current) entry means the doll is owned, so the
						// buy layout is hidden.
						if(dollList.get(dollList.size()-1).has_doll.equals("1")){
							dollTipText.setText(getResources().getString(R.string.doll_tip3));
							dollImage.setEnabled(false);
							unsignLayout.setVisibility(View.GONE);
							// substring(8) takes the day part of the month string; characters "07"
							// from position 8 give index 6. If that day is unsigned it is signed
							// at once without a loading dialog.
							if (attendanceInfo.attendanceCalendars.get(Integer.parseInt(attendanceInfo.month.substring(8)) - 1).is_sign.equals("0")) {
								// 当天未签到则直接签到
								selectedIndex = Integer.parseInt(attendanceInfo.month.substring(8)) - 1;
								signOnDate(attendanceInfo.attendanceCalendars.get(selectedIndex).date);
							}else{
								signButton.setEnabled(false);
								signButton.setSelected(true);
								signButton.setText(R.string.had_signed);
								signButton.setTextColor(getResources().getColor(R.color.white));
							}
							
						}else{
							// Without the doll, the button is enabled only when today's entry has
							// is_sign "0", and the unsign layout is shown so tapping it opens the
							// purchase confirmation.
							if (attendanceInfo.attendanceCalendars.get(Integer.parseInt(attendanceInfo.month.substring(8)) - 1).is_sign.equals("0")) {
								signButton.setEnabled(true);
								signButton.setSelected(false);
								signButton.setText(R.string.sign_for_grains);
								}else{
									signButton.setEnabled(false);
									signButton.setSelected(true);
									signButton.setText(R.string.had_signed);
									signButton.setTextColor(getResources().getColor(R.color.white));
								}
							
							String tip = getResources().getString(R.string.doll_tip2);
							dollTipText.setText(getResources().getString(R.string.doll_tip3));
							dollImage.setEnabled(true);
							unsignLayout.setVisibility(View.VISIBLE);
							unsignLayout.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									showBuyDollConfirm(getResources().getString(R.string.user_doll_confir_mtip));
								}
							});
						}
						// Loads the current doll picture circle-cropped, showing user_head while
						// loading and on error.
						Glide.with(UserAttendanceActivity.this)
						.load(dollList.get(dollList.size() - 1).doll_pic)
						.apply(new RequestOptions()
						.placeholder(R.drawable.user_head)
						.error(R.drawable.user_head)
						.transform(new GlideCircleTransform())
						).into(dollImage);
					}	
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(null != dialog && dialog.isShowing()){
			dialog.dismiss();
		}else{
			//从推送跳过来，首页刷新
			if(null != pushExtra){
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("index", 0);
	            Toast.makeText(this, this.getString(R.string.single_loading), 0).show();
	            startActivity(intent);
			}
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);	
		}
	}
	
    //加载玩偶领取记录
	private void fetchAttendance(boolean isBuyDoll) {

		// Requests the doll list; isBuyDoll is true only after a successful purchase.
		new DollInfoTask(this, handler,isBuyDoll).execute();
	}
	
	/**
	 * Calendar-tap path: shows a loading dialog, dismissed when the 1001 result arrives.
	 */
	private void signWithDialog(String date){
		isDaySelected = true;
		showLoadingDialog();
		new SignTask(this, handler).execute(date);
	}
	
	//签到
	private void signOnDate(String date){
		// Button and automatic path: signs without a loading dialog.
		isDaySelected = false;
		new SignTask(this, handler).execute(date);
	}
	
	// 获得服务端日历数据
	private void loadData(boolean isBuyDoll) {
		// Reads ggid from preferences at call time rather than using the value cached in userGgId.
		new AttendanceLoadTask(this, handler, isBuyDoll).execute(PrefUtil.getString(this, "ggid"));
	}
	
	private void showLoadingDialog(){
		dialog = new CommonDialog(this, R.style.readerDialog, 1, getString(R.string.user_attendence_loading));
		dialog.show();
	}
	
	private void showAttendFailed(String message){
		dialog = new CommonDialog(
				this, R.style.readerDialog, 17,
				getString(R.string.attend_title), message,
				getString(R.string.offline_pay_tip),
				"", payTipListener);
		dialog.show();
	}
	
	public void dismissDialog(){
		if(null != dialog){
			dialog.dismiss();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// For the login request, RESULT_OK reloads the calendar; cancelling opens MainActivity at
		// index 0 without finishing this activity.
		if(resultCode == RESULT_OK){
			if(requestCode == 10001){
				loadData(false);
		   	}
		}else if(resultCode == RESULT_CANCELED && requestCode == 10001){
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("index", 0);
            Toast.makeText(this, this.getString(R.string.single_loading), 0).show();
            startActivity(intent);
		}
	}

	/**
	 * The adapter is built once with a DaySelector for taps; later calls only notify it of
	 * changes.
	 */
	private void refreshCalendar() {
		if (null == calendarAdapter) {
			calendarAdapter = new AttendanceCalendarAdapter(this, attendanceInfo, new DaySelector());
			calendarGrid.setAdapter(calendarAdapter);
		} else {
			calendarAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_sign: // 签到按钮
			if (this.attendanceInfo == null || this.attendanceInfo.attendanceCalendars == null
					|| attendanceInfo.attendanceCalendars.size() <= 0) {
				return;
			}
			// The day is the third dash-separated part of month, minus one; with no dash
			// selectedIndex keeps its previous value. The whole month string is sent as the date.
			if(attendanceInfo.month.indexOf("-")!=-1){
				selectedIndex = Integer.parseInt(attendanceInfo.month.split("-")[2]) - 1;
			}
			
			
			signOnDate(attendanceInfo.month);
			break;
		case R.id.rl_doll:
		case R.id.tv_doll_tip1:
			String content = getResources().getString((R.string.dialog_attend_tip));
			String title = getResources().getString((R.string.dialog_attend_title_tip));
			new CommonDialog(this, R.style.select_dialog, 11, title, content).show();
			break;
		case R.id.bg_layout:
			// Tapping the full-month overlay hides it.
			if(bgLayout.getVisibility()==View.VISIBLE){			
			bgLayout.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}

	}

	// 签到获得奖励后弹出书籍对话框
	private void showBookDetailDialog(int gli) {

		// Type 20 dialog shows the gift amount; choosing a book opens BookDetailActivity with
		// request code 32021.
		dialog = new CommonDialog(this, R.style.readerDialog, 20, "" + gli, new CommonDialog.OnBookClickListener() {

			@Override
			public void onDialogClick(BookInfo bookInfo) {
				Intent intent = new Intent();
				intent.putExtra("bookInfo", bookInfo);
				intent.setClass(UserAttendanceActivity.this, BookDetailActivity.class);
				startActivityForResult(intent, 32021);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		});
		dialog.show();
	}
	
	private void showBgLayout(int state){
		// Acts only when the overlay is hidden; state 0 and 1 pick an image, and any other state
		// shows the overlay with its current image.
		if(bgLayout.getVisibility()==View.GONE){	
			bgLayout.setVisibility(View.VISIBLE);
			if(state==0){
				bgSignImage.setImageResource(R.drawable.bg_full_no_doll);
			}else if (state==1) {
				bgSignImage.setImageResource(R.drawable.icon_full_sign);
			}
		}
	}

	/**
	 * Adapter callback for a tapped day: stores its index for case 1001, then signs with a loading
	 * dialog.
	 */
	class DaySelector implements DaySelectListener {
		@Override
		public void onDaySelected(int index, String date) {
			UserAttendanceActivity.this.selectedIndex = index;
			signWithDialog(date);
		}

	}

	public interface DaySelectListener {
		void onDaySelected(int index, String date);
	}
	
	private void showBuyDollConfirm(String content){
		buyDollDialog = new CommonDialog(this, R.style.readerDialog, 19, getString(R.string.buy_doll), content,
				getString(R.string.month_confir), "",buyDollListener);
		buyDollDialog.show();
	}
	
	CommonDialog.OnBuyDollListener buyDollListener = new CommonDialog.OnBuyDollListener()
	{
		@Override
		public void onDialogClick(Coupon coupon,boolean isSelected)
		{
			Analytics.onEvent(UserAttendanceActivity.this, "buy_signin_rocket");
			String userCounponId = null;
			// A coupon id is sent only when a coupon exists and is selected; otherwise the
			// purchase runs with null.
			if(null != coupon && isSelected){
				userCounponId = coupon.id;
			}
			showDollBuyLoading();//显示购买玩偶dialog
			new MonthlyTicketTask(UserAttendanceActivity.this, handler).	
			execute(dollList.get(dollList.size()-1).month, userCounponId);
		}
		
	};
	
	private void showDollBuyLoading(){
		dialog = new CommonDialog(this, R.style.readerDialog, 1,getString(R.string.doll_buy_loading));
		dialog.show();
	}
	
	
	private void showBuyDollError(String message)
	{
		dialog = new CommonDialog(
				this,
				R.style.readerDialog,
				17,
				getString(R.string.buy_doll_title), 
				message,
				getString(R.string.offline_pay_tip),
				"", payTipListener);
		dialog.show();
	}
	
		 CommonDialog.OnDialogClickListener  retryListener= new CommonDialog.OnDialogClickListener() {
	       @Override
		   public void onDialogClick(int buttonId) {
			   if(10001 == buttonId){
				   showDollBuyLoading();//显示购买玩偶dialog
					new MonthlyTicketTask(UserAttendanceActivity.this,handler).	
					execute(dollList.get(dollList.size()-1).month);
			 }
		   } 
		};
		/**
		 * Shared by the sign and purchase failure dialogs; button 10001 opens WebActivity with
		 * pageid 4 and from user_center.
		 */
		CommonDialog.OnDialogClickListener  payTipListener = new CommonDialog.OnDialogClickListener( )
		{
			@Override
			public void onDialogClick(int buttonId)
			{
				if (10001 == buttonId)
				{
					Intent intent = new Intent(UserAttendanceActivity.this, WebActivity.class);
					Bundle bd = new Bundle();
					bd.putInt("pageid", 4);
					bd.putString("from", "user_center");
					intent.putExtras(bd);
					startActivity(intent);
				}
			}
		};
	
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			// Drops queued messages so no task result is handled after the activity is destroyed.
			if(null != handler){
				handler.removeCallbacksAndMessages(null);
			}
			handler = null;
		}

}
