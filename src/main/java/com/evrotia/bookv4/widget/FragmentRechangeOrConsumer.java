/*
 * Lists one kind of user record (consumer, recharge or free) in a ListView with a footer, chosen
 * by the "type" argument and loaded a page at a time. Recharge and free pages come from ApiService
 * calls carrying the session id, and their JSON content is parsed on success. A shared handler
 * also accepts page lists and record totals, keyed by message code, and ConsumerListTask is given
 * this handler. Each page is appended to that type's list, and a matching refresh method creates
 * the adapter on the first data and notifies it afterwards, updating currentTotal. Scrolling to
 * the end requests the next page only while total exceeds currentTotal.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.ConsumerRechargeActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiObserver;
import unnamed.ApiResponse;
import unnamed.ApiService;
import unnamed.AppConfig;
import unnamed.ConsumerCountTask;
import unnamed.ConsumerListTask;
import unnamed.ConsumerRecord;
import unnamed.ConsumerRecordAdapter;
import unnamed.ConsumerRecordAdapter2;
import unnamed.DownloadClient;
import unnamed.FreeRecordAdapter;
import com.alibaba.fastjson.JSON;
import unnamed.RechargeCountTask;
import unnamed.RechargeItem;
import unnamed.RechargeListTask;
import unnamed.RechargeRecord;
import unnamed.RechargeRecordTask;
import unnamed.RequestHelper;
import unnamed.RxSchedulers2;

/**
 * 用于显示消费记录和充值记录
 */
public class FragmentRechangeOrConsumer extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private Activity activity;

    private View mainView;

    private ConsumerRecordAdapter consumerAdapter;

    private ConsumerRecordAdapter2 reChargeRecordsAdapter;
    
    private FreeRecordAdapter freeRecordsAdapter;
    
    private boolean loading;

    private ProgressBar progressBar;

    private Handler handler;

    private ListView useGuliLv;

    private View footView;

    private LayoutInflater inflater;

    private List<ConsumerRecord> consumerList;

    private List<RechargeRecord> rechargeRecords;

    private List<RechargeItem> freeGrainsList;
    
    private ConsumerListTask consumerRecordsUtil;

    private RechargeRecordTask rechargeRecordUtil;
    
    private RechargeListTask freeRecordUtil;
    
    private TextView tips;

    private String type;

    private ConsumerCountTask consumerCountUitl;

    private RechargeCountTask rechargeCountUtil;
    
    /**
     * pageNow starts at 1 and onScroll increments it before each next-page request; pageSize stays
     * 10.
     */
    private int pageNow;

    private int pageSize;

    /**
     * currentTotal is the size of whichever list was refreshed last. It is compared with total to
     * hide the footer and to stop paging.
     */
    private int currentTotal;
    
    /**
     * stateChanged is set by any scroll-state change and cleared after a next-page request, so
     * each gesture triggers at most one request.
     */
    private boolean stateChanged;

    /**
     * total is the record count from a 1002, 2002 or 5002 message and stays 0 until one arrives;
     * the get-list guards treat 0 as unknown.
     */
    public int total;

    /**
     * All state is set up in the constructor, so the lists and the handler exist before any
     * lifecycle callback. The handler uses the looper of the thread that constructs the fragment.
     */
    public FragmentRechangeOrConsumer() {
        consumerList = new ArrayList<ConsumerRecord>();
        rechargeRecords = new ArrayList<RechargeRecord>();
        freeGrainsList = new ArrayList<RechargeItem>();
        pageNow = 1;
        pageSize = 10;
        stateChanged = false;
        currentTotal = 0;
        total = 0;
        
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                // 获取消费总记录数
                    case 1000:
                        // Code 1000 carries a count string, possibly two numbers joined by a
                        // comma; a null or empty value only hides the progress bar.
                        if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                            refreshCount(msg.obj.toString());
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                        break;
                    case 1001:
                        // For 1001 and 2001, a page is appended to the type's list; a null or
                        // empty page leaves the list and adapter untouched but still hides the
                        // progress bar.
                        List<ConsumerRecord> temp = (List<ConsumerRecord>) msg.obj;
                        if (temp != null && !temp.isEmpty()) {
                            consumerList.addAll(temp);
                            refreshList();
                        } else {
                            System.out.println("有没有消费记录列表");
                        }
                        progressBar.setVisibility(View.GONE);
                        break;
                    case 1002:
                        // Count messages parse msg.obj as an int, so a non-numeric value throws
                        // NumberFormatException inside the handler.
                        total = Integer.parseInt(msg.obj.toString());
                        break;
                    case 2001:
                        List<RechargeRecord> temp2 = (List<RechargeRecord>) msg.obj;
                        if (temp2 != null && !temp2.isEmpty()) {
                            rechargeRecords.addAll(temp2);
                            refreshReChargeList();
                        } else {
                            System.out.println("有没有充值记录列表");
                        }
                        progressBar.setVisibility(View.GONE);
                        break;
                    case 2002:
                        total = Integer.parseInt(msg.obj.toString());
                        break;
                    // Unlike 1001 and 2001, a free-record message does not touch the progress bar
                    // here.
                    case 5001:
                        List<RechargeItem> temp3 = (List<RechargeItem>) msg.obj;
                        if (temp3 != null && !temp3.isEmpty()) {
                            freeGrainsList.addAll(temp3);
                            refreshFreeList();
                        }
                        break;
                    case 5002:
                        total = Integer.parseInt(msg.obj.toString());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type is read once. onCreateView calls type.equals, so a missing argument throws
        // NullPointerException there.
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        mainView = inflater.inflate(R.layout.item_consumer_recharge, container, false);
        initUI();
        // Only the recharge and free lists start loading here; the consumer list is fetched only
        // through getConsumerList, which onScroll calls.
        if (type.equals("recharge")) {
            getReChargeList(pageNow, pageSize);
        } else if (type.equals("free")){
            getFreeRrcordList(pageNow, pageSize);
        }
        return mainView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        this.activity = null;
        super.onDetach();
    }

    private void initUI() {
        tips = (TextView) mainView.findViewById(R.id.tv_consumer_count);
        // The recharge tip starts with a count of "0" until refreshCount fills in a value.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("recharge")) {
                tips.setText(String.format(getResources().getString(R.string.recharge_tips), "0"));
            } else if (type.equals("free")) {
                tips.setText(R.string.free_record_tip);
            }
        }

        useGuliLv = (ListView) mainView.findViewById(R.id.lv_consumer);
        // Takes the progress bar from the host, so the fragment must be attached to a
        // ConsumerRechargeActivity; onAttach has already set activity before onCreateView runs.
        progressBar = ((ConsumerRechargeActivity) activity).progressBar;
        footView = inflater.inflate(R.layout.item_foot_consumer, null);
        // The footer stays visible until a refresh method hides it once every record is loaded.
        useGuliLv.addFooterView(footView);
    }

    private void getConsumerList(int pageNow, int pageSize) {
        // A request goes out while the total is unknown (0) or records remain: with a total of 25
        // and 20 loaded it asks again, and with 25 loaded it stops.
        if (total == 0 || currentTotal < total) {
            consumerRecordsUtil = new ConsumerListTask(activity, handler, pageNow, pageSize);
            consumerRecordsUtil.execute(new String[] {});
        }
    }

    private void getReChargeList(int pageNow, int pageSize) {
        if (total == 0 || currentTotal < total) {
        	// The recharge endpoint takes pageSize before pageNow, plus the session id and common
        	// request parameters, and the call is composed with RxSchedulers2.applySchedulers.
        	DownloadClient.create(ApiService.class).getRechargeRecords(AppConfig.getInstance().sessionId, pageSize, pageNow, RequestHelper.buildCommonParams())
	        .compose(RxSchedulers2::<ApiResponse>applySchedulers)
	        .subscribe(new ApiObserver<ApiResponse>() {
			@Override
			public void onError(String message) {

			}
			@Override
			protected void onSuccess(ApiResponse data) {
				// Only a response whose Success flag is set is parsed. Its Content is a JSON array
				// of RechargeRecord, appended before refreshReChargeList recomputes currentTotal.
				if(data.Success){
					List<RechargeRecord> rechargeRecordList = JSON.parseArray(data.Content,RechargeRecord.class);
					rechargeRecords.addAll(rechargeRecordList);
                    refreshReChargeList();
                    progressBar.setVisibility(View.GONE);
				}
			}
	        	});
        }
    }
    
    private void getFreeRrcordList(int pageNow, int pageSize) {
    	// Free records are fetched without the total check used for recharge and consumer records;
    	// each success parses Content into RechargeItem objects.
    	DownloadClient.create(ApiService.class).getFreeRecords(AppConfig.getInstance().sessionId, pageSize, pageNow, RequestHelper.buildCommonParams())
        .compose(RxSchedulers2::<ApiResponse>applySchedulers)
        .subscribe(new ApiObserver<ApiResponse>() {
        	@Override
            protected void onSuccess(ApiResponse data) {
    			if(data.Success){
    				List<RechargeItem> thisfreeGrainsList = JSON.parseArray(data.Content,RechargeItem.class);
    				freeGrainsList.addAll(thisfreeGrainsList);
    	            refreshFreeList();
    			}
    		}
			@Override
			public void onError(String message) {
				
			}
        });
    }

    /**
     * 刷新消费记录总数
     */
    private void refreshCount(String count) {
        // A count such as "12,5" is split, and only the first number, 12, is shown; a count
        // without a comma is used as it is.
        String num1 = null, num2 = null;
        if (count.contains(",")) {
            num1 = count.split(",")[0];
            num2 = count.split(",")[1];
            count = num1;
        }
        // isAdded guards getResources, which needs an attached fragment because this can run from
        // a handler message after detach.
        if (isAdded()) {
            if (type.equals("recharge")) {
                tips.setText(String.format(getResources().getString(R.string.recharge_tips), count));
            } else if (type.equals("consumer")) {
                tips.setText(String.format(getResources().getString(R.string.consumer_tips), count));
            }
        }
    }
    
    /**
     * 刷新消费记录列表
     */
    private void refreshList() {
        loading = false;
        if (consumerList != null) {
            currentTotal = consumerList.size();
            System.out.println(currentTotal + "," + total);
            // Hides the footer once every record is loaded: with a total of 25 and 25 items it
            // disappears, but while total is 0 it stays.
            if (total > 0 && total == currentTotal) {
                footView.setVisibility(View.GONE);
                useGuliLv.setFooterDividersEnabled(false);
            }
        }
        // The adapter is created on the first page, which is also when this fragment becomes the
        // scroll listener, so paging can start only after data is shown; later pages just notify
        // it.
        if (consumerAdapter == null && activity != null) {
            consumerAdapter = new ConsumerRecordAdapter(activity, consumerList);
            useGuliLv.setAdapter(consumerAdapter);
            useGuliLv.setOnScrollListener(this);
        } else if (consumerAdapter != null) {
            consumerAdapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.GONE);
    }

    /*
     * 刷新充值记录列表
     */
    private void refreshReChargeList() {
        loading = false;
        if (rechargeRecords != null) {
            currentTotal = rechargeRecords.size();
            System.out.println(currentTotal + "," + total);
            if (total > 0 && total == currentTotal) {
                footView.setVisibility(View.GONE);
                useGuliLv.setFooterDividersEnabled(false);
            }
        }
        // Same first-page rule as refreshList, applied to recharge records, with the adapter and
        // scroll listener set once.
        if (reChargeRecordsAdapter == null) {
            reChargeRecordsAdapter = new ConsumerRecordAdapter2(activity, rechargeRecords);
            useGuliLv.setAdapter(reChargeRecordsAdapter);
            useGuliLv.setOnScrollListener(this);
        } else {
            reChargeRecordsAdapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.GONE);
    }
    
    /*
     * 刷新免费阅币列表
     */
    private void refreshFreeList(){
    	loading = false;
        if (freeGrainsList != null) {
            currentTotal = freeGrainsList.size();
            if (total > 0 && total == currentTotal) {
                footView.setVisibility(View.GONE);
                useGuliLv.setFooterDividersEnabled(false);
            }
        }
        // Same first-page rule for free records, which share the one footer and the currentTotal
        // counter.
        if (freeRecordsAdapter == null) {
            freeRecordsAdapter = new FreeRecordAdapter(activity, freeGrainsList);
            useGuliLv.setAdapter(freeRecordsAdapter);
            useGuliLv.setOnScrollListener(this);
        } else {
            freeRecordsAdapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row, including the footer, is visible, no request is pending, the
        // user has scrolled since the last request, and total reports more records than are
        // loaded.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && stateChanged && currentTotal < total) {
            loading = true;
            // The footer's tip text is looked up through the scrolled list and switched to the
            // loading text.
            TextView loadingTv = (TextView) view.findViewById(R.id.tv_foot_tips);
            loadingTv.setText(R.string.consumer_loading);
            progressBar.setVisibility(View.VISIBLE);
            // pageNow is incremented before the call, so from 1 the first such scroll asks for
            // page 2.
            if (type.equals("consumer")) {
                getConsumerList(++pageNow, pageSize);
            } else if (type.equals("recharge")) {
                getReChargeList(++pageNow, pageSize);
            } else if(type.equals("free")){
            	getFreeRrcordList(++pageNow, pageSize);
            }
            stateChanged = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        stateChanged = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
