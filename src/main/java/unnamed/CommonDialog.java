/*
 * A single Dialog subclass that builds one of many popup kinds, chosen by the integer type passed
 * to its constructors. Each constructor stores a different subset of fields (texts, icon,
 * listeners, lists, pass-through values), and onCreate first picks a layout for the type and then
 * calls initUI, which finds that layout's views, fills them from the stored fields and wires
 * clicks to the matching listener interface. Some types start an async task in initUI that reports
 * back through the shared handler; the handler then fills views that only that type's branch has
 * looked up. dismiss clears the handler queue, which stops the loading animation and drops late
 * task results.
 */
package unnamed;

import com.bumptech.glide.Glide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

/**
 * Type codes and listener result codes are public constants, so callers pick a popup by passing
 * one of DIALOG_LOADING through DIALOG_EXCHANGE_TIP and receive DIALOG_CONFIRM, DIALOG_CANCEL or 0
 * in their click callbacks.
 */
public class CommonDialog extends Dialog{
	/**
	 * 加载中Dialog
	 */
	public static final int DIALOG_LOADING = 1;
	/**
	 * 仅带有确定按钮的dialog
	 */
	public static final int DIALOG_TEXT_ONE_BUTTON = 2;
	/**
	 * 带有确定和取消按钮的dialog
	 */
	public static final int DIALOG_TEXT_TWO_BUTTON = 3;
	/**
	 * 自定义按钮文字
	 */
	public static final int  DIALOG_TEXT_TWO_TEXT_BUTTON = 4;
	/**
	 * 下载apk的loading动画
	 */
	public static final int DIALOG_LOADING_APK = 5;
	/**
	 * 拍照/相册选择弹出框
	 */
	public static final int DIALOG_CAMERA_GALLERY = 6;
	/**
	 * 古立弹出框
	 */
	public static final int DIALOG_TITLE_CONTENT_TIP = 7;
	/**
	 * VIP购买
	 */
	public static final int DIALOG_VIP_TIP = 8;
	/**
	 * 礼物列表
	 */
	public static final int DIALOG_GIFT_LIST = 9;
	/**
	 * 带监听事件any button dialog
	 */
	public static final int DIALOG_TEXT_ONE_BUTTON_ONCLICK = 10;
	/**
	 * 签到/福利提醒
	 */
	public static final int DIALOG_ATTEND_TIP = 11;
	/**
	 * Uses the one-button layout; its confirm button reports to the OnDialogRfpListener with
	 * which, download_pb and rfp, so it needs the constructor that takes a ReadRewardParam.
	 */
	public static final int DIALOG_TEXT_ONE_BUTTON_ONCLICK_WITH_RELATIVELAYOUT = 12;
	/**
	 * 取消朗读
	 */
	public static final int DIALOG_CANCEL_RECORD = 13;
	/**
	 * 语音朗读
	 */
	public static final int DIALOG_RECORD = 14;
	/**
	 * Uses the one-button layout like DIALOG_TEXT_ONE_BUTTON, but both the submit button and the
	 * exit icon report to the OnDialogClickListener before dismissing.
	 */
	public static final int DIALOG_TEXT_ONE_BUTTON_LISTENER = 15;
	/**
	 * Close icon reports 0 to the listener, and touches outside do not cancel this popup.
	 */
	public static final int DIALOG_IMAGE_REWARD = 16;
	/**
	 * Title, content and a buy button labelled with bt1; buy reports DIALOG_CONFIRM and the close
	 * icon reports 0.
	 */
	public static final int DIALOG_BG_DIY = 17;
	public static final int DIALOG_RULE_TIP = 18;
	/**
	 * Needs the OnBuyDollListener constructor; a coupon is fetched in the background and handed to
	 * the listener on purchase.
	 */
	public static final int DIALOG_BUY_DOLL = 19;
	/**
	 * Needs the OnBookClickListener constructor; content is formatted into the title string and a
	 * book is loaded in the background.
	 */
	public static final int DIALOG_SIGN_SUCCESS = 20;
	public static final int DIALOG_READ_AD_TIP = 21;
	
	/**
	 * content is either "0" or "count,kind"; see the DIALOG_SIGN_TIP branch in initUI.
	 */
	public static final int DIALOG_SIGN_TIP = 22;
	/**
	 * The icon field selects one of three display modes here rather than an image; see the
	 * DIALOG_EXCHANGE_TIP branch.
	 */
	public static final int DIALOG_EXCHANGE_TIP = 23;
	
	/**
	 * Values sent to OnDialogClickListener and OnDialogDownloadListener callbacks; they do not
	 * overlap the type codes or the 0 sent by some close icons.
	 */
	public static final int DIALOG_CONFIRM = 10001;
	public static final int DIALOG_CANCEL = 10002;
	/**
	 * Drawable resource id shown in the dialog_icon view; 0 keeps the layout's own image. For
	 * DIALOG_EXCHANGE_TIP it is read as a mode number instead.
	 */
	private int icon = 0;
	private int type;
	/**
	 * Only read for DIALOG_TITLE_CONTENT_TIP, where 1 shows the extra block filled from string
	 * resources and any other value shows title1 and content.
	 */
	private int tipType = 0;
	private Context context;
	private String title;
	private String content;
	private String bt1;
	private String bt2;
	private OnDialogClickListener listener;
	private OnDialogDownloadListener listenerTwo;
	private OnDialogRfpListener listenerTwo2;
	/**
	 * Opaque value passed back unchanged to the download and reward listeners, so the caller can
	 * tell which item the dialog was opened for.
	 */
	private int which;
	/**
	 * Handed straight to GiftListAdapter together with the click listener; the dialog itself does
	 * not read the entries.
	 */
	List<RewardInfo> giftList; 
	/**
	 * Not shown by this dialog; it is only forwarded to the listener, so the caller can drive a
	 * progress bar it owns.
	 */
	private ProgressBar download_pb;
	private OnBuyDollListener buyDoll;
	private TextView tv_title;
	private TextView tv_index_name;
	private TextView tv_index_type;
	private TextView tv_index_intro;
	private ImageView iv_book;
	/**
	 * Stays null until message 305 delivers a non-empty list, so a tap on the book area before
	 * that reports null to clickBook.
	 */
	private BookInfo bookInfo;
	private OnBookClickListener clickBook;
	private View couponLayout;
	/**
	 * Stays null until message 289 arrives, so buying before the coupon loads passes null to
	 * OnBuyDollListener.
	 */
	private Coupon coupon;
	private String title1;
	private ReadRewardParam rfp;
	
	@SuppressLint("HandlerLeak")
	private Handler  handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reads the first book of the list and fills the views that only the
			// DIALOG_SIGN_SUCCESS branch looks up; an empty list leaves the placeholders as they
			// are.
			case 305:
				if(msg.obj!=null){
					@SuppressWarnings("unchecked")
					List<BookInfo> list = (List<BookInfo>) msg.obj;
					if(list!=null&&list.size()>0){
						bookInfo = list.get(0);
						Glide.with(context)
						.load(bookInfo.Webface)
						.into(iv_book);
						tv_index_name.setText(bookInfo.BookName);
						tv_index_intro.setText(bookInfo.Detail);
						tv_index_type.setText(bookInfo.Author);
					}
				}
				break;
			// Shows the text result in content_tv and hides the spinner; content_tv and
			// pb_attendance are only assigned in the DIALOG_ATTEND_TIP branch. A null obj still
			// hides the spinner.
			case 1013:
				if (msg.obj != null) {
					content_tv.setText("" + msg.obj);
				}
				pb_attendance.setVisibility(View.GONE);
				break;
		        // Keeps the coupon for the buy callback and reveals couponLayout, which only the
		        // DIALOG_BUY_DOLL branch assigns.
		        case 289:
		        	if(msg.obj!=null){
		        		coupon = (Coupon) msg.obj;
		        		if(coupon!=null){
		        			couponLayout.setVisibility(View.VISIBLE);
		        		}
		        	}
				break;
			}
		}
	};
	/**
	 * Looked up in the DIALOG_ATTEND_TIP branch and kept as fields because the handler fills them
	 * after the task returns.
	 */
	private TextView content_tv;
	private ProgressBar pb_attendance;
	private AttendTipTask attendTipUtil;

	/**
	 * Suffixes cycled by the loading animation, one step per second.
	 */
	private String[] dot = new String[]{"", ".", "..", "..."};
	private int dotIndex = 0;
	
	
	/**
	 * Minimal form, used for types that need only content or no data, such as DIALOG_LOADING,
	 * whose text comes from content; here content stays null, so the loading text starts with
	 * "null".
	 */
	public CommonDialog(Context context, int theme, int type) {
		super(context, theme);
		this.context = context;
		this.type = type;
	}

	public CommonDialog(Context context, int theme, int type,
			OnDialogClickListener listener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.listener = listener;
	}

	public CommonDialog(Context context, int theme, int type, String title,
			String content) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title=title;
	}

	public CommonDialog(Context context, int theme, int type, String title,
			String content, OnDialogClickListener listener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title=title;
		this.listener = listener;
	}

	/**
	 * Content-only form; with DIALOG_LOADING the content is the base text the dots are appended
	 * to.
	 */
	public CommonDialog(Context context, int theme, int type, String content) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
	}



	/**
	 * Besides icon images, this form serves DIALOG_EXCHANGE_TIP, where icon picks the mode and
	 * content holds the value or the "text,value" pair.
	 */
	public CommonDialog(Context context, int theme, int type, String title,
			int icon, String content, OnDialogClickListener listener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.listener = listener;
		this.content = content;
		this.title = title;
		this.icon = icon;
	}

	/**
	 * Sets title1, which the non-1 path of DIALOG_TITLE_CONTENT_TIP shows above content; tipType
	 * stays 0 here.
	 */
	public CommonDialog(Context context, int theme, int type, String title,
			String title1,String content) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title=title;
		this.title1 = title1;
	}
	
	/**
	 * Sets tipType for DIALOG_TITLE_CONTENT_TIP; with 1 the body texts come from string resources,
	 * so no content is needed.
	 */
	public CommonDialog(Context context, int theme, int type, String title,
			int tipType) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.tipType=tipType;
		this.title=title;
	}
	
	/**
	 * Supplies custom button labels bt1 and bt2, which DIALOG_TEXT_TWO_TEXT_BUTTON puts on its
	 * confirm and cancel buttons.
	 */
	public CommonDialog(Context context, int theme, int type, String title,
			String content, String bt1,String bt2,OnDialogClickListener listener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title=title;
		this.bt1 = bt1;
		this.bt2 = bt2;
		this.listener = listener;
	}
	/**
	 * 礼物列表
	 * @param context
	 * @param theme
	 * @param type
	 */
	public CommonDialog(Context context, int theme, int type,String title,List<RewardInfo> giftList,OnDialogClickListener listener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.giftList=giftList;
		this.title=title;
		this.listener = listener;
	}
	
	/**
	 * clickBook receives the loaded book when the book area is tapped in DIALOG_SIGN_SUCCESS.
	 */
	public CommonDialog(Context context, int theme, int type,String content,OnBookClickListener clickBook) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content=content;
		this.clickBook=clickBook;
		
	}
	
	/**
	 * 可下载应用对话框
	 * @param context
	 * @param theme
	 * @param type
	 */
	public CommonDialog(Context context, int theme, int type,int icon,String title, String content, String bt1,OnDialogDownloadListener listener,int which,ProgressBar download_pb) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title = title;
		this.listenerTwo=listener;
		this.bt1 = bt1;
		this.icon = icon;
		this.which = which;
		this.download_pb = download_pb;
	}
	
	/**
	 * Stores its listener in listenerTwo2 and the ReadRewardParam, both used only by
	 * DIALOG_TEXT_ONE_BUTTON_ONCLICK_WITH_RELATIVELAYOUT.
	 */
	public CommonDialog(Context context, int theme, int type,int icon,String title, String content, String bt1,OnDialogRfpListener listener,int which,ProgressBar download_pb,ReadRewardParam rfp) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title = title;
		this.listenerTwo2=listener;
		this.bt1 = bt1;
		this.icon = icon;
		this.which = which;
		this.download_pb = download_pb;
		this.rfp = rfp;
	}
	
	/**
	 * Buy-doll form; bt1 and bt2 are stored but the DIALOG_BUY_DOLL branch does not read them.
	 */
	public CommonDialog(Context context, int theme, int type,String title,String content,String bt1,String bt2,OnBuyDollListener buyDoll) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.content = content;
		this.title = title;
		this.buyDoll = buyDoll;
		this.bt1 = bt1;
		this.bt2 = bt2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switch (type) {
		case DIALOG_LOADING:
			this.setContentView(R.layout.dialog_content_waiting);
			break;
		case DIALOG_TEXT_ONE_BUTTON:
			this.setContentView(R.layout.dialog_content_one_button);
			break;
		case DIALOG_TEXT_TWO_BUTTON:
			this.setContentView(R.layout.dialog_content_two_button);
			break;
		case DIALOG_TEXT_TWO_TEXT_BUTTON:
			this.setContentView(R.layout.dialog_content_two_button);
			break;
		case DIALOG_LOADING_APK:
			this.setContentView(R.layout.view_down_app_progress);
			break;
		case DIALOG_CAMERA_GALLERY:
			this.setContentView(R.layout.dialog_capture_pop);
			break;
		case DIALOG_TITLE_CONTENT_TIP:
			this.setContentView(R.layout.dialog_guli_tip);
			break;
		case DIALOG_VIP_TIP:
			this.setContentView(R.layout.dialog_vip_tip);
			break;
		case DIALOG_GIFT_LIST:
			this.setContentView(R.layout.dialog_gift_list);
			break;
		case DIALOG_TEXT_ONE_BUTTON_ONCLICK://可下载应用对话框
			this.setContentView(R.layout.dialog_content_one_button);
			break;
		case DIALOG_ATTEND_TIP://签到/福利弹出框
			this.setContentView(R.layout.dialog_attend_tip);
			break;
		case DIALOG_TEXT_ONE_BUTTON_ONCLICK_WITH_RELATIVELAYOUT:
			this.setContentView(R.layout.dialog_content_one_button);
			break;

		case DIALOG_CANCEL_RECORD://取消朗读
			this.setContentView(R.layout.dialog_record_cancel);
			break;
		case DIALOG_RECORD://语音朗读
			this.setContentView(R.layout.dialog_record);
			break;
		case DIALOG_TEXT_ONE_BUTTON_LISTENER:
			this.setContentView(R.layout.dialog_content_one_button);
			break;
		case DIALOG_IMAGE_REWARD:
			this.setContentView(R.layout.dialog_image_reward);
			break;
		case DIALOG_BG_DIY://自定义背景
			this.setContentView(R.layout.dialog_bg_diy);
			break;
		case DIALOG_RULE_TIP:
			this.setContentView(R.layout.dialog_rule_tip);
			break;
		case DIALOG_BUY_DOLL:
			this.setContentView(R.layout.dialog_buy_doll);
			break;
		case DIALOG_SIGN_SUCCESS:
			this.setContentView(R.layout.dialog_sign_success);
			break;
		case DIALOG_READ_AD_TIP:
			this.setContentView(R.layout.dialog_read_ad_tip);
			break;
		case DIALOG_SIGN_TIP:
			this.setContentView(R.layout.dialog_sign_tip);
			break;
		case DIALOG_EXCHANGE_TIP:
			this.setContentView(R.layout.dialog_exchange_tip);
			break;
		}
		
		// Must follow setContentView, because every findViewById in initUI searches the layout
		// just set.
		initUI();
	}
	
	/**
	 * 签到/福利提醒
	 */
	private void getAttendTip() {
		attendTipUtil = new AttendTipTask(context, handler);
		attendTipUtil.execute();
	}
	
	/**
	 * The result arrives later as message 289; until then coupon is null and the coupon row keeps
	 * its layout visibility.
	 */
	private void getCoupon(){
		SingleItemTask task=new SingleItemTask(context, handler);
		task.execute();
	}

	/**
	 * The result arrives later as message 305, which fills the book views looked up just before
	 * this call.
	 */
	private void getBookInfo(){
		BookListTask task=new BookListTask(context, handler);
		task.execute();;
	}

	@Override
	public void dismiss() {
		handler.removeCallbacksAndMessages(null);
		super.dismiss();
	}

	

	/**
	 * One branch per type code, each relying on the view ids of the layout onCreate chose for that
	 * type. Buttons that close the dialog call dismiss, so the handler queue is cleared on every
	 * close path that goes through this class.
	 */
	private void initUI() {
		if(type==DIALOG_LOADING){
			final TextView tv = (TextView) findViewById(R.id.tv_loading);
			// The runnable re-posts itself every 1000 ms and only stops when dismiss clears the
			// handler queue.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Wraps the index before use: indices 0 to 3 give "", ".", "..", "...", so
					// content "Loading" shows "Loading", "Loading.", "Loading..", "Loading..." and
					// then starts again.
					if (dotIndex == 4) {
						dotIndex = 0;
					}
					tv.setText(content + dot[dotIndex]);
					dotIndex++;
					handler.postDelayed(this, 1000);
				}
			});
			
		}else if(type==DIALOG_TEXT_ONE_BUTTON){
			TextView tv1 = (TextView) findViewById(R.id.tv_dialog2_content);
			tv1.setText(content);
			TextView tv2 = (TextView) findViewById(R.id.tv_dialog2_title);
			tv2.setText(title);
			
			Button bt1 = (Button) findViewById(R.id.bt_dialog2_submit);
			bt1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// Plain information popups can be closed by touching outside; this path bypasses the
			// buttons and reports nothing.
			setCanceledOnTouchOutside(true);
			ImageView dialog_exit = (ImageView) this.findViewById(R.id.dialog_exit);
			dialog_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			
		}else if(type==DIALOG_TEXT_ONE_BUTTON_LISTENER){
			TextView tv1 = (TextView) findViewById(R.id.tv_dialog2_content);
			tv1.setText(content);
			TextView tv2 = (TextView) findViewById(R.id.tv_dialog2_title);
			tv2.setText(title);
			
			Button bt1 = (Button) findViewById(R.id.bt_dialog2_submit);
			bt1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener hears DIALOG_CONFIRM from the submit button and DIALOG_CANCEL
					// from the exit icon; a constructor that sets listener is required.
					listener.onDialogClick(DIALOG_CONFIRM);
					dismiss();
				}
			});
			setCanceledOnTouchOutside(true);
			ImageView dialog_exit = (ImageView) this.findViewById(R.id.dialog_exit);
			dialog_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					listener.onDialogClick(DIALOG_CANCEL);
					dismiss();
				}
			});
			
		}else if(type==DIALOG_TEXT_TWO_BUTTON){
			TextView tv2 = (TextView) findViewById(R.id.tv_dialog3_title);
			tv2.setText(title);
			
			TextView tv1 = (TextView) findViewById(R.id.tv_dialog3_content);
			tv1.setText(content);
			
			Button bt1 = (Button) findViewById(R.id.bt_dialog3_confirm);
			bt1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirm and cancel both notify before dismissing, while the exit icon only
					// dismisses, so the caller gets no callback in that case.
					listener.onDialogClick(DIALOG_CONFIRM);
					dismiss();
				}
			});
			Button bt2 = (Button) findViewById(R.id.bt_dialog3_canel);
			bt2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onDialogClick(DIALOG_CANCEL);
					dismiss();
				}
			});
			
			ImageView dialog_exit = (ImageView) this.findViewById(R.id.dialog_exit);
			dialog_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}else if(type==DIALOG_TEXT_TWO_TEXT_BUTTON){
			TextView tv2 = (TextView) findViewById(R.id.tv_dialog3_title);
			tv2.setText(title);
			
			TextView tv1 = (TextView) findViewById(R.id.tv_dialog3_content);
			tv1.setText(content);
			
			Button bt1 = (Button) findViewById(R.id.bt_dialog3_confirm);
			bt1.setText(this.bt1);
			bt1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onDialogClick(DIALOG_CONFIRM);
					dismiss();
				}
			});
			Button bt2 = (Button) findViewById(R.id.bt_dialog3_canel);
			bt2.setText(this.bt2);
			bt2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onDialogClick(DIALOG_CANCEL);
					dismiss();
				}
			});
			
			ImageView dialog_exit = (ImageView) this.findViewById(R.id.dialog_exit);
			dialog_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}else if(type==DIALOG_CAMERA_GALLERY){
			TextView tv2 = (TextView) findViewById(R.id.tv_dialog3_title);
			tv2.setText(title);
			
			Button camera = (Button) findViewById(R.id.camera);
			Button garrely = (Button) findViewById(R.id.garrely);
			// Camera reports DIALOG_CONFIRM and gallery DIALOG_CANCEL; neither dismisses, so the
			// caller closes the dialog after acting on the choice.
			camera.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onDialogClick(DIALOG_CONFIRM);
				}
			});
			garrely.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onDialogClick(DIALOG_CANCEL);
				}
			});
			
			if(icon!=0){
				ImageView iv_dialog_icon = (ImageView) this.findViewById(R.id.dialog_icon);
				iv_dialog_icon.setImageResource(icon);
			}
			
			ImageView dialog_exit = (ImageView) this.findViewById(R.id.dialog_exit);
			dialog_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
		}else if(type==DIALOG_TITLE_CONTENT_TIP){
			// With tipType 1 the hidden doudou block is shown and all four body texts come from
			// string resources; the title is set in both paths.
			if(tipType==1){
				LinearLayout lo = (LinearLayout) findViewById(R.id.doudou_lo);
				lo.setVisibility(View.VISIBLE);
				
				TextView tv1 = (TextView) findViewById(R.id.dialog_content_title1);
				tv1.setText(context.getResources().getString(R.string.dialog_doudou_tv_tip));
				
				TextView tv2 = (TextView) findViewById(R.id.dialog_content1);
				tv2.setText(context.getResources().getString(R.string.dialog_doudou_tv_content));
				
				TextView tv3 = (TextView) findViewById(R.id.dialog_content_title);
				tv3.setText(context.getResources().getString(R.string.dialog_guli_tv_tip));
				
				TextView tv4 = (TextView) findViewById(R.id.dialog_content);
				tv4.setText(context.getResources().getString(R.string.dialog_guli_tv_content));
				
				TextView tv5 = (TextView) findViewById(R.id.tv_dialog3_title);
				tv5.setText(title);
			}else{
				TextView title1 = (TextView) findViewById(R.id.dialog_content_title);
				title1.setText(this.title1);
				TextView content1 = (TextView) findViewById(R.id.dialog_content);
				content1.setText(content);
				
				TextView tv5 = (TextView) findViewById(R.id.tv_dialog3_title);
				tv5.setText(title);
			}

			ImageView dialog_exit = (ImageView) this.findViewById(R.id.dialog_exit);
			dialog_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}else if(type==DIALOG_VIP_TIP){
			TextView tv2 = (TextView) findViewById(R.id.tv_dialog3_title);
			tv2.setText(title);
			
			ImageView dialog_exit = (ImageView) this.findViewById(R.id.dialog_exit);
			dialog_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}else if(type==DIALOG_GIFT_LIST){//打赏列表
			TextView title1 = (TextView) findViewById(R.id.tv_dialog3_title);
			title1.setText(title);
			ListView lv_gift_List = (ListView) findViewById(R.id.lv_gift_List);
			// Click handling for single gifts is delegated to the adapter, which receives the same
			// listener.
			GiftListAdapter adapter = new GiftListAdapter(context, giftList,listener);
			lv_gift_List.setAdapter(adapter);
			ImageView dialog_exit = (ImageView) this.findViewById(R.id.dialog_exit);
			dialog_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
		}else if(type==DIALOG_TEXT_ONE_BUTTON_ONCLICK){
			TextView tv1 = (TextView) findViewById(R.id.tv_dialog2_content);
			tv1.setText(content);
			// Content is left-aligned here, unlike the plain one-button type, which keeps the
			// layout's alignment.
			tv1.setGravity(Gravity.LEFT);
			TextView tv2 = (TextView) findViewById(R.id.tv_dialog2_title);
			tv2.setText(title);
			if(icon!=0){
				ImageView dialog_icon = (ImageView) findViewById(R.id.dialog_icon);
				dialog_icon.setImageResource(icon);
			}
			Button bt1 = (Button) findViewById(R.id.bt_dialog2_submit);
			bt1.setText(this.bt1);
			bt1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes DIALOG_CONFIRM together with the stored which and download_pb back to
					// the download listener, then closes.
					listenerTwo.onDialogClick(DIALOG_CONFIRM, which, download_pb);
					dismiss();
				}
			});
			setCanceledOnTouchOutside(true);
			ImageView dialog_exit = (ImageView) this.findViewById(R.id.dialog_exit);
			dialog_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
		}else if(type==DIALOG_ATTEND_TIP){
			content_tv = (TextView) findViewById(R.id.dialog_content);
			content_tv.setGravity(Gravity.LEFT);
			TextView tv = (TextView) findViewById(R.id.tv_dialog_title);
			tv.setText(title);
			
			setCanceledOnTouchOutside(true);
			ImageView closeBtn = (ImageView) this.findViewById(R.id.dialog_exit);
			closeBtn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			// The spinner is shown until message 1013 hides it, so the user sees progress while
			// the task runs.
			pb_attendance = (ProgressBar) this.findViewById(R.id.pb_attendance);
			pb_attendance.setVisibility(View.VISIBLE);
			getAttendTip();
		}else if(type==DIALOG_TEXT_ONE_BUTTON_ONCLICK_WITH_RELATIVELAYOUT){//打赏
			TextView tv1 = (TextView) findViewById(R.id.tv_dialog2_content);
			tv1.setText(content);
			tv1.setGravity(Gravity.LEFT);
			TextView tv2 = (TextView) findViewById(R.id.tv_dialog2_title);
			tv2.setText(title);
			if(icon!=0){
				ImageView dialog_icon = (ImageView) findViewById(R.id.dialog_icon);
				dialog_icon.setImageResource(icon);
			}
			Button bt1 = (Button) findViewById(R.id.bt_dialog2_submit);
			bt1.setText(this.bt1);
			bt1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same as the download variant but also returns rfp, through the separate
					// OnDialogRfpListener.
					listenerTwo2.onDialogClick2(DIALOG_CONFIRM, which, download_pb, rfp);
					dismiss();
				}
			});
			setCanceledOnTouchOutside(true);
			ImageView dialog_exit = (ImageView) this.findViewById(R.id.dialog_exit);
			dialog_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
		}else if(type==DIALOG_IMAGE_REWARD){
			ImageView ivImage = (ImageView) this.findViewById(R.id.close_iv);
			ivImage.setOnClickListener(new View.OnClickListener() {			

				@Override
				public void onClick(View arg0) {
					// Reports 0 rather than DIALOG_CANCEL, and outside touches are disabled, so
					// this icon is the only in-dialog way to close.
					listener.onDialogClick(0);
					dismiss();
				}
			});
			setCanceledOnTouchOutside(false);
		}else if(type==DIALOG_BG_DIY){
			ImageView bt_exit = (ImageView) findViewById(R.id.close_iv);
			TextView title1 = (TextView) findViewById(R.id.title);
			title1.setText(title);
			TextView content1 = (TextView) findViewById(R.id.content);
			content1.setText(content);
			Button bt_buy = (Button) findViewById(R.id.bt_buy);
			bt_buy.setText(bt1);
			bt_buy.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					listener.onDialogClick(DIALOG_CONFIRM);
					dismiss();
				}
			});
			bt_exit.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					listener.onDialogClick(0);
					dismiss();
				}
			});
			setCanceledOnTouchOutside(true);
		}else if(type==DIALOG_RULE_TIP){
			setCanceledOnTouchOutside(true);
			ImageView dialog_exit = (ImageView) this.findViewById(R.id.dialog_exit);
			dialog_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
		}else if(type==DIALOG_BUY_DOLL){
			setCanceledOnTouchOutside(true);
			couponLayout = findViewById(R.id.coupon_layout);
			final ImageView imageView = (ImageView) findViewById(R.id.imageView);
			final TextView tipIv = (TextView) findViewById(R.id.text_tip2);
			// The image is a bundled drawable loaded through Glide rather than set directly.
			Glide.with(context).load(Integer.valueOf(R.drawable.icon_buy_doll)).into(imageView);
			final ImageView btSelected = (ImageView) findViewById(R.id.bt_select);
			Button bt_buy = (Button) findViewById(R.id.bt_buy);
			btSelected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles the selected state and swaps the tip between two fixed texts; the
					// state at purchase time is what OnBuyDollListener receives.
					if(btSelected.isSelected()){
						btSelected.setSelected(false);
						tipIv.setText("500充值谷粒");
					}else{
						btSelected.setSelected(true);
						tipIv.setText("450充值谷粒");
					}
				}
			});
			
			bt_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// coupon is null if message 289 has not arrived yet.
					buyDoll.onDialogClick(coupon,btSelected.isSelected());
					dismiss();
				}
			});
			// Started last so couponLayout is already assigned when the result message is handled.
			getCoupon();
		}else if(type==DIALOG_SIGN_SUCCESS){
			setCanceledOnTouchOutside(true);
			View iv_close = findViewById(R.id.iv_close);
			View lo_layout = findViewById(R.id.lo_layout);
			tv_title = (TextView)findViewById(R.id.tv_title);
			tv_title.setText(context.getString(R.string.sign_text,content));
			tv_index_name = (TextView)findViewById(R.id.tv_index_name);
			tv_index_type = (TextView)findViewById(R.id.tv_index_type);
			tv_index_intro = (TextView)findViewById(R.id.tv_index_intro);
			iv_book = (ImageView)findViewById(R.id.iv_book);
			// 封面宽度为屏幕宽度的1/4，高宽比4:3
			int width = (AppPaths.getInstance(context).getScreenWidth()/4);
			int height = (width/3)*4;
			ViewGroup.LayoutParams para;
			para = iv_book.getLayoutParams();
			para.width = width;
			para.height = height;
			iv_book.setLayoutParams(para);
			iv_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			lo_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Dismisses before notifying; bookInfo is still null if the book has not
					// loaded.
					dismiss();
					clickBook.onDialogClick(bookInfo);
				}
			});
			// Started after the book views are assigned, since message 305 writes into them.
			getBookInfo();
		}else if(type==DIALOG_READ_AD_TIP){
			setCanceledOnTouchOutside(false);
			TextView tv_title = (TextView)findViewById(R.id.title);
			TextView tv_content = (TextView)findViewById(R.id.content);
			TextView button = (TextView)findViewById(R.id.bt_submit);
			tv_title.setText(title);
			tv_content.setText(content);
			button.setText(bt1);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Here the dialog closes before the listener is told, so the listener runs
					// with the dialog already gone.
					dismiss();
					listener.onDialogClick(DIALOG_CONFIRM);
				}
			});
		}else if(type==DIALOG_SIGN_TIP){
			setCanceledOnTouchOutside(false);
			TextView tv_title = (TextView)findViewById(R.id.title);
			TextView tv_content = (TextView)findViewById(R.id.content);
			TextView sign_content1 = (TextView)findViewById(R.id.sign_content1);
			TextView sign_content2 = (TextView)findViewById(R.id.sign_content2);
			ImageView button = (ImageView)findViewById(R.id.close_iv);
			tv_title.setText(title);
			// content "0" shows only the plain text view; otherwise content must be "count,kind",
			// for example "5,1".
			if("0".equals(content)){
				tv_content.setVisibility(View.VISIBLE);
				sign_content1.setVisibility(View.GONE);
				sign_content2.setVisibility(View.GONE);
			}else{
				// For "5,1", tips[0] "5" is formatted into coin_tip5 and kind "1" selects
				// coin_tip7; "2" selects mission_gift_tip, and any other kind leaves sign_content2
				// with its layout text.
				String[] tips = content.split(",");
				tv_content.setVisibility(View.GONE);
				sign_content1.setVisibility(View.VISIBLE);
				sign_content2.setVisibility(View.VISIBLE);
				sign_content1.setText(context.getString(R.string.coin_tip5,tips[0]));
				if(tips[1].equals("1")){
					sign_content2.setText(R.string.coin_tip7);
				}else if(tips[1].equals("2")){
					sign_content2.setText(R.string.mission_gift_tip);
				}
			}
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
		}else if(type==DIALOG_EXCHANGE_TIP){
			setCanceledOnTouchOutside(false);
			TextView tv_title = (TextView)findViewById(R.id.title);
			TextView tv_content = (TextView)findViewById(R.id.content);
			TextView tv_tip = (TextView)findViewById(R.id.tip1);
			ImageView button = (ImageView)findViewById(R.id.bt_submit);
			ImageView exit = (ImageView)findViewById(R.id.close_iv);
			tv_title.setText(title);
			// Mode 0 formats content into exchange_tip1 and hides the submit button; mode 2 shows
			// exchange_tip2 with the button; any other value expects content as "text,value", for
			// example "Done,30" gives "Done" and "30" formatted into exchange_tip1.
			if(icon==0){
				tv_content.setText(R.string.exchange_tip);
				tv_tip.setText(context.getString(R.string.exchange_tip1,content));
				tv_tip.setVisibility(View.VISIBLE);
				button.setVisibility(View.GONE);
			}else if(icon==2){
				tv_content.setText(R.string.exchange_tip2);
				button.setVisibility(View.VISIBLE);
				tv_tip.setVisibility(View.GONE);
			}else{
				String[] tips = content.split(",");
				tv_content.setText(tips[0]);
				tv_tip.setText(context.getString(R.string.exchange_tip1,tips[1]));
				button.setVisibility(View.GONE);
				tv_tip.setVisibility(View.VISIBLE);
			}
			// The submit button is only visible in mode 2, so DIALOG_CONFIRM is only reported from
			// that mode.
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dismiss();
					listener.onDialogClick(DIALOG_CONFIRM);
				}
			});
			exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
		}
	}
	
	
	/**
	 * Receives DIALOG_CONFIRM, DIALOG_CANCEL, or 0 from some close icons.
	 */
	public interface OnDialogClickListener {
		void onDialogClick(int which);
	}
	
	/**
	 * Gets the result code plus the which value and progress bar given to the constructor.
	 */
	public interface OnDialogDownloadListener {
		void onDialogClick(int which,int which2,ProgressBar pb);
	}
	
	public interface OnDialogRfpListener{
		void onDialogClick2(int which,int which2,ProgressBar pb,ReadRewardParam rfp);
	}
	
	/**
	 * coupon may be null; isSelected is the toggle state of the bt_select image.
	 */
	public interface OnBuyDollListener{
		void onDialogClick(Coupon coupon,boolean isSelected);
	}
	
	public interface OnBookClickListener{
		void onDialogClick(BookInfo bookInfo);
	}
	
	/**
	 * The id must name a TextView in the current layout, so call this only after the dialog is
	 * shown and onCreate has set the content view.
	 */
	public void setTextSize(int id,float size){
		((TextView)findViewById(id)).setTextSize(size);
	}
}
