/*
 * Shows one topic, taken from the "topic" extra, as the header of a list and pages its comments
 * below, with a bottom bar for writing a reply, a three-page emoji panel and a like button.
 * CommentListTask (pages) and SendCommentTask (new comments) both report through the shared
 * handler: what 1001 appends a page and 10002 inserts a sent comment. The page, loading and
 * scrolled fields let scrolling to the list's end request the next page, while scroll state hides
 * and shows the send button. replyId starts as the topic id and changes when a comment is tapped,
 * which opens TopicPublishActivity; its result also goes to addNewComment.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ExpressionAdapter;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.CustomViewPager;
import com.evrotia.bookv4.widget.FragmentExpression;
import com.evrotia.bookv4.widget.RecordButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.PrefUtil;
import unnamed.CommentItem;
import unnamed.CommentListAdapter;
import unnamed.CommentListTask;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import unnamed.SendCommentTask;
import unnamed.TopicInfo;
import unnamed.UserRequestTask;

/**
 * 用户书评Activity
 */
public class CommentActivity extends BaseFragmentActivity implements CommentListAdapter.OnCommentClickListener, View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Null when the intent has no "topic" extra; then no header, adapter or comments are set up.
     */
    private TopicInfo topic;
    private String topicId;
    /**
     * The id sendComment replies to; it starts as the topic id and is switched by onCommentClick
     * and onItemClick.
     */
    private String replyId;
    private String replyName;
    /**
     * Backs the list adapter: pages are appended at the end and newly sent comments are inserted
     * at index 0.
     */
    private List<CommentItem> comments = new ArrayList<>();
    private CommentListAdapter commentAdapter;
    /**
     * One-based page number: incremented before each further load and decremented when a load
     * returns no list.
     */
    private int page = 1;
    /**
     * A returned page shorter than this is treated as the last one.
     */
    private int pageSize = 5;
    /**
     * True while a page request is in flight; it blocks further paging and keeps the send button
     * hidden when scrolling stops.
     */
    private boolean loading = false;
    /**
     * Set by any scroll state change and cleared after each paging trigger, so onScroll only loads
     * more after the user has scrolled, not on layout passes alone.
     */
    private boolean scrolled = false;

    private View headerView;
    private ImageView userAvatar;
    private TextView userNameText;
    private TextView contentText;
    private TextView dateText;
    private TextView zanCountText;
    private ImageView zanIcon;
    private TextView commentCountText;
    private View footerView;
    private TextView footerText;
    private AVLoadingIndicatorView footerProgress;
    private ListView commentList;
    private View publishBar;

    private ImageView expressionIcon;
    private ImageView recordIcon;
    private EditText inputEdit;
    private RecordButton recordButton;
    private Button sendButton;
    private RelativeLayout expressionLayout;
    private CustomViewPager viewPager;

    private ImageView dotOne;
    private ImageView dotTwo;
    private ImageView dotThree;
    private ExpressionAdapter expressionAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentExpression expressionFragment0;
    private FragmentExpression expressionFragment1;
    private FragmentExpression expressionFragment2;
    private static final int DRAFT_KEYBOARD_MODE = 0;
    private static final int DRAFT_EXPRESSION_MODE = 1;
    private int inputMode = DRAFT_KEYBOARD_MODE;

    /**
     * Created while the activity is built on the main thread, so task results are handled on that
     * thread. Returning false lets Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // A non-null obj is the page just loaded; a null obj means no list came back.
                    if (msg != null && msg.obj != null) {
                        List<CommentItem> list = (List<CommentItem>) msg.obj;
                        if (!list.isEmpty()) {
                            comments.addAll(list);
                            refreshCommentList();
                        }
                        // A short page marks the end: with pageSize 5, a page of 3 (or 0) hides
                        // the spinner and shows the full-loaded text.
                        if (list.size() < pageSize) {
                            footerProgress.setVisibility(View.GONE);
                            footerText.setText(R.string.load_full);
                        }
                    } else {
                        if (comments.isEmpty()) {
                            footerText.setText(R.string.comment_no_record);
                        } else {
                            footerText.setText(R.string.load_full);
                        }
                        footerProgress.setVisibility(View.GONE);
                        // Stepping back lets the next trigger ask for the same page again: if page
                        // 3 fails, page returns to 2 and the next ++page requests 3.
                        --page;
                    }
                    // Brings back the send button hidden during scrolling and clears the flag so
                    // paging can resume.
                    animateSendButton(0);
                    loading = false;
                    break;
                case 10002: {
                    // A non-null obj is the comment just created; a null obj means sending failed,
                    // so the button disabled in sendComment is enabled again.
                    if (msg != null && msg.obj != null) {
                        inputEdit.setText("");
                        addNewComment((CommentItem) msg.obj);
                    } else {
                        sendButton.setEnabled(true);
                        Toast.makeText(CommentActivity.this, getString(R.string.comment_send_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }

            return false;
        }
    });


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // A topic sets both the topic id and the default reply target.
        topic = (TopicInfo) getIntent().getSerializableExtra("topic");
        if (topic != null) {
            topicId = topic.topicId;
            replyId = topic.topicId;
        }
        initViews();
        // The header, adapter and first page are set up only when a topic was passed.
        if (topic != null) {
            showTopicInfo();
            loadComments(page, pageSize);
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

    /**
     * 初始化页面，绑定监听器
     */
    private void initViews() {
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.tv_comment_title);
        // The header and footer are inflated here but added to the list only in showTopicInfo.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_comment_head, null);
        userAvatar = (ImageView) headerView.findViewById(R.id.iv_hot_topic_user);
        userNameText = (TextView) headerView.findViewById(R.id.tv_hot_topic_uname);
        contentText = (TextView) headerView.findViewById(R.id.tv_current_comment);
        dateText = (TextView) headerView.findViewById(R.id.tv_topic_date);
        zanCountText = (TextView) headerView.findViewById(R.id.tv_hot_topic_zan);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_hot_topic_comment);
        zanIcon = (ImageView) headerView.findViewById(R.id.iv_hot_zan);
        commentList = (ListView) findViewById(R.id.lv_comment);
        commentList.setOnScrollListener(this);
        footerView = LayoutInflater.from(this).inflate(R.layout.item_pull_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        footerProgress = (AVLoadingIndicatorView) footerView.findViewById(R.id.listview_foot_progress);

        publishBar = findViewById(R.id.lo_publish_bottom);

        expressionIcon = (ImageView) findViewById(R.id.iv_expression);
        recordIcon = (ImageView) findViewById(R.id.iv_record_input);
        inputEdit = (EditText) findViewById(R.id.ed_topic);
        recordButton = (RecordButton) findViewById(R.id.bt_record);
        sendButton = (Button) findViewById(R.id.bt_send);
        expressionLayout = (RelativeLayout) findViewById(R.id.expression_layout);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        dotOne = (ImageView) findViewById(R.id.dot_one);
        dotTwo = (ImageView) findViewById(R.id.dot_two);
        dotThree = (ImageView) findViewById(R.id.dot_three);

        sendButton.setOnClickListener(this);
        zanIcon.setOnClickListener(this);
        zanCountText.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        expressionIcon.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        inputEdit.addTextChangedListener(new EmptyTextWatcher());
        // Touching the input while the emoji panel is open switches back to the keyboard;
        // returning false lets the EditText still handle the touch.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (inputMode == DRAFT_EXPRESSION_MODE && event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideExpressionPanel();
                }
                return false;
            }
        });

        // Three emoji pages that differ only in their "position" argument (0 to 2), matching the
        // three dots in updateDotIndicator.
        expressionFragment0 = new FragmentExpression();
        Bundle bundle0 = new Bundle();
        bundle0.putInt("position", 0);
        expressionFragment0.setArguments(bundle0);

        expressionFragment1 = new FragmentExpression();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("position", 1);
        expressionFragment1.setArguments(bundle1);

        expressionFragment2 = new FragmentExpression();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("position", 2);
        expressionFragment2.setArguments(bundle2);


        fragments.add(expressionFragment0);
        fragments.add(expressionFragment1);
        fragments.add(expressionFragment2);

        expressionAdapter = new ExpressionAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(expressionAdapter);
        // A limit of 2 keeps all three emoji pages alive whichever one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    public EditText getInputEdit() {
        return inputEdit;
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the input method for the edit's window and then toggles it.
        imm.showSoftInputFromInputMethod(inputEdit.getWindowToken(), 0);
        imm.toggleSoftInputFromWindow(inputEdit.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * Focuses the input, hides the keyboard, then records emoji mode and shows the panel;
     * hideExpressionPanel undoes these steps.
     */
    private void showExpressionPanel() {
        inputEdit.requestFocus();
        hideKeyboard();
        inputMode = DRAFT_EXPRESSION_MODE;
        expressionLayout.setVisibility(View.VISIBLE);
    }

    private void hideExpressionPanel() {
        inputMode = DRAFT_KEYBOARD_MODE;
        expressionLayout.setVisibility(View.GONE);
        inputEdit.requestFocus();
        showKeyboard();
        // Sets the window to resize its layout when the keyboard is shown again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * ViewPager小圆点指示器的切换
     *
     * @param position
     */
    private void updateDotIndicator(int position) {
        // Marks the dot for the given page dark and the other two white; positions other than 0 to
        // 2 leave the dots as they are.
        switch (position) {
            case 0:
                dotOne.setBackgroundResource(R.drawable.dark_dot);
                dotTwo.setBackgroundResource(R.drawable.white_dot);
                dotThree.setBackgroundResource(R.drawable.white_dot);
                break;
            case 1:
                dotOne.setBackgroundResource(R.drawable.white_dot);
                dotTwo.setBackgroundResource(R.drawable.dark_dot);
                dotThree.setBackgroundResource(R.drawable.white_dot);
                break;
            case 2:
                dotOne.setBackgroundResource(R.drawable.white_dot);
                dotTwo.setBackgroundResource(R.drawable.white_dot);
                dotThree.setBackgroundResource(R.drawable.dark_dot);
                break;
        }
    }

    private void showTopicInfo() {
        if (null != topic) {
            userNameText.setText(topic.userName);
            contentText.setText(topic.topicContent);
            dateText.setText(topic.topicTime);
            zanCountText.setText(String.valueOf(topic.zanCount));
            commentCountText.setText(String.valueOf(topic.commentCount));

            // Header, footer and adapter are added only once; the header and footer go in before
            // setAdapter, and the header takes list position 0.
            if (null == commentAdapter) {
                commentList.addHeaderView(headerView);
                commentList.addFooterView(footerView);
                commentAdapter = new CommentListAdapter(this, comments, this);
                commentList.setAdapter(commentAdapter);
            }

            // Loads the avatar with a placeholder while loading and a separate image if loading
            // fails.
            Glide.with(this).load(topic.userImage).apply(new RequestOptions()
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default_failed)).into(userAvatar);
        }
    }

    private void loadComments(int page, int size) {
        // Marks a request in flight; its result comes back to the handler as what 1001.
        loading = true;

        CommentListTask task = new CommentListTask(this, handler, topicId, page, size);
        task.execute();
    }

    private void addNewComment(CommentItem newComment) {
        if (null != newComment) {
            // The newest comment goes first and the list jumps to the top so it is visible; the
            // send button is enabled again here.
            comments.add(0, newComment);
            ((CommentListAdapter) commentAdapter).notifyDataSetChanged();
            commentList.setSelection(0);
            sendButton.setEnabled(true);
            Toast.makeText(CommentActivity.this, getString(R.string.comment_send_success), Toast.LENGTH_LONG).show();
        }
    }

    private void refreshCommentList() {
        if (null != commentAdapter) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.iv_hot_topic_user:
                if (topic != null) {
                    Intent intent = new Intent(this, UserCardActivity.class);
                    intent.putExtra("Topic", topic);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
                break;
            case R.id.iv_hot_zan:
                likeTopic(topic);
                break;
            case R.id.iv_expression:
                // The emoji icon toggles between emoji mode and keyboard mode according to
                // inputMode.
                if (inputMode == DRAFT_KEYBOARD_MODE) {
                    showExpressionPanel();
                } else if (inputMode == DRAFT_EXPRESSION_MODE) {
                    hideExpressionPanel();
                }
                break;
            case R.id.bt_send:
                sendComment(inputEdit.getText().toString());
                break;
        }
    }


    private void sendComment(String content) {
        String ggid = PrefUtil.getString(this, "ggid");
        // Both a stored user id and a reply target are required; otherwise the login screen opens
        // with "frompage" set to "comment".
        if (null != ggid && !ggid.equals("") && null != replyId && !replyId.equals("")) {
            // Content needs at least 5 characters: "good" (4) only shows a hint, while "great" (5)
            // is sent.
            if (!content.equals("") && content.length() >= 5) {
                InputMethodManager m = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Disabled until the handler's 10002 result, so a comment cannot be sent twice
                // while one is pending.
                sendButton.setEnabled(false);
                SendCommentTask task = new SendCommentTask(replyId, content, ggid, handler);
                task.execute();
            } else {
                Toast.makeText(CommentActivity.this, getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            intent.putExtra("frompage", "comment");
            startActivity(intent);
        }
    }

    private void likeTopic(final TopicInfo topic) {
        String ggid = PrefUtil.getString(this, "ggid");
        // Without a stored user id the login screen opens with "frompage" set to "discuss".
        if (null != ggid && !ggid.equals("")) {
            // The like is marked at once; the result then either keeps it and adds one to the
            // shown count (1003), shows the limit message (1004), or clears it again (1005).
            topic.isZan = true;
            UserRequestTask task = new UserRequestTask(this, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1003:
                            topic.isZan = true;
                            // Increments the count on the activity's topic and shows the new
                            // value.
                            zanCountText.setText(String.valueOf(++CommentActivity.this.topic.zanCount));
                            break;
                        case 1004:
                            Toast.makeText(CommentActivity.this, getString(R.string.zan_limited), Toast.LENGTH_LONG).show();
                            break;
                        case 1005:
                            topic.isZan = false;
                            Toast.makeText(CommentActivity.this, getString(R.string.zan_failed), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            }), topic.topicId, ggid);
            task.execute();
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            intent.putExtra("frompage", "discuss");
            startActivity(intent);
        }
    }

    /**
     * 返回上一页面
     */
    @Override
    public void onBackPressed() {
        // The exit transition is applied after finishing so it runs as the screen closes.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the topic header, so the reply target goes back to the topic.
        if (position == 0) {
            replyId = topicId;
            replyName = getString(R.string.comment_hint);
        }
    }

    @Override
    public void onCommentClick(CommentItem comment) {
        // The tapped comment becomes the reply target; the publish screen gets its id, an "@" name
        // and flag 2, and its result returns under request code 10200.
        replyId = comment.commentId;
        replyName = "@" + comment.userName;

        Intent intent = new Intent(this, TopicPublishActivity.class);
        intent.putExtra("commentId", replyId);
        intent.putExtra("commentName", replyName);
        intent.putExtra("flag", 2);
        startActivityForResult(intent, 10200);
        overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolled = true;
        // Any movement hides the send button; when scrolling stops it comes back unless a page is
        // loading, in which case the handler shows it.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                animateSendButton(1);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (!loading) {
                    animateSendButton(0);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                animateSendButton(1);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Triggers at the list's end: with a header, 5 comments and the footer, totalItemCount is
        // 7, so 2 + 5 visible items reach it and page 2 is requested. An empty comment list never
        // pages.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && scrolled && comments.size() > 0) {
            loading = true;
            footerText.setText(R.string.consumer_loading);
            footerProgress.setVisibility(View.VISIBLE);
            loadComments(++page, pageSize);
            scrolled = false;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // A successful publish returns the created comment as the "comment" extra, which is
        // inserted like a sent one.
        if (10200 == reqCode) {
            if (RESULT_OK == resCode) {
                CommentItem item = (CommentItem) data.getSerializableExtra("comment");
                addNewComment(item);
            }
        }
    }

    /**
     * State 1 hides the button with a slide-down and any other state shows it with a slide-up,
     * each over 400 ms; the visibility checks make repeated calls do nothing.
     */
    private void animateSendButton(int state) {
        if (state == 1) {
            if (sendButton.getVisibility() == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
                anim.setDuration(400L);
                sendButton.setAnimation(anim);
                sendButton.setVisibility(View.GONE);
            }
        } else {
            if (sendButton.getVisibility() == View.GONE) {
                sendButton.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
                anim.setDuration(400L);
                sendButton.setAnimation(anim);
            }
        }
    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // position is the leftmost page on screen, so the dark dot follows it while the user
            // drags between pages.
            updateDotIndicator(position);
        }

        @Override
        public void onPageSelected(int position) {
        }

    }

    /**
     * Every callback is empty, so text changes in the input have no effect here.
     */
    class EmptyTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
