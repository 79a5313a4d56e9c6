/*
 * Shows a small bottom dialog that asks the user to confirm listening or downloading, choosing its
 * texts from the integer "type" extra (0 for listening, 1 for downloading). On OK it hands the
 * caller's position back as the result, plus the start and end range for downloads. Every click on
 * cancel, OK or the area above the dialog saves the checkbox state under a type-specific
 * preference key, then closes with a slide-down animation.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import unnamed.Analytics;
import unnamed.AppPaths;
import unnamed.PrefUtil;

public class ListenDownloadTipActivity extends BaseActivity implements View.OnClickListener {
	private TextView messageText;
	private CheckBox checkBox;
	private Button cancelButton, okButton;
	private boolean checked;
	private int position;
	private int start;
	private int end;
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView so the layout is inflated with the night
		// style.
		if (AppPaths.getInstance(this).getBoolean2("nightstyle", false)) {
			setTheme(R.style.popNightStyle);
		}
		setContentView(R.layout.activity_listen_download);
		// Full width but content height, so the window sits as a dialog rather than covering the
		// screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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
		// Missing extras default to 0, so an intent without "type" gets the listening texts.
		type = getIntent().getIntExtra("type", 0);
		position = getIntent().getIntExtra("position", 0);
		start = getIntent().getIntExtra("start", 0);
		end = getIntent().getIntExtra("end", 0);
		messageText = (TextView) findViewById(R.id.text);
		checkBox = (CheckBox) findViewById(R.id.check_box);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		okButton = (Button) findViewById(R.id.button_ok);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only remembered here; it is written to preferences in onClick when the dialog is
				// closed.
				checked = isChecked;

			}
		});
		View reward_above = findViewById(R.id.reward_above);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		reward_above.setOnClickListener(this);
		// Any other type keeps the texts from the layout.
		if (type == 0) {
			messageText.setText(R.string.listen_tip);
			okButton.setText(R.string.listen_ok);
			cancelButton.setText(R.string.listen_cancel);
		} else if (type == 1) {
			messageText.setText(R.string.download_tip);
			okButton.setText(R.string.download_ok);
			cancelButton.setText(R.string.download_cancel_);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			setResult(RESULT_CANCELED);
			break;

		case R.id.button_ok:
			if (type == 0) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
				// Marks in preferences that listening has been confirmed at least once.
				PrefUtil.putBoolean(ListenDownloadTipActivity.this, "check", "listen_flag", true);
			} else if (type == 1) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("start", start);
				intent.putExtra("end", end);
				setResult(RESULT_OK, intent);
				PrefUtil.putBoolean(ListenDownloadTipActivity.this, "check", "download_flag", true);
			}
			break;
		}
		// Runs for every clicked view, including reward_above, which sets no result, so the caller
		// gets Android's default RESULT_CANCELED.
		if (type == 0) {
			if (checked) {
				PrefUtil.putBoolean(ListenDownloadTipActivity.this, "check", "listen_check", true);
			} else {
				PrefUtil.putBoolean(ListenDownloadTipActivity.this, "check", "listen_check", false);
			}
		} else if (type == 1) {
			if (checked) {
				PrefUtil.putBoolean(ListenDownloadTipActivity.this, "check", "download_check", true);
			} else {
				PrefUtil.putBoolean(ListenDownloadTipActivity.this, "check", "download_check", false);
			}
		}
		// Closing through onBackPressed applies the same exit animation as the back key.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the slide-down transition applies to this activity's finish.
		overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
	}
}
