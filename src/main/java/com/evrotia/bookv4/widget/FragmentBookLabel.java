/*
 * Lists a book's saved reading records and reopens reading at the one tapped. onCreateView reads
 * bookId and from from the arguments. A background thread then loads the records through
 * ReadRecordTask and posts them to handler, which builds the list adapter on the handler's thread.
 * A tap either starts BookReadActivity directly when from is "intro", or returns the chosen record
 * to the calling activity as a result; both paths finish the host activity. The adapter also
 * receives handler, and message 10102 removes a row by index.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookReadActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.BookInfo;
import unnamed.ReadRecord;
import unnamed.ReadLabelAdapter;
import unnamed.ReadRecordTask;

public class FragmentBookLabel extends Fragment implements AdapterView.OnItemClickListener {

	public static final int ONCLICK_MENU_RESULT_CODE = 1002;
	// 书本id
	private int bookId;
	private View bookselfV;
	private ListView menuLv;

	/**
	 * Set in onAttach and cleared in onDetach; onItemClick and refreshUI use it, so both expect
	 * the fragment to be attached.
	 */
	private Activity activity;
	/**
	 * Parsed in refreshUI as a 1-based row number: "1" selects row 0.
	 */
	private String lastReadMenu = "1";
	private List<ReadRecord> bookLabels = new ArrayList<ReadRecord>();
	private ReadRecordTask bookLabelUtil;
	private static final int GET_BOOK_MENU_OK = 1001;
	private ReadLabelAdapter labelAdapter;
	private String from ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart("label");
	};
	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd("label");
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	};

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("bookself",
				"onCreateView(LayoutInflater inflater, ViewGroup container,"
						+ "Bundle savedInstanceState)");
		bookselfV = inflater.inflate(R.layout.activity_book_label, container,
				false);
		Bundle bundle = getArguments();
		// getArguments() is used without a null check, so the fragment must be created with an
		// arguments Bundle; a missing bookId falls back to 0.
		bookId = bundle.getInt("bookId",0);
		from = bundle.getString("from");
		menuLv = (ListView) bookselfV.findViewById(R.id.lv_book_menu);
		menuLv.setOnItemClickListener(this);
		requestData();
		return bookselfV;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
		BookInfo bookInfo = new BookInfo();
		bookInfo.BookId = bookId;
		if (null!=from && from.equals("intro")) {
			Intent intent = new Intent(activity,BookReadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bookInfo", bookInfo);
			bundle.putInt("menuid", bookLabels.get(position).menu_id);
			intent.putExtra("continueread",2);
			intent.putExtra("buf_begin", bookLabels.get(position).buf_begin);
			intent.putExtras(bundle);
			startActivity(intent);
			activity.finish();
			activity.overridePendingTransition(R.anim.push_left_in,R.anim.alpha_out);
		}else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("bookInfo", bookInfo);
			intent.putExtra("continueread",2);
			intent.putExtra("buf_begin",bookLabels.get(position).buf_begin);
			intent.putExtra("menuid",bookLabels.get(position).menu_id);
			intent.putExtras(bundle);
			// 1002 equals ONCLICK_MENU_RESULT_CODE; the caller receives the menuid and buf_begin
			// of the tapped record.
			activity.setResult(1002, intent);
			activity.finish();
			activity.overridePendingTransition(R.anim.alpha_in,R.anim.push_right_out);
		}
	}

	/**
	 * 在后台线程加载书签数据
	 */
	private void requestData() {
		bookLabelUtil = new ReadRecordTask();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Replaces the bookLabels field from this worker thread. A null or empty result
				// posts nothing, so no adapter is set and the list stays empty.
				bookLabels = bookLabelUtil.getRecords(bookId);
				if (bookLabels != null && !bookLabels.isEmpty()) {
					handler.obtainMessage(GET_BOOK_MENU_OK, bookLabels)
							.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Built with the looper of the thread that constructs the fragment, so refreshUI and row
	 * removals run there rather than on the loader thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_BOOK_MENU_OK:
				refreshUI();
				break;
			case 10102:
				// 删除书签
				bookLabels.remove(msg.arg1);
				labelAdapter.notifyDataSetChanged();
				break;
			}
			
			return false;
		}
	});

	/**
	 * 刷新书签列表
	 */
	private void refreshUI() {
		if (labelAdapter == null) {
			labelAdapter = new ReadLabelAdapter(activity, bookLabels, handler);

			menuLv.setAdapter(labelAdapter);
		} else {
			labelAdapter = new ReadLabelAdapter(activity, bookLabels, handler);
			menuLv.setAdapter(labelAdapter);
		}
		// The selection is applied 200 ms after the adapter is set, through a new Handler on the
		// current thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				menuLv.setSelection(Integer.parseInt(lastReadMenu) - 1);
			}
		}, 200);
	}
}
