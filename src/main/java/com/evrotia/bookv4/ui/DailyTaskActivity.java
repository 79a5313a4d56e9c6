/*
 * Shows daily tasks in sections, one per group, and keeps each task's finish state in step with a
 * flag stored in preferences. TaskListTask delivers the groups to messageHandler with code 81. The
 * handler stores them, then runs updateTaskStates and then renderTaskGroups, so every state change
 * is made before any adapter reads the items. updateTaskStates gathers tasks that are finished
 * locally but not on the server, and sends them all in one TaskRequestTask. Rendering records an
 * adapter and a finish view for each non-empty group by its index, and onActivityResult uses them
 * to update one group when the detail screen returns RESULT_OK.
 */
package com.evrotia.bookv4.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.recycleview.CommonAdapter;
import com.evrotia.bookv4.recycleview.MultiItemTypeAdapter;
import com.evrotia.bookv4.recycleview.base.ViewHolder;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;
import com.evrotia.bookv4.view.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.TaskItem;
import unnamed.TaskListTask;
import unnamed.TaskRequestTask;

public class DailyTaskActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout taskContainer;
    /**
     * Groups as last delivered with message code 81; the whole list is replaced on each delivery.
     */
    private List<List<TaskItem>> taskGroups = new ArrayList<List<TaskItem>>();
    /**
     * Keyed by group index, and filled only for groups that had items when rendered, so an empty
     * group's index maps to null.
     */
    private SparseArray<CommonAdapter> adapters = new SparseArray<>();
    /**
     * The tv_finish view of each non-empty group, keyed the same way as adapters, so that
     * onActivityResult can show it when the group runs out of items.
     */
    private SparseArray<View> finishViews = new SparseArray<>();
    /**
     * Prefix of every per-task flag key ("<ggId>_<id>"), so it must be read before loadTasks
     * starts.
     */
    private String ggId;
    /**
     * Collects one "id|0," entry per task that is finished locally but reported unfinished; for
     * example, ids 12 and 35 give "12|0,35|0,".
     */
    private StringBuffer pendingUpdates = new StringBuffer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_task);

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
        ggId = PrefUtil.getString(this, "ggid");

        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.task);
        titleBar.bindLeftBtn(this);

        taskContainer = (LinearLayout)findViewById(R.id.layout);

        loadTasks();
    }

    private void loadTasks() {
        // The load runs asynchronously, and its result comes back through messageHandler rather
        // than a return value.
        TaskListTask loader = new TaskListTask(this, messageHandler);
        loader.execute();
    }

    /**
     * Runs before rendering and changes the items in place. For each item it first reconciles the
     * server's is_finish with the local flag, then sets progress fields for four ids, and last
     * sends every pending update in one request.
     */
    private void updateTaskStates(List<List<TaskItem>> taskGroups) {
        for (int i = 0, n = taskGroups.size(); i < n; ++ i) {
            for (TaskItem item : taskGroups.get(i)) {
                //update state, if changed, send request
                int id = item.id;

                // Reads from the "task" store; for example, ggId "u1" and id 35 give the key
                // "u1_35".
                boolean hasFinished = PrefUtil.getBoolean(this, "task", ggId + "_" + id);
                // The server reports the task finished, so the local flag is set; a later list
                // that reports 0 for it is then corrected below.
                if (item.is_finish == 1) {
                    if (!hasFinished) {
                        PrefUtil.putBoolean(this, "task", ggId + "_" + id, true);
                    }
                } else if (item.is_finish == 0) {
                    if (hasFinished) {
                        //finished locally: report it to the server and show it as finished
                        pendingUpdates.append(item.id + "|0,");
                        item.is_finish = 1;
                    }
                } else if (item.is_finish == 2) {
                    //claimed tasks are left unchanged
                }

                // Ids 35, 37, 39 and 41 get a progress bar running from schedule to a fixed goal.
                // This runs after the reconciliation above, so an item raised to 1 there can be
                // set back to 0 here while its id stays in pendingUpdates. For id 35 the goal is
                // 5*60*60 = 18000; a schedule of 12000 with is_finish 1 becomes 0.
                if (id == 35) {
                    item.startTxt = "0h";
                    item.endTxt = "5h";
                    item.showProgress = true;
                    item.progressType = 0;
                    item.start = item.schedule;
                    item.end = 5 * 60 * 60;
                    //reported as finished, but the progress has not reached the goal yet
                    if (item.is_finish == 1) {
                        if (item.start < item.end) {
                            item.is_finish = 0;
                        }
                    }
                } else if (id == 37) {
                    item.startTxt = "0h";
                    item.endTxt = "10h";
                    item.showProgress = true;
                    item.progressType = 0;
                    item.start = item.schedule;
                    item.end = 10 * 60 * 60;
                    if (item.is_finish == 1) {
                        if (item.start < item.end) {
                            item.is_finish = 0;
                        }
                    }
                } else if (id == 39) {
                    item.startTxt = "0次";
                    item.endTxt = "5次";
                    item.showProgress = true;
                    item.progressType = 1;
                    item.start = item.schedule;
                    item.end = 5 ;
                    if (item.is_finish == 1) {
                        if (item.start < item.end) {
                            item.is_finish = 0;
                        }
                    }
                } else if (id == 41) {
                    item.startTxt = "0次";
                    item.endTxt = "3次";
                    item.showProgress = true;
                    item.progressType = 1;
                    item.start = item.schedule;
                    item.end = 3;
                    if (item.is_finish == 1) {
                        if (item.start < item.end) {
                            item.is_finish = 0;
                        }
                    }
                }
            }
        }

        // If nothing was collected, no request is sent.
        String allPendings = pendingUpdates.toString();
        if (!StringUtils.isEmpty(allPendings)) {
            //ends with comma
            allPendings = allPendings.substring(0, allPendings.length() - 1);
            // The server gets a comma-separated list; for example, "12|0,35|0," is sent as
            // "12|0,35|0". Its reply comes to the same handler, which acts only on code 81.
            TaskRequestTask requestTask = new TaskRequestTask(this, messageHandler, allPendings);
            requestTask.execute();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void renderTaskGroups(List<List<TaskItem>> taskGroups) {
        // A null list renders nothing, not even the bottom spacer.
        if (taskGroups != null) {
            //show task groups
            for (int i = 0; i < taskGroups.size(); ++ i) {
                final List<TaskItem> tasks = taskGroups.get(i);
                // Each section is inflated without a parent and added to taskContainer at the end
                // of the loop, so sections appear in group order.
                View StacksListItem = LayoutInflater.from(this).inflate(R.layout.daily_list_item, null);

                ImageView iv_list = (ImageView) StacksListItem.findViewById(R.id.iv_title);
                TextView tv_finish = (TextView) StacksListItem.findViewById(R.id.tv_finish);
                RecyclerView recyclerView = (RecyclerView) StacksListItem.findViewById(R.id.recycle_view);
                recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));

                // Icons and empty-section text are set only for indexes 0 to 3; groups 0 and 1
                // share the text task1_.
                if (i == 0) {
                    iv_list.setImageResource(R.drawable.icon_task_1);
                    tv_finish.setText(getString(R.string.task1_));
                } else if (i == 1) {
                    iv_list.setImageResource(R.drawable.icon_task_2);
                    tv_finish.setText(getString(R.string.task1_));
                } else if (i == 2) {
                    iv_list.setImageResource(R.drawable.icon_task_3);
                    tv_finish.setText(getString(R.string.task2_));
                } else if (i == 3) {
                    iv_list.setImageResource(R.drawable.icon_task_4);
                    tv_finish.setText(getString(R.string.task3_));
                }

                // An empty group shows its finish text instead of a list, and it gets no entry in
                // adapters or finishViews.
                if (tasks.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    tv_finish.setVisibility(View.VISIBLE);
                } else {
                    CommonAdapter<TaskItem> taskAdapter = new CommonAdapter<TaskItem>(this, R.layout.item_daily_task, tasks) {
                        @Override
                        public void convert(ViewHolder holder, TaskItem taskItem, int position) {
                            bindTask(holder, taskItem, position);
                        }

                        // The label and its color follow is_finish as 1, 0 or 2. The progress row
                        // shows only when showProgress is set, which updateTaskStates does only
                        // for the four progress ids.
                        protected void bindTask(ViewHolder holder, TaskItem task, int position) {
                            holder.setText(R.id.title, task.title);
                            holder.setText(R.id.content, task.text);
                            if (task.is_finish == 1) {//已完成
                                holder.setText(R.id.tv_state, "领取奖励");
                                holder.setTextColorRes(R.id.tv_state, R.color.task_status);
                            } else if (task.is_finish == 0) {
                                holder.setText(R.id.tv_state, "进行中");
                                holder.setTextColorRes(R.id.tv_state, R.color.color_title_bar);
                            } else if (task.is_finish == 2) {
                                holder.setText(R.id.tv_state, "已领取");
                                holder.setTextColorRes(R.id.tv_state, R.color._999999);
                            }
                            if (task.showProgress) {
                                holder.setVisible(R.id.my_progress, true);
                                holder.setText(R.id.tv_start, task.startTxt);
                                holder.setText(R.id.tv_end, task.endTxt);
                            } else {
                                holder.setVisible(R.id.my_progress, false);
                            }
                            holder.setProgress(R.id.progress, task.start, task.end);
                        }
                    };

                    // A final copy of i, taken for the click listener; the same index keys
                    // adapters and finishViews, so the returned result can find its group.
                    final int groupIndex = i;
                    adapters.put(groupIndex, taskAdapter);
                    finishViews.put(groupIndex, tv_finish);
                    recyclerView.setAdapter(taskAdapter);
                    taskAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                            Analytics.onEvent(DailyTaskActivity.this, "click_taskdetail");
                            Intent in = new Intent(DailyTaskActivity.this, TaskDetailActivity.class);
                            in.putExtra("index", groupIndex);
                            in.putExtra("position", position);
                            // onActivityResult reads "index" and "position" back from the result
                            // Intent, with request code 110, to find the item.
                            in.putExtra("task", (Serializable)tasks.get(position));
                            startActivityForResult(in, 110);
                        }

                        @Override
                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                            return false;
                        }
                    });
                }

                taskContainer.addView(StacksListItem);
            }

            // A white spacer 20 pixels high, placed after the last section.
            TextView secondBottomview = new TextView(this);
            secondBottomview.setBackgroundResource(R.color.white);
            LinearLayout.LayoutParams secondLayoutParaams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20);
            taskContainer.addView(secondBottomview, secondLayoutParaams);
        }
    }

    /**
     * The handler is created while the activity is being built on the main thread, so its
     * callbacks run there and may touch views. Returning false lets Handler's own handleMessage
     * run as well.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 81 && msg.obj != null) {
                @SuppressWarnings("unchecked")
                List<List<TaskItem>> result = (List<List<TaskItem>>)msg.obj;
                taskGroups = result;
                updateTaskStates(taskGroups);
                renderTaskGroups(taskGroups);
            }

            return false;
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            // If an extra is missing, 0 is used, which points at group 0 and position 0.
            int groupIndex = data.getIntExtra("index", 0);
            CommonAdapter adapter = adapters.get(groupIndex);
            View tv_finish = finishViews.get(groupIndex);
            List datas = adapter.getDatas();
            int position = data.getIntExtra("position", 0);
            TaskItem item = (TaskItem)datas.get(position);
            // The four progress tasks stay in the list and are marked 2, so they show the claimed
            // label; every other task is removed from its group.
            if (item.id == 35 ||
                item.id == 37 ||
                item.id == 39 ||
                item.id == 41) {
                item.is_finish = 2;
                adapter.notifyDataSetChanged();// 通知adapter刷新数据
            } else {
                // Removes the item from the adapter's data list. The position must match the list
                // as it was when the detail screen opened.
                datas.remove(position);// 将领取过奖励的元素移除数据源
                adapter.notifyItemRemoved(position);// 通知adapter刷新数据
                adapter.notifyDataSetChanged();// 通知adapter刷新数据
                // Once the last item is removed, the section shows its finish text in place of the
                // list.
                if (datas.size() == 0) {
                    tv_finish.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the references to adapters and views that were kept for onActivityResult.
        if (finishViews != null) {
            finishViews.clear();
        }

        if (adapters != null) {
            adapters.clear();
        }

        super.onDestroy();
    }
}
