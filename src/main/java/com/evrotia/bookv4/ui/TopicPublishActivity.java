/*
 * An input screen sized like a dialog for posting a topic, a comment or a review, chosen by the
 * int "flag" extra. The submit button acts for flag 0 (topic), 2 (comment) and 3 (review). A
 * review without a topicId is posted as a topic instead. Each submit path checks for a stored
 * "ggid" login and a minimum length of five characters, then hides the keyboard, disables the
 * button and starts a task that reports to the shared handler. The handler re-enables the button
 * on an empty result, or sets RESULT_OK and finishes. An emoji panel on a three-page ViewPager is
 * swapped with the soft keyboard, and expressionShown records which of the two is up.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ExpressionAdapter;
import com.evrotia.bookv4.widget.CustomViewPager;
import com.evrotia.bookv4.widget.FragmentExpression;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPaths;
import unnamed.BookInfo;
import unnamed.Analytics;
import unnamed.CommentItem;
import unnamed.SendCommentTask;
import unnamed.FeedbackTask;
import unnamed.PrefUtil;
import unnamed.ReviewTask;
import unnamed.StringUtils;

/**
 * 评价界面
 */
public class TopicPublishActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View aboveView;
    /**
     * Read from the "flag" extra in onCreate. It sets which extras are read, which hint is shown
     * and which submit path the button takes.
     */
    private int flag = 0;

    // 评论
    private BookInfo bookInfo;
    /**
     * Required for flag 2. submitComment sends the user to the login screen when it is null or
     * empty.
     */
    private String commentId;
    private String commentName;
    /**
     * Sent to FeedbackTask together with the topic text.
     */
    private String designId;

    // 评价
    private String reviewId;
    /**
     * Kept as a string and parsed to an int only when a review is sent. When it is empty, the
     * review is sent as a topic.
     */
    private String topicId;
    /**
     * Set to this in onCreate and used by the handler and submit paths for toasts and system
     * services.
     */
    private Context context;
    private EditText editText;
    private Button submitButton;

    private CustomViewPager viewPager;
    private ExpressionAdapter expressionAdapter;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private FragmentExpression expressionOne;
    private FragmentExpression expressionTwo;
    private FragmentExpression expressionThree;
    private ImageView expressionIcon;
    private RelativeLayout expressionLayout;
    /**
     * 0 means the text input and soft keyboard are in use, and 1 means the emoji panel is showing.
     */
    private int expressionShown = 0;
    private ImageView dotOne;
    private ImageView dotTwo;
    private ImageView dotThree;

    /**
     * Created while the activity is being constructed, so it delivers task results on the thread
     * that built the activity. The three cases differ only in the result they pass back.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 34:
                    // A null payload means the send failed. The button is re-enabled so the user
                    // can try again.
                    if (msg == null || msg.obj == null) {
                        submitButton.setEnabled(true);
                        Toast.makeText(TopicPublishActivity.this,
                                getString(R.string.comment_send_failed), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent intent = new Intent();
                    // The payload is cast to a String and passed back under "usercard".
                    intent.putExtra("usercard", (String) msg.obj);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
                    break;
                case 10002:
                    if (msg == null || msg.obj == null) {
                        submitButton.setEnabled(true);
                        Toast.makeText(TopicPublishActivity.this,
                                getString(R.string.comment_send_failed), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent intent3 = new Intent();
                    Bundle bundle = new Bundle();
                    // The payload is cast to a CommentItem and passed back as a serializable extra
                    // named "comment".
                    bundle.putSerializable("comment", (CommentItem) msg.obj);
                    intent3.putExtras(bundle);
                    setResult(RESULT_OK, intent3);
                    finish();

                    overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
                    break;
                case 0x0121:
                    if (msg == null || msg.obj == null) {
                        submitButton.setEnabled(true);
                        Toast.makeText(context,
                                context.getString(R.string.topic_send_failed), Toast.LENGTH_LONG).show();
                        break;
                    }
                    // The result intent carries no data. RESULT_OK alone tells the caller that the
                    // topic was posted.
                    Intent newTopic = new Intent();
                    setResult(RESULT_OK, newTopic);
                    finish();
                    overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
                    Toast.makeText(context,
                            context.getString(R.string.topic_send_success), Toast.LENGTH_LONG).show();
                    break;
            }
            return false;
        }

    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = this;
        // The night theme must be set before setContentView so that the inflated layout picks it
        // up.
        if (AppPaths.getInstance(context).getBoolean2("nightstyle", false)) {
            setTheme(R.style.popNightStyle);
        }
        setContentView(R.layout.activity_topic_publish);
        Intent intent = getIntent();
        // The launching intent must carry extras. Without them, the getInt call below would fail
        // on a null bundle.
        Bundle bundle = intent.getExtras();
        flag = bundle.getInt("flag", 0);
        if (flag == 0) {
            bookInfo = (BookInfo) bundle.getSerializable("bookInfo");
            designId = bundle.getString("desggid");
        } else if (flag == 2) {
            commentId = bundle.getString("commentId");
            commentName = bundle.getString("commentName");
        } else if (flag == 3) {
            commentName = bundle.getString("commentName");
            bundle.getString("reply");
            designId = bundle.getString("desggid");
            topicId = bundle.getString("topicId");
            reviewId = bundle.getString("reviewId");
        }
        this.context = this;
        // The window fills the screen width but wraps its height, so the activity sits over the
        // screen like a panel.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Tapping the area above the input goes through onClick to onBackPressed and closes the
        // screen.
        aboveView = findViewById(R.id.reward_above);
        aboveView.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.bt_topic_submit);
        submitButton.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.ed_discuss_topic);
        // Flag 0 gets the topic hint. Flags 1 and 3 show the name of the comment being answered.
        // Flag 2 keeps the layout's own hint.
        if (flag == 0) {
            editText.setHint(getResources().getString(R.string.topic_hint));
        } else if (flag == 1) {
            editText.setHint(commentName);
        } else if (flag == 3) {
            editText.setHint(commentName);
        }
        expressionIcon = (ImageView) findViewById(R.id.iv_expression);
        expressionLayout = (RelativeLayout) findViewById(R.id.expression_layout);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        dotOne = (ImageView) findViewById(R.id.dot_one);
        dotTwo = (ImageView) findViewById(R.id.dot_two);
        dotThree = (ImageView) findViewById(R.id.dot_three);
        expressionIcon.setOnClickListener(this);
        // Touching the input while the emoji panel is up swaps back to the keyboard on the first
        // press. Returning false lets the EditText still handle the touch and place the cursor.
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (expressionShown == 1) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        hideExpression();
                    }
                }
                return false;
            }
        });
        expressionOne = new FragmentExpression();
        // Each page fragment gets a "position" argument from 0 to 2.
        Bundle bundleOne = new Bundle();
        bundleOne.putInt("position", 0);
        expressionOne.setArguments(bundle);

        expressionTwo = new FragmentExpression();
        Bundle bundleTwo = new Bundle();
        bundleTwo.putInt("position", 1);
        expressionTwo.setArguments(bundleTwo);

        expressionThree = new FragmentExpression();
        Bundle bundleThree = new Bundle();
        bundleThree.putInt("position", 2);
        expressionThree.setArguments(bundleThree);

        fragments.add(expressionOne);
        fragments.add(expressionTwo);
        fragments.add(expressionThree);

        expressionAdapter = new ExpressionAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(expressionAdapter);
        // A limit of two, one less than the three pages, keeps every emoji page alive while
        // swiping.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * The toggle call flips the keyboard's state, so this works as a "show" only when the keyboard
     * is hidden, which is how showExpression leaves it.
     */
    private void showSoftInput() {
        InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.showSoftInputFromInputMethod(editText.getWindowToken(), 0);
        imm2.toggleSoftInputFromWindow(editText.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * The input is focused before the keyboard is hidden, so the emoji panel opens against the
     * focused text field.
     */
    private void showExpression() {
        editText.requestFocus();
        hideSoftInput();
        expressionShown = 1;
        expressionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This reverses showExpression. Adjust-resize mode makes the window shrink above the keyboard
     * instead of being covered by it.
     */
    private void hideExpression() {
        expressionShown = 0;
        expressionLayout.setVisibility(View.GONE);
        editText.requestFocus();
        showSoftInput();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Marks the current page's dot dark and the other two white. Positions outside 0 to 2 leave
     * the dots unchanged.
     */
    private void updateDots(int position) {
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

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // The dots follow onPageScrolled, which reports the leftmost visible page. For
            // example, dragging from page 0 toward page 1 keeps the first dot dark until page 1
            // fills the view.
            updateDots(position);
        }

        @Override
        public void onPageSelected(int position) {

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reward_above: {
                onBackPressed();
                break;
            }
            case R.id.iv_expression:
                // A tap on the emoji icon shows the panel when text input is active and hides it
                // when the panel is showing.
                if (expressionShown == 0) {// 点击表情时要弹出表情框
                    showExpression();
                } else if (expressionShown == 1) {
                    hideExpression();
                }
                break;
            case R.id.bt_topic_submit: {
                // Flag 1, and any other value, makes the submit button do nothing.
                if (flag == 3) {
                    submitReview(editText.getText().toString());
                } else if (flag == 2) {
                    submitComment(editText.getText().toString());
                } else if (flag == 0) {
                    submitTopic(editText.getText().toString());
                }
                break;
            }
        }
    }

    /**
     * Unlike the other two submit paths, this one checks the length before the login. For example,
     * "abcd" is rejected with a tip and "abcde" passes.
     */
    private void submitReview(String content) {
        if (content.equals("") || content.length() < 5) {
            Toast.makeText(this, context.getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        String uuid = PrefUtil.getString(this, "ggid");
        // With no stored ggid, the login screen is opened with frompage "discuss" and nothing is
        // sent.
        if (uuid == null || uuid.equals("")) {
            Intent intent4 = new Intent(context, UserLoginActivity.class);
            intent4.putExtra("frompage", "discuss");
            context.startActivity(intent4);
            return;
        }

        if (content != null && !content.equals("")) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Disabled until the handler reports a result, which stops a second tap from sending
            // twice.
            submitButton.setEnabled(false);
            // With no topicId, the text goes through submitTopic, which repeats the login and
            // length checks before sending.
            if (StringUtils.isEmpty(topicId)) {
                submitTopic(content);
                return;
            }
            // parseInt throws NumberFormatException if the stored topicId is not numeric.
            int topicId = Integer.parseInt(this.topicId);
            new ReviewTask(this, handler, topicId, null, null, reviewId, content).execute();
        }
    }

    /**
     * Checks login first, then the target comment id, then the length. Only when all three pass is
     * the keyboard hidden and the comment sent.
     */
    private void submitComment(String comment) {
        String uuid = PrefUtil.getString(TopicPublishActivity.this, "ggid");
        if (uuid == null || uuid.equals("")) {
            Intent intent = new Intent(TopicPublishActivity.this, UserLoginActivity.class);
            intent.putExtra("frompage", "comment");
            startActivity(intent);
            return;
        }

        // A missing comment id also leads to the login screen with frompage "comment", the same as
        // a missing login.
        if (commentId == null || commentId.equals("")) {
            Intent intent = new Intent(TopicPublishActivity.this, UserLoginActivity.class);
            intent.putExtra("frompage", "comment");
            startActivity(intent);
            return;
        }

        if (comment.equals("") || comment.length() < 5) {
            Toast.makeText(this, context.getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        submitButton.setEnabled(false);
        // The comment id, the text and the user's ggid go to the task, and its result comes back
        // through the handler.
        new SendCommentTask(commentId, comment, uuid, handler).execute();
    }

    /**
     * Login is checked before length. A user who is not logged in is sent to the login screen with
     * frompage "usercard".
     */
    private void submitTopic(String content) {
        String uuid = PrefUtil.getString(this, "ggid");
        if (uuid == null || "".equals(uuid)) {
            Intent intent1 = new Intent(this, UserLoginActivity.class);
            intent1.putExtra("frompage", "usercard");
            startActivity(intent1);
            return;
        }
        if (content.equals("") || content.length() < 5) {
            Toast.makeText(this, context.getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        submitButton.setEnabled(false);
        // The text and designId are passed as the task's two parameters, and the ggid as its
        // constructor argument.
        new FeedbackTask(uuid, handler).execute(new String[]{content, designId});
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the keyboard is hidden through the currently
        // focused view, and then the activity is finished with a slide-down transition.
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
    }

}
