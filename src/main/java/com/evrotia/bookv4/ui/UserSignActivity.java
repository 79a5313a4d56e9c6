/*
 * Shows a seven-day sign-in calendar with the user's coin balance and a sign button, followed by a
 * stack of task groups the user can act on or claim rewards from. On start, initViews wires the
 * views and calls loadSignData, which also calls loadMissions, so a single call refreshes both the
 * calendar and the tasks. The task list comes back through messageHandler as message 81.
 * updateProgress then fills in each task's progress fields and buildMissionViews inflates one
 * block per group into layout. Claiming a reward runs TaskDetailTask, whose message 85 reply shows
 * a dialog using lastGiftId and reloads the tasks. btSign's selected state serves as the "signed
 * today" flag.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.SignAdapter;
import com.evrotia.bookv4.recycleview.CommonAdapter;
import com.evrotia.bookv4.recycleview.MultiItemTypeAdapter;
import com.evrotia.bookv4.recycleview.base.ViewHolder;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.RequestHelper;
import unnamed.TabIndexEvent;
import unnamed.ApiResponse;
import unnamed.SignDay;
import unnamed.TaskItem;
import unnamed.SignData;
import unnamed.AppConfig;
import com.alibaba.fastjson.JSON;
import unnamed.StringUtils;
import unnamed.SignApi;
import unnamed.LogUtil;
import unnamed.TaskListTask;
import unnamed.TaskDetailTask;
import com.alibaba.fastjson.JSONObject;
import unnamed.TaskRequestTask;
import unnamed.RxBus;
import unnamed.CommonDialog;
import unnamed.Analytics;
import unnamed.DownloadClient;
import unnamed.RxSchedulers2;
import unnamed.ApiObserver;

/**
 * 签到界面
 */
public class UserSignActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.bt_back)
    ImageView btBack;
    @BindView(R.id.tv_rule)
    TextView tvRule;
    @BindView(R.id.tv_num)
    TextView tvNum;
    /**
     * Its selected state is the only "already signed today" flag here. onClick and the sign
     * success path read or set it, and a reload only ever sets it to true.
     */
    @BindView(R.id.bt_sign)
    ImageView btSign;
    @BindView(R.id.recycle_view)
    RecyclerView recycleView;

    @BindView(R.id.bt_book_store)
    LinearLayout btBookStore;

    @BindView(R.id.layout)
    LinearLayout layout;

    /**
     * Filled from each successful getSignInfo response and handed to signAdapter as the same list,
     * so calendar click positions index straight into it.
     */
    List<SignDay> signDays;  //签到7天数据
    SignAdapter signAdapter;   //签到每天适配器

    /**
     * The outer index is the group: 0 is daily tasks, 1 is regular tasks, and 2 and 3 are further
     * groups. Each message 81 replaces it.
     */
    private List<List<TaskItem>> missionGroups = new ArrayList<>();

    /**
     * Keyed by group index; only groups that have at least one task get an entry. Both maps are
     * written in buildMissionViews.
     */
    private SparseArray<CommonAdapter> missionAdapters = new SparseArray<>();
    private SparseArray<View> finishViews = new SparseArray<>();

    CommonDialog signDialog;

    private StringBuffer textBuffer = new StringBuffer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_attend, layoutMode, null);

        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        //设置七天签到数据
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 7);
        // Seven columns, so the week's calendar days fill a single row.
        recycleView.setLayoutManager(gridLayoutManager);
        signAdapter = new SignAdapter(this);
        recycleView.setAdapter(signAdapter);
        signAdapter.setOnItemClickListener(new SignAdapter.SignItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A weekday of "1" marks today in the server data. Only today's cell, and only
                // while is_sign is not "1", triggers signIn; taps on other days do nothing.
                SignDay signDay = signDays.get(position);
                if (signDay.weekday.equals("1") && !signDay.is_sign.equals("1")) {
                    //今天未签到
                    signIn();
                }
            }
        });


        btBack.setOnClickListener(this);
        tvRule.setOnClickListener(this);
        btBookStore.setOnClickListener(this);
        btSign.setOnClickListener(this);

        // loadSignData starts loadMissions first, so this one call requests both the task list and
        // the sign info.
        loadSignData();
    }

    /**
     * 签到
     */
    private void signIn() {
        // Sends the session id with the common request parameters. The observer's callbacks run on
        // the schedulers that RxSchedulers2.applySchedulers sets up.
        DownloadClient.create(SignApi.class).sign(AppConfig.getInstance().sessionId, RequestHelper.buildCommonParams())
                .compose(RxSchedulers2::applySchedulers).subscribe(new ApiObserver() {


            @Override
            public void onSuccess(Object data) {
                handleSignResponse((ApiResponse) data);
            }

            @Override
            public void onError(String errorMsg) {
                LogUtil.log(errorMsg);
            }

            protected void handleSignResponse(ApiResponse response) {
                if (response.Success) {
                    // On success it also starts a TaskRequestTask with a fixed argument and a null
                    // handler, so its result is never observed in this class.
                    TaskRequestTask requestTask = new TaskRequestTask(UserSignActivity.this, null, "7|1");
                    requestTask.execute();
                    try {
                        // Content is read as a JSON object, and gift and is_full are joined by a
                        // comma for the type 1 dialog. For example, gift "10" and is_full "0" give
                        // "10,0". A parse failure only skips the dialog; the reload and button
                        // update below still run.
                        JSONObject jsonObject = JSON.parseObject(response.Content);
                        String gift = jsonObject.getString("gift");
                        String is_full = jsonObject.getString("is_full");
                        String content = gift + "," + is_full;
                        showDialog(1, content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The reload refreshes the balance, calendar and task blocks. Selecting btSign
                    // right away makes a second tap a no-op even before the reload returns.
                    loadSignData();
                    btSign.setSelected(true);
                }
            }
        });
    }

    /**
     * 加载签到数据
     */
    private void loadSignData() {
        loadMissions();
        DownloadClient.create(SignApi.class).getSignInfo(AppConfig.getInstance().sessionId, RequestHelper.buildCommonParams())
                .compose(RxSchedulers2::applySchedulers).subscribe(new ApiObserver() {
            @Override
            public void onSuccess(Object data) {
                handleLoadResponse((ApiResponse) data);
            }

            @Override
            public void onError(String errorMsg) {
                LogUtil.log(errorMsg);
            }

            protected void handleLoadResponse(ApiResponse response) {
                if (response.Success) {
                    // SignData supplies the balance text shown in tvNum and the calendar_week list
                    // for the grid.
                    SignData signData = JSON.parseObject(response.Content, SignData.class);
                    tvNum.setText(signData.balance);

                    //签到数据
                    signDays = signData.calendar_week;
                    // The list reaches the adapter before the null and size check below, so the
                    // adapter can be handed null.
                    signAdapter.setItems(signDays);
                    //设置按钮状态
                    if (signDays != null && signDays.size() > 0) {
                        int size = signDays.size();
                        // Stops at the first day whose weekday is "1". If today is unsigned, the
                        // button is not deselected here and keeps whatever state it already had.
                        for (int i = 0; i < size; i++) {
                            SignDay signDay = signDays.get(i);
                            if (signDay.weekday.equals("1")) {
                                //今天
                                if (signDay.is_sign.equals("1")) {
                                    //已签到
                                    btSign.setSelected(true);
                                }
                                break;
                            }
                        }
                    }

                }
            }
        });

    }

    /**
     * 加载任务列表
     */
    private void loadMissions() {
        // Clears the previous group blocks and bottom spacer before requesting again, so
        // rebuilding does not append duplicates.
        if (layout != null && layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        // The task delivers its result to messageHandler, which handles message 81 below.
        TaskListTask task = new TaskListTask(this, messageHandler);
        task.execute();
    }

    /**
     * 显示提示对话框
     */
    private void showDialog(int type, String content) {
        // Type 0 is the rules dialog, 1 is sign success and 2 is a task reward. Any other type
        // leaves the title null.
        String title = null;
        if (type == 0) {
            title = StringUtils.getString(R.string.dialog_attend_title_tip);
        } else if (type == 1) {
            title = StringUtils.getString(R.string.sign_success);
        } else if (type == 2) {
            title = StringUtils.getString(R.string.mission_gift);
        }

        // Each call builds a new dialog and overwrites signDialog, so the field only refers to the
        // most recent one.
        signDialog = new CommonDialog(UserSignActivity.this, R.style.select_dialog, 22, title, content);
        signDialog.show();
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

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_sign:
                // A selected button means today is already signed, so the tap is ignored.
                if (!btSign.isSelected()) {
                    signIn();
                }
                break;
            case R.id.tv_rule:
                showDialog(0, "0");
                break;
            case R.id.bt_book_store:
                intent = new Intent(UserSignActivity.this, CoinCouponActivity.class);
                // Passes the balance text exactly as currently displayed, under the "coin" extra.
                intent.putExtra("coin", tvNum.getText().toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * Created during field initialization without a Looper argument, so it uses the Looper of the
     * thread constructing the activity. Returning false lets Handler's own handleMessage run after
     * this callback.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 81: //任务列表
                    if (msg.obj != null) {
                        // Expects msg.obj to be the grouped task list. The cast is unchecked, so
                        // any other type fails at the first list access.
                        missionGroups = (List<List<TaskItem>>) msg.obj;
                        // updateProgress has to run before buildMissionViews, because the adapters
                        // bind the progress fields it sets.
                        updateProgress(missionGroups);
                        buildMissionViews(missionGroups);
                    }
                    break;
                case 85://领取奖励
                    dismissProgressDialog();
                    if (msg.obj != null && !isFinishing()) {
                        // Content is the stored reward amount followed by ",2"; a reward of 50
                        // gives "50,2". The check on isFinishing avoids showing a dialog on a
                        // closing activity.
                        showDialog(2,  + lastGiftId + "," + 2);
                        // Reloading rebuilds every block so the claimed task shows its new state.
                        loadMissions();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Reward amount from the most recent claimReward call. It is read when message 85 arrives.
     */
    private int lastGiftId;

    /**
     * Task ids 1 to 4 get fixed targets of 5, 30, 60 and 3. The bar starts at schedule and jumps
     * to the target once is_finish is 1 or 2. For example, id 2 with schedule 12 and is_finish 0
     * shows 12 of 30, and with is_finish 1 it shows 30 of 30. Ids 1 and 2 get progressType 0, ids
     * 3 and 4 get 1, and all other ids are left unchanged.
     */
    private void updateProgress(List<List<TaskItem>> missionGroups) {
        int groupSize = missionGroups.size();

        for (int group = 0; group < groupSize; group++) {
            List<TaskItem> tasks = missionGroups.get(group);
            for (TaskItem task : tasks) {
                if (task.id == 1) {
                    task.startTxt = "0";
                    task.endTxt = "5";
                    task.showProgress = true;
                    task.progressType = 0;
                    task.start = task.schedule;
                    task.end = 5;
                    if (task.is_finish == 1 || task.is_finish == 2) {
                        task.start = 5;
                    }
                } else if (task.id == 2) {
                    task.startTxt = "0";
                    task.endTxt = "30";
                    task.showProgress = true;
                    task.progressType = 0;
                    task.start = task.schedule;
                    task.end = 30;
                    if (task.is_finish == 1 || task.is_finish == 2) {
                        task.start = 30;
                    }
                } else if (task.id == 3) {
                    task.startTxt = "0";
                    task.endTxt = "60";
                    task.showProgress = true;
                    task.progressType = 1;
                    task.start = task.schedule;
                    task.end = 60;
                    if (task.is_finish == 1 || task.is_finish == 2) {
                        task.start = 60;
                    }
                } else if (task.id == 4) {
                    task.startTxt = "0";
                    task.endTxt = "3";
                    task.showProgress = true;
                    task.progressType = 1;
                    task.start = task.schedule;
                    task.end = 3;
                    if (task.is_finish == 1 || task.is_finish == 2) {
                        task.start = 3;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the adapter map is cleared; finishViews and the inflated blocks are left as they
        // are.
        if (missionAdapters != null) {
            missionAdapters.clear();
        }
    }

    /**
     * Inflates one block per group, in list order. Indexes 0 to 3 pick the title image and
     * empty-group text; any later group keeps the layout's defaults.
     */
    private void buildMissionViews(List<List<TaskItem>> missionGroups) {
        if (missionGroups != null) {
            for (int start = 0; start < missionGroups.size(); start++) {
                final List<TaskItem> tasks = missionGroups.get(start);
                final int groupIndex = start;
                View view = LayoutInflater.from(this).inflate(R.layout.daily_list_item, null);
                ImageView titleView = (ImageView) view.findViewById(R.id.iv_title);
                final TextView finishView = view.findViewById(R.id.tv_finish);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
                recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
                recyclerView.setNestedScrollingEnabled(false);
                if (start == 0) { //日常任务
                    titleView.setImageResource(R.drawable.icon_day_mission);
                    finishView.setText(getString(R.string.task1_));
                } else if (start == 1) {// 常规任务
                    titleView.setImageResource(R.drawable.icon_usual_mission);
                    finishView.setText(getString(R.string.task1_));
                } else if (start == 2) {
                    titleView.setImageResource(R.drawable.icon_task_3);
                    finishView.setText(getString(R.string.task2_));
                } else if (start == 3) {
                    titleView.setImageResource(R.drawable.icon_task_4);
                    finishView.setText(getString(R.string.task3_));
                }
                // An empty group shows its finishView text instead of a list and is not added to
                // missionAdapters or finishViews.
                if (tasks.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    finishView.setVisibility(View.VISIBLE);
                } else {
                    // The adapter binds the group's own list, so a click position maps directly to
                    // tasks.get(position).
                    CommonAdapter<TaskItem> adapter = new CommonAdapter<TaskItem>(this, R.layout.item_daily_task, tasks) {

                        @Override
                        public void convert(ViewHolder holder, TaskItem taskItem, final int position) {
                            convertTask(holder, taskItem, position);
                        }

                        protected void convertTask(ViewHolder holder, TaskItem taskItem, final int position) {
                            holder.setText(R.id.title, taskItem.title);
                            holder.setText(R.id.content, taskItem.text);
                            // The label follows is_finish: 0 is "去完成", 1 is "领取" and 2 is "已完成".
                            // Any other value leaves whatever label the recycled row last had.
                            if (taskItem.is_finish == 1) {
                                // 领取
                                holder.setText(R.id.tv_state, "领取");
                                holder.setTextColorRes(R.id.tv_state, R.color.black);
                                holder.setBackgroundRes(R.id.tv_state, R.drawable.bg_mission_finished);
                            } else if (taskItem.is_finish == 0) {
                                // 去完成
                                holder.setText(R.id.tv_state, "去完成");
                                holder.setTextColorRes(R.id.tv_state, R.color.black);
                                holder.setBackgroundRes(R.id.tv_state, R.drawable.bg_mission_unfinish);
                            } else if (taskItem.is_finish == 2) {
                                // 已完成
                                holder.setText(R.id.tv_state, "已完成");
                                holder.setTextColorRes(R.id.tv_state, R.color.white);
                                holder.setBackgroundRes(R.id.tv_state, R.drawable.bg_mission_received);
                            }

                            // The start and end captions appear only when updateProgress marked
                            // the task. The bar at 419 is still set for every row, using whatever
                            // start and end the task already holds.
                            if (taskItem.showProgress) {
                                holder.setVisible(R.id.my_progress, true);
                                holder.setText(R.id.tv_start, taskItem.startTxt);
                                holder.setText(R.id.tv_end, taskItem.endTxt);
                            } else {
                                holder.setVisible(R.id.my_progress, false);
                            }

                            holder.setProgress(R.id.progress, taskItem.start, taskItem.end);
                        }
                    };

                    missionAdapters.put(start, adapter);
                    finishViews.put(start, finishView);
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                            // For unfinished tasks: group 0 posts TabIndexEvent(0) and closes, but
                            // only if RxBus has observers. In group 1, id 5 opens
                            // BindPhoneActivity and id 6 posts TabIndexEvent(1). Every other group
                            // or id does nothing, and finished tasks (is_finish 2) are ignored.
                            TaskItem task = tasks.get(position);
                            if (task.is_finish == 0) {
                                if (groupIndex == 0) {//日常任务
                                    if (RxBus.getInstance().hasObservers()) {
                                        RxBus.getInstance().post(new TabIndexEvent(groupIndex));
                                        finish();
                                    }
                                } else if (groupIndex == 1) {//常规任务
                                    if (task.id == 5) {
                                        Intent intent = new Intent(UserSignActivity.this, BindPhoneActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                                        finish();
                                    } else if (task.id == 6) {
                                        if (RxBus.getInstance().hasObservers()) {
                                            RxBus.getInstance().post(new TabIndexEvent(groupIndex));
                                            finish();
                                        }
                                    }
                                }
                            } else if (task.is_finish == 1) {
                                // gift_money must be a decimal integer string, because
                                // Integer.parseInt throws NumberFormatException otherwise.
                                claimReward(task.id, Integer.parseInt(task.gift_money));
                            }
                        }

                        @Override
                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                            return false;
                        }
                    });
                }

                // Blocks are appended in group order, which puts daily tasks first.
                layout.addView(view);
            }
            //添加底部空白
            TextView textView = new TextView(this);
            textView.setBackgroundResource(R.color.login_bg);
            // The height of 20 is in pixels, since LinearLayout.LayoutParams takes raw pixel
            // sizes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
            layout.addView(textView, params);
        }
    }

    private void claimReward(int id, int rewardNum) {
        // Saves the amount for the message 85 dialog. The progress dialog shown next is dismissed
        // in that same handler case.
        lastGiftId = rewardNum;
        showProgressDialog();
        // The task id goes to TaskDetailTask as a string, and its reply arrives on messageHandler.
        TaskDetailTask task = new TaskDetailTask(this, messageHandler, "" + id);
        task.execute();
    }

}
