/*
 * Shows the interaction part of an audio-book detail page: a flipping strip of recent reward
 * entries and a list of discussion topics. initView reads the BookInfo from the host activity's
 * intent and starts RewardInfoTask and TopicListTask, which both report to one handler. Message
 * 1002 stores the RewardInfo2 and fills the reward header and flipper. Message 10002 appends
 * topics to topicList and redraws the discussion area. The reward and recommend buttons open
 * RewardActivity when a stored ggid is present and the login screen otherwise, and
 * canScrollVertically reports whether the inner ScrollView can still move in a given direction.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.RewardActivity;
import com.evrotia.bookv4.ui.TopicActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.BookInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.PrefUtil;
import unnamed.RewardInfo2;
import unnamed.RewardInfoTask;
import unnamed.SmileyManager;
import unnamed.TopicInfo;
import unnamed.TopicListTask;

/**
 * 听书互动详情
 */
public class FragmentListenInteractive extends ListenFragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach; the row and reward builders check it before
     * inflating.
     */
    private Activity activity;
    /**
     * Shared SmileyManager instance that turns topic text into text with smiley spans.
     */
    private SmileyManager parser;
    private BookInfo bookInfo;
    private ViewFlipper rewardVF;
    private View mainView;
    /**
     * 讨论区话题列表的LinearLayout
     */
    private LinearLayout discussLayout;
    private ScrollView scrollView;

    private TextView dashangTopTv;
    private View emptyView, discussLine;

    /**
     * Last reply from RewardInfoTask; refreahRewardUI does nothing while it is null.
     */
    private RewardInfo2 rewardInfo;

    /**
     * Collects topics across replies; it is created in initView before the tasks start, so a 10002
     * reply finds it non-null.
     */
    private List<TopicInfo> topicList;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    if (msg.obj != null) {
                        rewardInfo = (RewardInfo2) msg.obj;
                        refreahRewardUI();
                    }
                    break;
                // Topic reply: a missing or empty list still triggers the redraw, which then shows
                // the empty-state view.
                case 10002:
                    if (msg != null && msg.obj != null) {
                        List<TopicInfo> list = (List<TopicInfo>) msg.obj;
                        if (list != null && !list.isEmpty()) {
                            topicList.addAll(list);
                        }
                    }
                    refreshDiscussListUI();
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parser = SmileyManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_listen_interactive, container, false);
        initView();
        return mainView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("listenInteractive");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("listenInteractive");
    }

    /**
     * Needs the stored activity, so it relies on onAttach having run before onCreateView; the
     * click listeners are set before the requests start.
     */
    private void initView() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            bookInfo = (BookInfo) intent.getSerializableExtra("bookInfo");
        }
        ImageView imageView1 = (ImageView) mainView.findViewById(R.id.imageView1);
        ImageView imageView2 = (ImageView) mainView.findViewById(R.id.imageView2);
        rewardVF = (ViewFlipper) mainView.findViewById(R.id.vf_intro_reward);
        dashangTopTv = (TextView) mainView.findViewById(R.id.tv_intro_top_person);
        discussLayout = (LinearLayout) mainView.findViewById(R.id.discuss_content);
        emptyView = mainView.findViewById(R.id.lo_topic_empty);
        discussLine = mainView.findViewById(R.id.line22);
        View discussBtn = mainView.findViewById(R.id.discuss_more);
        scrollView = (ScrollView) mainView.findViewById(R.id.intro_scroller);
        discussBtn.setOnClickListener(this);
        topicList = new ArrayList<>();
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        requestData(bookInfo);
    }

    @SuppressLint("NewApi")
    public void requestData(BookInfo book) {

        new RewardInfoTask(activity, handler).execute(book.BookId);

        // Topics are requested only while attached and with a book; the book id is sent as a
        // string with the fixed arguments 1 and 3.
        if (activity != null && book != null) {
            new TopicListTask(activity, handler, String.valueOf(book.BookId), 1, 3).execute();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the full topic list for this book with type 2 and a slide-in transition.
            case R.id.discuss_more:
                Analytics.onEvent(activity, "discussion_board", "voicenovel_detail");
                Intent i = new Intent();
                i.putExtra("bookInfo", bookInfo);
                i.putExtra("type", 2);
                i.setClass(activity, TopicActivity.class);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.imageView1:
                Analytics.onEvent(activity,"reward","voicenovel_detail");
                // A non-empty stored ggid decides between RewardActivity and the login screen;
                // login for this button is tagged with frompage "reward".
                String ggid = PrefUtil.getString(getActivity(), "ggid");
                if (ggid != null && !ggid.equals("")) {
                    Intent intent = new Intent(activity, RewardActivity.class);
                    intent.putExtra("bookInfo", bookInfo);
                    intent.putExtra("bookId", bookInfo.BookId);
                    // The reward button passes type 0 and the recommend button passes type 1;
                    // otherwise both send the same book extras.
                    intent.putExtra("type", 0);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
                } else {
                    Intent intent = new Intent(activity, UserLoginActivity.class);
                    Bundle bp = new Bundle();
                    bp.putString("frompage", "reward");
                    intent.putExtras(bp);
                    activity.startActivity(intent);
                }
                break;
            case R.id.imageView2:
                Analytics.onEvent(activity,"recommend","voicenovel_detail");
                String ggid2 = PrefUtil.getString(getActivity(), "ggid");
                if (ggid2 != null && !ggid2.equals("")) {
                    Intent intent = new Intent(activity, RewardActivity.class);
                    intent.putExtra("bookInfo", bookInfo);
                    intent.putExtra("bookId", bookInfo.BookId);
                    intent.putExtra("type", 1);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
                } else {
                    Intent intent = new Intent(activity, UserLoginActivity.class);
                    Bundle bundle = new Bundle();
                    // Login for the recommend button is tagged with frompage "comment".
                    bundle.putString("frompage", "comment");
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
                break;
        }
    }


    /**
     * 刷新打赏显示
     */
    private void refreahRewardUI() {
        if (this.rewardInfo != null && activity != null) {
            // The header wraps the book's Wapallhit count in parentheses and the two tip strings,
            // so 12 shows "(" + left text + "12" + right text + ")"; an empty value or "0" shows
            // the no-reward text instead.
            if (!TextUtils.isEmpty(bookInfo.Wapallhit) && !bookInfo.Wapallhit.equals("0")) {
                dashangTopTv.setText("(" + activity.getString(R.string.intro_collect_tips_left) + bookInfo.Wapallhit + activity.getString(R.string.intro_collect_tips_right) + ")");
            } else {
                dashangTopTv.setText(R.string.intro_no_reward);
            }
            // 刷新最近打赏记录
            refreshReward();
        }
    }

    /**
     * 刷新最近打赏记录
     */
    private void refreshReward() {
        // Entries are shown two per flipper page, and the page count is size / 2 rounded up, so 5
        // entries give 2 + 1 = 3 pages.
        if (rewardInfo != null && rewardInfo.last != null && rewardInfo.last.size() > 0) {
            int rewardRoller = rewardInfo.last.size() / 2 + rewardInfo.last.size() % 2;
            View rollerView = null;
            for (int i = 0; i < rewardRoller; i++) {
                // Index for the second slot; on the last page of an odd-length list it falls back
                // to entry 0, so with 3 entries page 1 shows entries 2 and 0.
                int data2 = i * 2 + 1 < rewardInfo.last.size() ? i * 2 + 1 : 0;
                rollerView = LayoutInflater.from(activity).inflate(R.layout.item_viewflipper_reward, null);
                TextView contentTv1 = (TextView) rollerView.findViewById(R.id.tv_intro_reward1);
                contentTv1.setText(rewardInfo.last.get(i * 2) != null ? rewardInfo.last.get(i * 2) : "");
                TextView contentTv2 = (TextView) rollerView.findViewById(R.id.tv_intro_reward2);
                contentTv2.setText(rewardInfo.last.get(data2) != null ? rewardInfo.last.get(data2) : "");
                rewardVF.addView(rollerView);
            }
        }
        // Animations and flipping are started even when no pages were added.
        rewardVF.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in));
        rewardVF.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_out));
        rewardVF.startFlipping();
        rewardVF.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新讨论区话题列表UI
     */
    private void refreshDiscussListUI() {
        // An empty list shows the empty-state view and the divider; otherwise both are hidden and
        // one row is appended for each topic, starting from index 0.
        if (topicList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            discussLine.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            discussLine.setVisibility(View.GONE);
            for (int i = 0; i < topicList.size(); i++) {
                addView(i);
            }
        }
    }

    /**
     * Inflates one row for topicList index i, fills it and appends it to discussLayout.
     */
    private void addView(int i) {
        if (activity == null) {
            return;
        }

        View discussView = LayoutInflater.from(activity).inflate(R.layout.item_discuss_list_for_detail, null);
        ImageView userImageIv = (ImageView) discussView.findViewById(R.id.iv_item_hot_topic_user);
        TextView userLevelTv = (TextView) discussView.findViewById(R.id.iv_item_discuss_user_level);
        RelativeLayout zanLayout = (RelativeLayout) discussView.findViewById(R.id.lo_item_zan);
        ImageView commentImageIv = (ImageView) discussView.findViewById(R.id.iv_item_comment);
        ImageButton voiceIb = (ImageButton) discussView.findViewById(R.id.bt_item_topic_voice);
        TextView userNameTv = (TextView) discussView.findViewById(R.id.tv_item_hot_topic_uname);
        TextView topicTimeTv = (TextView) discussView.findViewById(R.id.tv_item_topic_date);
        TextView topicContentTv = (TextView) discussView.findViewById(R.id.tv_item_topic_content);
        TextView zanCountTv = (TextView) discussView.findViewById(R.id.tv_item_zan);
        TextView commentCountTv = (TextView) discussView.findViewById(R.id.tv_item_comment);

        userNameTv.setText(topicList.get(i).userName);
        topicTimeTv.setText(topicList.get(i).topicTime);
        topicContentTv.setText(parser.addSmileySpans(topicList.get(i).topicContent));
        // Counts are turned into text by concatenating them with an empty string.
        zanCountTv.setText("" + topicList.get(i).zanCount);
        commentCountTv.setText("" + topicList.get(i).commentCount);

        // Level 0 hides the badge; any other level shows the VIP string followed by the number, so
        // level 3 shows the VIP text and then 3.
        if (topicList.get(i).userLevel == 0) {
            userLevelTv.setVisibility(View.GONE);
        } else {
            userLevelTv.setVisibility(View.VISIBLE);
            userLevelTv.setText(this.activity.getResources().getString(R.string.VIP) + topicList.get(i).userLevel);
        }
        // A null or empty image url uses the default drawable. Otherwise Glide loads the url with
        // GlideCircleTransform applied and uses the default drawable as the placeholder and on
        // error.
        if (topicList.get(i).userImage == null || topicList.get(i).userImage.equals("")) {
            userImageIv.setImageResource(R.drawable.comment_user_default);
        } else {
            if (this.activity != null) {
                Glide.with(this.activity).load(topicList.get(i).userImage).apply(
                        new RequestOptions().placeholder(R.drawable.comment_user_default).error(R.drawable.comment_user_default).transform(new GlideCircleTransform())).into(userImageIv);
            }
        }
        discussLayout.addView(discussView);
    }


    @Override
    public boolean canScrollVertically(int direction) {
        // Below API 14 only the current offset is checked, so the direction is ignored and any
        // positive scrollY counts as scrollable. From API 14 the ScrollView's own check is used,
        // and a null scrollView reports false.
        if(Build.VERSION.SDK_INT < 14) {
            if (scrollView.getScrollY() > 0) {
                return true;
            }
            return false;
        } else {
            return scrollView != null && scrollView.canScrollVertically(direction);
        }
    }

}
