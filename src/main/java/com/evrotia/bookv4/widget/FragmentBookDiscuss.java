/*
 * Shows a book's discussion screen: a hot-topic header, a paged topic list, and a bottom bar for
 * posting text or a recorded voice clip, with a three-page emoji pager. onActivityCreated starts
 * HotTopicTask and TopicListTask, and together with VoiceTask they post their results to the
 * shared handler, which fills hotTopic and topicList and refreshes the header, list and send bar.
 * The scroll callbacks use pageNow, isRefreshing and stateChanged to request the next page once
 * the user scrolls to the end of the list. expressionOrText records whether the emoji panel or the
 * soft keyboard is the active input. The handler callbacks touch views, so onCreateView must run
 * before any task is started.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.CommentActivity;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.evrotia.bookv4.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapDisplayConfig;
import unnamed.BookInfo;
import unnamed.DiscussAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.Logger;
import unnamed.PrefUtil;
import unnamed.RecordEventListener;
import unnamed.StringUtils;
import unnamed.TopicInfo;
import unnamed.TopicListTask;
import unnamed.HotTopicTask;
import unnamed.VoiceTask;
import unnamed.UserRequestTask;
import unnamed.Analytics;

/**
 * Acts as the adapter's zan and comment listener, the click listener for every tappable view, the
 * list's scroll and item listener, and the record button's event listener.
 */
public class FragmentBookDiscuss extends Fragment implements DiscussAdapter.OnZanListener, DiscussAdapter.OnCommentListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, RecordEventListener {
    private View 					mainView, headView, listFootV, emptyView;
    private List<TopicInfo> topicList;
    private TopicInfo				hotTopic;
    private DiscussAdapter 			discussAdapter;
    private TextView 				zanCountTv, commentCountTv, hotTopicBUNameTv, hotTopicContentTv, hotTopicDateTv, listFootMoreTv, userLeverIv;
    private ImageView 				hotTopicUserIv, commentIv;
    private RelativeLayout			zanIv;
    private ListView 				topicListLv;
    private EditText			 	commentEd;
    private Button					sendBt;
    private BookInfo				bookInfo;
    private RelativeLayout			sendLo;
    /**
     * pageSize is the number of topics requested per page, and pageNow is the last page requested,
     * starting at 1.
     */
    private int 					pageSize = 4, pageNow = 1;
    /**
     * isRefreshing is true while a list request is in flight. stateChanged is set by any
     * scroll-state change and cleared after each load-more, so at most one page is requested per
     * scroll gesture.
     */
    private boolean 				isRefreshing = false, stateChanged = false;
    private Context 				context;
    private BitmapDisplayConfig 	bitmapDisplayConfig;
    private AVLoadingIndicatorView 	moreLoadingPb;
    private static final String		TAG = "FragmentBookDiscuss";
    private ImageView				expressionIv,recordIv;
    private RelativeLayout expression_layout;
    private ImageView dot_three;
    private ImageView dot_two;
    private ImageView dot_one;
    private CustomViewPager viewpager;
    private RecordButton recordBt;

    private List<Fragment> fragmentList=new ArrayList<Fragment>();
    private FragmentExpression expressionFOne;
    private FragmentExpression expressionFTwo;
    private FragmentExpression expressionFThree;
    private ExpressionAdapter expressionAdapter;

    /**
     * 0 means the keyboard or text input is active and 1 means the emoji panel is shown; onClick
     * and the edit box's touch listener switch between the two based on this value.
     */
    private int expressionOrText=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, so the toasts shown from async callbacks don't depend on
        // the hosting activity.
        context = ReaderApplication.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("bookDiscuss");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The book comes from the host activity's intent extra "bookInfo"; if it is missing,
        // getHotTopic and getDiscussList return without making a request.
        bookInfo = (BookInfo) getActivity().getIntent().getSerializableExtra("bookInfo");
        mainView = inflater.inflate(R.layout.fragment_book_discuss, container, false);
        // The header is inflated with no parent and is added to the list only once a hot topic
        // arrives, in refresHotDiscussUI.
        headView = inflater.inflate(R.layout.item_discuss_head,null);

        TitleBar titleBar = TitleBar.from(mainView);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.tv_book_discuss_new);

        topicListLv = (ListView)mainView.findViewById(R.id.lv_discuss);
        emptyView = (View)mainView.findViewById(R.id.lo_topic_empty);
        hotTopicUserIv = (ImageView)headView.findViewById(R.id.iv_hot_topic_user);
        hotTopicBUNameTv = (TextView)headView.findViewById(R.id.tv_hot_topic_uname);
        hotTopicContentTv = (TextView)headView.findViewById(R.id.tv_current_comment);
        hotTopicDateTv = (TextView)headView.findViewById(R.id.tv_topic_date);
        zanCountTv = (TextView)headView.findViewById(R.id.tv_hot_topic_zan);
        commentCountTv = (TextView)headView.findViewById(R.id.tv_hot_topic_comment);
        zanIv = (RelativeLayout)headView.findViewById(R.id.lo_zan);
        commentIv = (ImageView)headView.findViewById(R.id.iv_hot_topic_comment);
        userLeverIv = (TextView)headView.findViewById(R.id.iv_discuss_user_level);

        expressionIv = (ImageView)mainView.findViewById(R.id.iv_expression);
        recordIv = (ImageView)mainView.findViewById(R.id.iv_record_input);
        commentEd = (EditText)mainView.findViewById(R.id.ed_topic);
        // Recording events reach onStartRecord and onFinishedRecord through the
        // RecordEventListener that this fragment implements.
        recordBt = (RecordButton) mainView.findViewById(R.id.bt_record);
        recordBt.setOnEventListener(this);
        sendLo = (RelativeLayout)mainView.findViewById(R.id.lo_publish_bottom);
        sendBt = (Button)mainView.findViewById(R.id.bt_send);

        expression_layout = (RelativeLayout) mainView.findViewById(R.id.expression_layout);

        viewpager = (CustomViewPager) mainView.findViewById(R.id.viewpager);

        dot_one = (ImageView) mainView.findViewById(R.id.dot_one);
        dot_two = (ImageView) mainView.findViewById(R.id.dot_two);
        dot_three = (ImageView) mainView.findViewById(R.id.dot_three);

        // The footer shows load-more progress or the "load full" text; it is attached in
        // refreshDiscussListUI just before the adapter is set.
        listFootV = inflater.inflate(R.layout.item_pull_footer, null);
        listFootMoreTv = (TextView)listFootV.findViewById(R.id.listview_foot_more);
        moreLoadingPb = (AVLoadingIndicatorView)listFootV.findViewById(R.id.listview_foot_progress);

        sendBt.setOnClickListener(this);
        zanIv.setOnClickListener(this);
        commentIv.setOnClickListener(this);
        zanCountTv.setOnClickListener(this);
        topicListLv.setOnScrollListener(this);
        topicListLv.setOnItemClickListener(this);
        hotTopicUserIv.setOnClickListener(this);
        recordBt.setOnClickListener(this);
        expressionIv.setOnClickListener(this);
        recordIv.setOnClickListener(this);

        commentEd.addTextChangedListener(new EmptyTextWatcher());
        // While the emoji panel is open, a touch-down on the edit box switches back to the
        // keyboard. Returning false lets the EditText still handle the touch, so it keeps its
        // focus and cursor behaviour.
        commentEd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(expressionOrText==1 && event.getAction()== MotionEvent.ACTION_DOWN)
                {
                    Logger.debug(TAG,"=====onTouch=========");
                    hideExpression();
                }
                return false;
            }
        });

        // Each emoji page gets its index 0 to 2 under the "position" argument; the dots in
        // updateViewPagerBottomUI use the same indices.
        expressionFOne = new FragmentExpression();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("position", 0);
        expressionFOne.setArguments(bundle1);

        expressionFTwo = new FragmentExpression();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("position", 1);
        expressionFTwo.setArguments(bundle2);

        expressionFThree = new FragmentExpression();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("position", 2);
        expressionFThree.setArguments(bundle3);

        fragmentList.add(expressionFOne);
        fragmentList.add(expressionFTwo);
        fragmentList.add(expressionFThree);
        expressionAdapter = new ExpressionAdapter(getChildFragmentManager(), fragmentList);
        viewpager.setAdapter(expressionAdapter);
        // A limit of 2 keeps all three emoji pages alive, whichever page is current.
        viewpager.setOffscreenPageLimit(2);

        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

        return mainView;
    }

    public CustomViewPager getCustomViewPager(){
        return this.viewpager;
    }

    //更新ViewPager下方的小点
    private void updateViewPagerBottomUI(int position) {
        switch (position) {
            case 0:
                dot_one.setBackgroundResource(R.drawable.dark_dot);
                dot_two.setBackgroundResource(R.drawable.white_dot);
                dot_three.setBackgroundResource(R.drawable.white_dot);
                break;
            case 1:
                dot_one.setBackgroundResource(R.drawable.white_dot);
                dot_two.setBackgroundResource(R.drawable.dark_dot);
                dot_three.setBackgroundResource(R.drawable.white_dot);
                break;
            case 2:
                dot_one.setBackgroundResource(R.drawable.white_dot);
                dot_two.setBackgroundResource(R.drawable.white_dot);
                dot_three.setBackgroundResource(R.drawable.dark_dot);
                break;
            default:
                break;
        }
    }

    /**
     * 定义表情页卡切换监听
     *
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageSelected(int position) {}

        /**
         * The dots are driven from onPageScrolled, whose position is the page at the left edge
         * during a drag, so they can change before a swipe settles.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            updateViewPagerBottomUI(position);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is created here rather than in onCreateView. The handler's list branch and
        // refreshData both depend on it already existing.
        topicList = new ArrayList<TopicInfo>();
        getHotTopic();
        getDiscussList(pageNow, pageSize);
    }

    /**
     * Switches to another book: clears the loaded topics, resets paging to page 1, and reloads
     * both the hot topic and the first page.
     */
    public void refreshData(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
        topicList.clear();
        pageNow = 1;
        getHotTopic();
        getDiscussList(pageNow, pageSize);
    }

    /**
     * 获取热评
     */
    private void getHotTopic() {
        if(getActivity()==null || bookInfo==null)
            return;

        // The result comes back to the handler as message 10001, with a TopicInfo in obj.
        new HotTopicTask(getActivity(), handler, String.valueOf(bookInfo.BookId)).execute(new String[0]);
    }
    /**
     * 获取电子书话题列表
     * @param pageNow
     * @param pageSize
     */
    private void getDiscussList(int pageNow, int pageSize) {
        if(getActivity()==null || bookInfo==null)
            return;

        // Set before the request so onScroll cannot start a second page load; the handler clears
        // it when the 10002 message arrives.
        isRefreshing = true;
        new TopicListTask(getActivity(), handler, String.valueOf(bookInfo.BookId), pageNow, pageSize).execute(new String[0]);
    }

    /**
     * Shared by the hot-topic, topic-list and send tasks. It is built on the thread that creates
     * the fragment, so the view updates below run there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
            case 10001: //成功获取热评
                if(msg != null && msg.obj != null){
                    hotTopic = (TopicInfo)msg.obj;
                    refresHotDiscussUI();
                }
                break;
            case 10002:  //成功获取话题列表
                if(msg != null && msg.obj != null){
                    // A short page ends paging. With pageSize 4, a reply of 3 topics hides the
                    // spinner and sets the footer to the load-full text.
                    List<TopicInfo> addlist = (List<TopicInfo>)msg.obj;
                    if(addlist != null && !addlist.isEmpty())
                        topicList.addAll(addlist);

                    if(addlist.size() < pageSize){
                        moreLoadingPb.setVisibility(View.GONE);
                        listFootMoreTv.setText(R.string.load_full);
                    }
                }else{  //stop loading
                    // A null result undoes the increment from onScroll. For example, a failed
                    // request for page 3 puts pageNow back at 2, so the next load-more asks for
                    // page 3 again.
                    moreLoadingPb.setVisibility(View.GONE);
                    listFootMoreTv.setText(R.string.load_full);
                    pageNow--;
                }
                // The send bar is shown again, and isRefreshing is cleared last so scrolling can
                // trigger the next page only after the list has been updated.
                refreshDiscussListUI();
                setVisable(0);
                isRefreshing = false;
                break;
            case 10004://话题发送结果
                // Re-enables the button that sendTopic disabled for a text post, whether or not
                // the send succeeded.
                sendBt.setEnabled(true);
                if(msg != null && msg.obj != null){
                    // On success the edit box is cleared and the new topic goes to the top of the
                    // list through refreshSendTopic, which needs discussAdapter to exist already.
                    commentEd.setText("");
                    refreshSendTopic((TopicInfo)msg.obj);
                    hideSoftInput();

                    expression_layout.setVisibility(View.GONE);

                }else{  //话题发送失败
                    sendLo.setEnabled(true);
                    Toast.makeText(context, context.getString(R.string.topic_send_failed), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
            }
            return false;
        }
    });



    /**
     * 更新热评UI
     */
    private void refresHotDiscussUI() {
        if(hotTopic == null || getActivity() == null)
            return;

        hotTopicUserIv = (ImageView)headView.findViewById(R.id.iv_hot_topic_user);
        hotTopicBUNameTv.setText(hotTopic.userName);
        hotTopicContentTv.setText(hotTopic.topicContent);
        hotTopicDateTv.setText(hotTopic.topicTime);
        zanCountTv.setText(String.valueOf(hotTopic.zanCount));
        commentCountTv.setText(String.valueOf(hotTopic.commentCount));

        // A level of 0 hides the level label; otherwise the label shows the VIP string followed by
        // the number, so level 3 shows that string with "3" appended.
        if(hotTopic.userLevel==0){
            userLeverIv.setVisibility(View.GONE);
        }
        else{
            userLeverIv.setVisibility(View.VISIBLE);
            userLeverIv.setText(getResources().getString(R.string.VIP)+hotTopic.userLevel);
        }

        // The header is added only the first time a hot topic arrives; later reloads only notify
        // the adapter so the header redraws with the new values.
        if(topicListLv.getHeaderViewsCount() == 0)
            topicListLv.addHeaderView(headView);
        else if(discussAdapter != null)
            discussAdapter.notifyDataSetChanged();

        // The avatar is drawn as a circle, with the default user image shown while it loads and if
        // loading fails.
        Glide.with(getActivity())
                .load(hotTopic.userImage)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.comment_user_default)
                        .error(R.drawable.comment_user_default)
                        .transform(new GlideCircleTransform()))
                .into(hotTopicUserIv);
    }

    /**
     * 更新话题列表UI
     */
    private void refreshDiscussListUI() {
        if(topicList.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
        // The adapter is created once and holds the same topicList instance, so later additions
        // only need notifyDataSetChanged. The footer is added before setAdapter.
        if(discussAdapter == null){
            if(getActivity() == null)
                return;

            discussAdapter = new DiscussAdapter(getActivity(), topicList, this, this);
            topicListLv.addFooterView(listFootV);
            topicListLv.setAdapter(discussAdapter);
        }
        else
            discussAdapter.notifyDataSetChanged();
    }

    /**
     * 更新话题发送成功UI
     * @param topicInfo
     */
    private void refreshSendTopic(TopicInfo topicInfo) {
        // Prepends the new topic and scrolls to the top so the user sees their post. This is used
        // by both the send handler and onActivityResult.
        if(topicInfo != null){
            if(emptyView.getVisibility()==View.VISIBLE){
                emptyView.setVisibility(View.GONE);
            }
            topicList.add(0, topicInfo);
            discussAdapter.notifyDataSetChanged();
            topicListLv.setSelection(0);
            sendLo.setEnabled(true);
            Toast.makeText(context, context.getString(R.string.topic_send_success), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        Analytics.onPageEnd("bookDiscuss");
        // Releases the adapter's bitmaps each time the page leaves the foreground.
        if(discussAdapter != null){//回收bitmap

            System.out.println("话题圈的bitmap回收了...");
            discussAdapter.recycleBitmaps();

        }
    }

    /**
     * 点赞
     */
    private void zanTopic(final TopicInfo topic, final boolean isHot) {
        // A missing or empty "ggid" preference means the user is not logged in. The login screen
        // opens with frompage "discuss", and no request is made.
        final String userId = PrefUtil.getString(getActivity(), "ggid");
        if(userId == null || userId.equals("")  ){
            Intent intent = new Intent(getActivity(), UserLoginActivity.class);
            intent.putExtra("frompage", "discuss");
            getActivity().startActivity(intent);
            return;
        }

        // isZan is set before the request, so a second tap shows the zan_limited toast without
        // another request. It is reset only when the reply is 1005, so the user can try again.
        if(!topic.isZan){
            topic.isZan = true;
            new UserRequestTask(getActivity(), new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch(msg.what){
                    case 1003://点赞成功
                        Log.i("zan", "点赞成功了");
                        // On success the count goes up by one locally. The hot topic updates its
                        // header text directly, and a list topic is redrawn through the adapter.
                        topic.zanCount++;
                        if(isHot)
                            zanCountTv.setText(String.valueOf(topic.zanCount));
                        else
                            discussAdapter.notifyDataSetChanged();
                        break;
                    case 1004://已经点赞了
                        Toast.makeText(context, context.getString(R.string.zan_limited), Toast.LENGTH_LONG).show();
                        break;
                    case 1005://点赞失败
                        topic.isZan = false;
                        Toast.makeText(context, context.getString(R.string.zan_failed), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                    }
                    return false;
                }
            }), topic.topicId, userId).execute(new Void[0]);
        }else{
            Toast.makeText(context, context.getString(R.string.zan_limited), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the keyboard for the edit box's window, then also toggles it with the same window
     * token.
     */
    private void showSoftInput(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(commentEd.getWindowToken(), 0);

        imm.toggleSoftInputFromWindow(commentEd.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEd.getWindowToken(),0);
    }

    /**
     * Opens the emoji panel in place of the keyboard; the state becomes 1 so the next emoji tap or
     * a touch on the edit box goes through hideExpression.
     */
    private void showExpression(){
        commentEd.requestFocus();
        hideSoftInput();
        expressionOrText=1;
        expression_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showExpression: the state goes back to 0, the panel hides, the keyboard opens, and
     * the window is set to resize for it.
     */
    private void hideExpression(){

        expressionOrText=0;
        expression_layout.setVisibility(View.GONE);
        commentEd.requestFocus();
        showSoftInput();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }




    @Override
    public void onClick(View v) {
        switch(v.getId()){
        // bt_back is the title bar's left button, bound to this listener in onCreateView.
        case R.id.bt_back:
            getActivity().onBackPressed();
            break;
        case R.id.bt_send:
            sendTopic(commentEd.getText().toString(), null);
            break;
        // While the edit box is visible this tap switches to voice input, which requires login.
        // Otherwise it switches back to text, with no login check.
        case R.id.iv_record_input://切换输入方式

            String userId = PrefUtil.getString(getActivity(), "ggid");
            if(commentEd.getVisibility() == View.VISIBLE && StringUtils.isEmpty(userId)){
                Intent loginIntent = new Intent(getActivity(), UserLoginActivity.class);
                loginIntent.putExtra("frompage", "discuss");
                getActivity().startActivity(loginIntent);
                return;
            }

            if(commentEd.getVisibility() == View.VISIBLE){
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // All three lines read the visibility before it changes. With text visible, the icon
            // becomes the keyboard image, the record button appears and the edit box hides; the
            // next tap reverses all three.
            recordIv.setImageResource(commentEd.getVisibility() == View.VISIBLE ? R.drawable.input : R.drawable.record);//恢复录音/键盘输入图标
            recordBt.setVisibility(commentEd.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            commentEd.setVisibility(commentEd.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);//切换编辑框显示

            break;
        case R.id.lo_zan:
            // The header's zan layout and its count text both act on the hot topic, with isHot
            // true so only the header count is updated.
            zanTopic(hotTopic, true);
            break;
        case R.id.tv_hot_topic_zan:
            zanTopic(hotTopic, true);
            break;
        case R.id.iv_expression://切换表情

            if(expressionOrText==0)
            {
                showExpression();
            }
            else if(expressionOrText==1)
            {
                hideExpression();
            }

            break;
        case R.id.iv_hot_topic_comment:
            commentOnclick(hotTopic);
            break;
        case R.id.iv_hot_topic_user://热评个人详情页
            Intent intent = new Intent(getActivity(), UserCardActivity.class);
            intent.putExtra("Topic", hotTopic);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            break;
        default:
            break;
        }
    }
    @Override
    public void zanOnclick(TopicInfo topicInfo) {
        zanTopic(topicInfo, false);
    }

    @Override
    public void commentOnclick(TopicInfo topicInfo) {
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("topic", topicInfo);
        getActivity().startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift positions. With one header, position 0 gives index -1 and opens the
        // hot topic, and position 1 opens topicList item 0. An index at or past the list size is
        // the footer and is ignored.
        int index = position - topicListLv.getHeaderViewsCount();
        if(index < topicList.size()){
            Intent intent = new Intent(getActivity(), CommentActivity.class);
            if(index < 0)
                intent.putExtra("topic", hotTopic);
            else
                intent.putExtra("topic", topicList.get(index));
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    /**
     * Registered on the edit box but does nothing in any of its callbacks.
     */
    class EmptyTextWatcher implements TextWatcher{
        private EmptyTextWatcher() {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }

    public EditText getEditText(){
        return commentEd;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state change allows one more load-more in onScroll. Dragging or flinging hides the
        // send bar, and becoming idle shows it again unless a page is still loading.
        stateChanged = true;
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            if(!isRefreshing)
                setVisable(0);
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            setVisable(1);
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            setVisable(1);
            break;
        default:
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Fires when the last row, usually the footer, is visible. For example, with first 2,
        // visible 5 and total 7, the bottom has been reached. It also requires a non-empty list,
        // no request in flight, and a scroll-state change since the last load.
        if(firstVisibleItem + visibleItemCount == totalItemCount && !isRefreshing && stateChanged && topicList.size() > 0){//load more
            isRefreshing = true;
            listFootMoreTv.setText(R.string.consumer_loading);
            moreLoadingPb.setVisibility(View.VISIBLE);
            getDiscussList(++pageNow, pageSize);
            stateChanged = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result matching both the request code and the result code checked here is treated
        // as a new topic posted from the opened screen. It is then prepended like a direct send.
        if(10200 == requestCode && resultCode == 20210){
            refreshSendTopic((TopicInfo)data.getSerializableExtra("topic"));
        }
    }

    /**
     * 点评
     * @param voicePath
     * @param mp3Voice
     */
    private void sendTopic(String voicePath, String mp3Voice) {
        // An empty mp3Voice selects the text path, where voicePath holds the typed text. A voice
        // file skips the length and login checks and does not disable the send button.
        if(StringUtils.isEmpty(mp3Voice)){
            // Text shorter than five characters is rejected with a tip, so "abcd" is refused and
            // "abcde" is sent.
            if(voicePath.equals("") || voicePath.length() < 5){//输入不能小于五个字
                Toast.makeText(context, context.getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT).show();
                return;
            }
            String userId = PrefUtil.getString(getActivity(), "ggid");
            if(userId == null || userId.equals("")){
                Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                intent.putExtra("frompage", "discuss");
                getActivity().startActivity(intent);
                return;
            }
            if(voicePath == null || voicePath.equals(""))
                return;

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Disabled until the handler's 10004 reply, which prevents duplicate posts from
            // repeated taps.
            sendBt.setEnabled(false);
            new VoiceTask(handler, String.valueOf(bookInfo.BookId), userId, voicePath).execute(new Void[0]);
        }else{
            new VoiceTask(handler, String.valueOf(bookInfo.BookId), PrefUtil.getString(getActivity(), "ggid"), new File(mp3Voice)).execute(new Void[0]);
        }
    }

    /**
     * 设置发送控件可见性
     * @param flag 1不可见，0可见
     */
    private void setVisable(int flag){
        // A flag of 1 slides the send bar down and out, and any other value slides it up and in.
        // Each branch runs only when the visibility actually changes, so repeated calls during a
        // scroll don't restart the 400 ms animation.
        if(flag == 1){
            if(sendLo.getVisibility() == View.VISIBLE && getActivity() != null){
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out);
                animation.setDuration(400);
                sendLo.setAnimation(animation);
                sendLo.setVisibility(View.GONE);
            }
        }else{
            if(sendLo.getVisibility() == View.GONE && getActivity() != null){
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
                animation.setDuration(400);
                sendLo.setAnimation(animation);
                sendLo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStartRecord() {

    }

    @Override
    public void onFinishedRecord(String recordVoiceFile, int recordTime) {//录音完成
        Toast.makeText(context, "录音成功", Toast.LENGTH_SHORT).show();
        sendTopic(null, recordVoiceFile);
    }

    @Override
    public void OnPlaying(TopicInfo topic) {
        // Marks the topic with the matching id as playing and resets the flag on every other topic
        // of type 2. Topics of other types keep their flag.
        for(int i = 0; i < topicList.size(); i++){
            if(topicList.get(i).topicId == topic.topicId){
                topicList.get(i).playing = true;
            }
            else
            {
                if(topicList.get(i).topicType == 2)
                    topicList.get(i).playing = false;
            }

        } //播放时，更新ui，其余语音话题的播放状态复位
        if(discussAdapter != null)
            discussAdapter.notifyDataSetChanged();
    }

    public int getExpressionOrText() {
        return expressionOrText;
    }

    public View getExpressionLayout() {
        return expression_layout;
    }

    /**
     * Changes only the state value. The caller must keep expression_layout's visibility matching
     * it, or the next emoji tap will open or close the panel the wrong way round.
     */
    public void setExpressionOrText(int expressionOrText) {
        this.expressionOrText = expressionOrText;
    }

    public void setLayoutVisi(){
        // Hides the emoji panel without resetting expressionOrText, in the same way as the
        // send-success branch of the handler.
        expression_layout.setVisibility(View.GONE);
    }

}
