/*
 * Settings screen that links to reading settings and the about page, checks for an update,
 * switches accounts, and toggles night mode. The night mode checkbox shows and writes the
 * "nightstyle" flag in AppPaths, the same flag RewardActivity reads when choosing its theme.
 * Switching accounts opens login for a result, and a successful login closes this screen with
 * RESULT_OK so the caller can react.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.AppConfig;
import unnamed.AppPaths;
import unnamed.Analytics;
import unnamed.BookInfo;
import unnamed.BookInfoLoader;
import unnamed.UpdateDialogHelper;

public class SettingActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener {
	private TextView versionText;
	private CheckBox nightModeCheck;
	private AppConfig appConfig;
	private View checkNewView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		appConfig = AppConfig.getInstance();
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

	private void initViews() {
		final TitleBar tb = TitleBar.from(this);
		tb.setTitleText(R.string.book_read_tv_setting);
		tb.bindLeftBtn(this);
		View readSetBtn = (View) findViewById(R.id.bt_read_set);
		View aboutBtn = (View) findViewById(R.id.bt_about);
		checkNewView = (View) findViewById(R.id.bt_check_new);
		
		View changeBtn =(View) findViewById(R.id.bt_change);
		
		versionText=(TextView)findViewById(R.id.tv_version);
		
		nightModeCheck = (CheckBox) findViewById(R.id.night_check);
		// The checkbox is set before its listener is attached, so this initial state does not
		// trigger onCheckedChanged or rewrite the preference.
		if(!AppPaths.getInstance(this).getBoolean2("nightstyle", false)){
			nightModeCheck.setChecked(false);
		}else{
			nightModeCheck.setChecked(true);
		}
		
		
		readSetBtn.setOnClickListener(this);
		aboutBtn.setOnClickListener(this);
		checkNewView.setOnClickListener(this);
		changeBtn.setOnClickListener(this);
		nightModeCheck.setOnCheckedChangeListener(this);

		versionText.setText(getString(R.string.current_version,appConfig.getPackageInfo2().versionName));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_read_set: // 阅读设置
			startActivity(new Intent(this, ReadSettingActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.bt_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.bt_check_new:
			// The book id comes from the book info bundled in assets, or 0 if none is found. When
			// the version_type string resource is "all_book", a fixed id is used instead. The id
			// is sent with the channel and version code to UpdateDialogHelper, and true is passed
			// as its second argument.
			BookInfoLoader loader = new BookInfoLoader(this, 0, null);
			BookInfo bookInfo=loader.readBookInfoFromAssets(this);
			
			int bookId=bookInfo!=null?bookInfo.BookId:0;
			String channel = appConfig.getChannel();
			int version=appConfig.getPackageInfo2().versionCode;
			
			if("all_book".equals(getString(R.string.version_type))){
				bookId=10000000;
			}
			UpdateDialogHelper.getInstance().checkUpdate(this, true, bookId, channel, version, checkNewView);
			break;
		case R.id.bt_change:// 切换账户
			Analytics.onEvent(this,"switch_account");
			Intent intent=new Intent(this, UserLoginActivity.class);
			intent.putExtra("frompage", "setting");
			// Request code 11032 is matched in onActivityResult.
			startActivityForResult(intent, 11032);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login passes RESULT_OK upward and closes settings; cancelling login
		// leaves this screen open.
		if(requestCode==11032&&resultCode==RESULT_OK){
			setResult(RESULT_OK);
			onBackPressed();
		}
	}
	


	@Override
	public void onBackPressed() {
		// Calls finish again after super so the custom exit animation can be applied.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.night_check:
			// Stores the new state first, then calls setNightMode with the same value.
			if(isChecked){
				AppPaths.getInstance(this).putBoolean("nightstyle", true);
			}else{
				AppPaths.getInstance(this).putBoolean("nightstyle", false);
			}
			setNightMode(isChecked);

			break;

		default:
			break;
		}
		
	}

}
