/*
 * Shows one task passed in the intent and lets the user claim its reward. initViews reads the
 * "task" and "index" extras and picks a layout variant by task id. It sets the progress bar and
 * picks the icon and button state from is_finish. A button click disables the button and sends a
 * TaskDetailTask. Its reply returns on resultHandler as message 85, which either marks the task
 * claimed and sets RESULT_OK or re-enables the button.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.ApiResponse;
import unnamed.TaskItem;
import unnamed.TaskDetailTask;
import unnamed.Analytics;

public class TaskDetailActivity extends BaseActivity implements OnClickListener{
	private static final String TAG="TaskDetailActivity";
	
	private TaskItem task;
	private int taskIndex;
	private ImageView iconImage;
	private TextView nameText;
	private TextView numText;
	private TextView couponText;
	private TextView conditionText;
	private TextView detailText;
	private Button actionButton;
	
	private LinearLayout progressLayout;
	private TextView startText;
	private TextView endText;
	private ProgressBar progressBar;
	private View dividerView;
	/**
	 * Kept so the launching intent, with its "index" and "task" extras, can be returned unchanged
	 * as the result data.
	 */
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		initViews();
	}
	
	public void onResume(){
		super.onResume();
		Analytics.onResume(this);// 统计时长
	}
	
	public void onPause(){
		super.onPause();
		Analytics.onPause(this);// 统计时长
	}
	
	private void initViews(){
		TitleBar tb=TitleBar.from(this);
		tb.setTitleText(R.string.task_detail);
		tb.bindLeftBtn(this);
		
		intent=getIntent();
		taskIndex=intent.getIntExtra("index", 0);
		// Every later line reads task, so the activity expects this extra to be present.
		task=(TaskItem)intent.getSerializableExtra("task");
		
		iconImage=(ImageView)findViewById(R.id.iv_con);
		nameText=(TextView)findViewById(R.id.tv_name);
		numText=(TextView)findViewById(R.id.tv_num);
		couponText=(TextView)findViewById(R.id.tv_coupon);
		conditionText=(TextView)findViewById(R.id.tv_condition);
		detailText=(TextView)findViewById(R.id.tv_detail);
		actionButton=(Button)findViewById(R.id.bt_intro_read);
		
		dividerView=(View)findViewById(R.id.view);
		progressLayout=(LinearLayout)findViewById(R.id.progress_layuout);
		startText=(TextView)findViewById(R.id.tv_start);
		endText=(TextView)findViewById(R.id.tv_end);
		progressBar=(ProgressBar)findViewById(R.id.progress);
		
		nameText.setText(task.title);
		if(task.id==37){
			numText.setVisibility(View.VISIBLE);
			couponText.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.INVISIBLE);
			// Task 37 expects text of the form "a/b": "a" goes to numText and "b" to couponText,
			// so text without a slash has no second element.
			String[] arr=task.text.split("/");
			numText.setText(arr[0]);
			couponText.setText(arr[1]);
		}else if(task.id==35||task.id==39||task.id==41){
			numText.setVisibility(View.GONE);
			couponText.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			couponText.setText(task.text);
		}else{
			numText.setVisibility(View.VISIBLE);
			couponText.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			numText.setText(task.text);
		}
		
		startText.setText(task.startTxt);
		endText.setText(task.endTxt);
		// The max is set before the progress, so the progress value is bounded by the new maximum.
		progressBar.setMax(task.end);
		progressBar.setProgress(task.start);
		conditionText.setText(task.condition);
		detailText.setText(task.tips);
		
		// 0 and 2 both disable the button, and setSelected(true) styles it as inactive. Only 1
		// allows a claim. Any other value keeps the layout's default button state.
		if(task.is_finish==0){//未完成
			actionButton.setEnabled(false);
			iconImage.setImageResource(R.drawable.icon_task_not);
			actionButton.setText(R.string.task_not_finish);
			actionButton.setSelected(true);
		}else if(task.is_finish==1){//已完成but还没有领取
			actionButton.setEnabled(true);
			iconImage.setImageResource(R.drawable.icon_task_finish);
			actionButton.setText(R.string.task_finish);
			actionButton.setSelected(false);
		}else if(task.is_finish==2){//已完成并且已经领取了
			actionButton.setEnabled(false);
			iconImage.setImageResource(R.drawable.icon_task_recerive);
			actionButton.setText(R.string.task_receive);
			actionButton.setSelected(true);
		}
		
		actionButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_intro_read:
			Analytics.onEvent(this, "click_total_gettherewards","id." + task.id);// 领取奖励数
			// Disabled before the request so repeated taps cannot send duplicate claims.
			actionButton.setEnabled(false);
			requestReceive();
			break;
		}
		
	}
	
	private Handler resultHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 85:
				// A null result means the request produced no response, so the button is enabled
				// again for a retry.
				if(msg.obj==null){
					actionButton.setEnabled(true);
				}else{
					ApiResponse res=(ApiResponse)msg.obj;
					// On success the button stays disabled, as set in onClick, and shows the
					// claimed text and icon. The caller receives RESULT_OK with the original
					// intent so it can identify the task by its index.
					if(res.Success){
						int id=task.id;
						setResult(RESULT_OK, intent);
						iconImage.setImageResource(R.drawable.icon_task_recerive);
						actionButton.setText(R.string.task_receive);
						actionButton.setSelected(true);
					}else{
						actionButton.setEnabled(true);
					}
					
				}
				break;
			}
			return false;
		}
	});
	
	private void requestReceive(){
		// The task id is sent as a string.
		new TaskDetailTask(TaskDetailActivity.this, resultHandler, task.id+"").execute();
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
