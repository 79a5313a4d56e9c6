/*
 * Shows one topic: its title, an HTML description in a WebView, linked books with shelf and read
 * buttons, a row of user avatars, and a paged list of reviews built by hand into a LinearLayout.
 * Background tasks post their results to the handler field, where a TopicItem is rendered by
 * showTopic and a page of TopicPost is merged into reviews and drawn by showReviews.
 * Pull-to-refresh restarts at page 1, and scroll callbacks fetch further pages, with the loading
 * flag blocking overlapping requests. Commenting, replying and praising need a stored ggid and
 * otherwise open the login screen. Posts returned from CommentReplyActivity are appended locally.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.AVLoadingIndicatorView;
import com.evrotia.bookv4.view.ControlableScrollView;
import com.evrotia.bookv4.view.FlowLayout;
import com.evrotia.bookv4.view.GlideCircleTransform;
import com.evrotia.bookv4.view.PullRefreshLayout;
import com.evrotia.bookv4.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.BookInfo;
import unnamed.BookListItem;
import unnamed.CollectBookTask;
import unnamed.AppConstants;
import unnamed.AppPaths;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.Analytics;
import unnamed.PrefUtil;
import unnamed.PriceFormatUtil;
import unnamed.SmileyManager;
import unnamed.TopicDetailTask;
import unnamed.TopicItem;
import unnamed.TopicPost;
import unnamed.TopicPostsTask;
import unnamed.TopicRingUser;
import unnamed.TypedIdRequestTask;

/**
 * Serves as click listener for the title bar and the comment input bar, as scroll listener that
 * drives paging, and as refresh-animation listener that redraws the list once the pull animation
 * ends.
 */
public class TopicRingActivity extends BaseActivity implements View.OnClickListener, ControlableScrollView.OnScrollListener, PullRefreshLayout.OnAnimationListener {
    private ControlableScrollView scrollView;
    private LinearLayout listContainer;
    /**
     * Every review loaded so far, in display order; showReviews rebuilds the whole list container
     * from it, so it must hold all loaded pages, not just the latest one.
     */
    private ArrayList<TopicPost> reviews = new ArrayList<TopicPost>();
    private TopicItem topicInfo;
    /**
     * Sent with every posts request; a returned page shorter than this marks the end of the list,
     * and showTopic divides by it to get pageCount.
     */
    private int pageSize = 20;
    /**
     * 1-based number of the last requested page; onScroll advances it before a request, and the
     * handler steps it back when a request returns no list.
     */
    private int currentPage = 1;
    private int reviewCount = 0;
    /**
     * Page total derived in showTopic by ceiling division; onActivityResult appends a new post
     * locally only once currentPage has reached it.
     */
    private int pageCount = 0;
    /**
     * True while a posts request is pending, so onScroll starts no second one; it is left true
     * after a request returns no list, which stops further scroll paging.
     */
    private boolean loading = false;
    /**
     * Set when the pending page should replace the list instead of extending it; the handler then
     * clears reviews first and leaves the redraw to onAnimationFinished.
     */
    private boolean refreshing = false;
    /**
     * When set, a pull-to-refresh steps back to the previous page and the handler prepends it
     * instead of restarting at page 1.
     */
    private boolean loadingOlder;
    private CollectBookTask bookshelfTask;
    private SmileyManager smileyManager;
    private int topicId;
    private TextView zanCountView;
    /**
     * Users shown in the avatar row; seeded from the topic's userlist on first display and changed
     * afterwards by topic praise results.
     */
    private LinkedList<TopicRingUser> userList = new LinkedList<>();
    private TextView titleView;
    private WebView contentWebView;
    private FlowLayout avatarLayout;
    private LinearLayout bookLayout;
    private int textSizeLevel;
    /**
     * The signed-in user in avatar form, built from the application's userInfo; left null when no
     * userInfo is present.
     */
    private TopicRingUser currentUser;
    private ReaderApplication app;
    private int avatarSizePx;
    private PullRefreshLayout refreshLayout;
    private View emptyView;
    private View footerView;
    private TextView footerMoreText;
    private AVLoadingIndicatorView footerProgress;
    /**
     * Becomes true once topic detail has been shown; until then a pull-to-refresh reloads the
     * detail as well as the first page.
     */
    private boolean topicLoaded;
    /**
     * Receives results from TopicDetailTask and TopicPostsTask on the main thread, chosen by
     * msg.what.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                // topic detail loaded
                case 369:
                    // topicLoaded is set only after showTopic runs, so a result without a
                    // TopicItem leaves it false and the next refresh fetches the detail again.
                    if (msg != null && msg.obj != null) {
                        TopicItem res = (TopicItem) msg.obj;
                        topicInfo = res;
                        showTopic();
                        topicLoaded = true;
                    }
                    break;
                case 353:
                    if (msg != null && msg.obj != null) {
                        ApiResponse resp = (ApiResponse) msg.obj;
                    }
                    break;
                // a page of reviews loaded
                case 337:
                    // A non-null list is merged into reviews; a missing list means the request
                    // produced nothing, so the page counter is stepped back and loading stays
                    // true, which halts scroll paging.
                    if (msg != null && msg.obj != null) {
                        List<TopicPost> reviewList = (List<TopicPost>) msg.obj;
                        if (reviewList != null && !reviewList.isEmpty()) {
                            // A refresh replaces the list, so old reviews are cleared before the
                            // new page is merged in.
                            if (refreshing) {
                                reviews.clear();
                            }
                            // Older pages are prepended: if reviews holds page 3 and page 2
                            // arrives, the result is page 2 followed by page 3.
                            if (loadingOlder && !refreshing) {
                                List<TopicPost> newList = new ArrayList<TopicPost>();
                                newList.addAll(reviewList);
                                newList.addAll(reviews);
                                reviews.clear();
                                reviews.addAll(newList);
                            } else {
                                reviews.addAll(reviewList);
                            }

                            // During a refresh the rows are not rebuilt here; onAnimationFinished
                            // redraws them and clears loading after the pull animation.
                            if (!refreshing) {
                                showReviews(reviews);
                                loading = false;
                            }

                        }
                        // A page shorter than pageSize is the last: with pageSize 20, a page of 7
                        // hides the footer spinner and shows the load_full text. An empty page
                        // also lands here and leaves loading as it was.
                        if (reviewList.size() < pageSize) {
                            footerProgress.setVisibility(View.GONE);
                            footerMoreText.setText(R.string.load_full);
                        }
                    } else {
                        loading = true;
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(R.string.load_full);
                        currentPage--;
                    }
                    // Runs for every outcome, so the refresh indicator always stops and the empty
                    // view follows whether any review is held.
                    updateEmptyState();
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_ring);
        initViews();
        smileyManager = SmileyManager.getInstance();
        textSizeLevel = AppPaths.getInstance(this).getScreenWidth();
        // Avatar edge length: 30dp converted to pixels for this screen, used for every image in
        // showUserAvatars.
        avatarSizePx = PriceFormatUtil.dpToPx(this, 30);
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
        // The topic to show; 0 when the extra is missing, in which case nothing is loaded at
        // start.
        topicId = getIntent().getIntExtra("topicId", 0);


        TitleBar titleBar = TitleBar.from(this);
        titleBar.setTitleText(R.string.topic_detail);
        titleBar.bindLeftBtn(this);


        // The signed-in user's nickname, avatar and ggid are copied into currentUser so praising
        // can add them to the avatar row.
        app = (ReaderApplication) getApplication();
        if (app.userInfo != null) {
            currentUser = new TopicRingUser();
            currentUser.nick_name = app.userInfo.site_nick_name;
            currentUser.userImage = app.userInfo.face_pic;
            currentUser.ggid = app.userInfo.ggid;
        }

        refreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // In older-pages mode a pull steps back one page, e.g. currentPage 3 requests page
                // 2 as an append; at page 1 the mode ends and page 1 is reloaded as a replacement.
                if (loadingOlder) {
                    if (currentPage >= 2) {
                        refreshing = false;
                        loadReviews(--currentPage, pageSize);
                    } else {
                        // no older pages left: stop loading older and reload the current page
                        loadingOlder = false;
                        refreshing = true;
                        loadReviews(currentPage, pageSize);
                    }
                } else {
                    // load initial comments
                    refreshing = true;

                    // Paging restarts at page 1; before the topic has loaded, loadData fetches
                    // both the detail and page 1.
                    currentPage = 1;
                    if (!topicLoaded) {
                        loadData();
                    } else {
                        loadReviews(currentPage, pageSize);
                    }

                }
            }
        });
        refreshLayout.setOnAnimationListener(this);


        scrollView = (ControlableScrollView) findViewById(R.id.topic_scrollview);

        // Inflated once and re-added at the end of the list on every showReviews rebuild; it
        // carries the paging spinner and the end-of-list text.
        footerView = LayoutInflater.from(this).inflate(R.layout.item_pull_footer, null);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        footerProgress = (AVLoadingIndicatorView) footerView.findViewById(R.id.listview_foot_progress);

        listContainer = (LinearLayout) findViewById(R.id.my_listview);
        bookLayout = (LinearLayout) findViewById(R.id.book_layout);
        avatarLayout = (FlowLayout) findViewById(R.id.icon_layout);
        titleView = (TextView) findViewById(R.id.title);
        contentWebView = (WebView) findViewById(R.id.content);
        emptyView = findViewById(R.id.lo_topic_empty);

        zanCountView = (TextView) findViewById(R.id.list_zan);

        contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Links tapped in the description open WebActivity with the tapped URL; returning true
        // keeps the embedded view on the description.
        contentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(TopicRingActivity.this, WebActivity.class);
                intent.putExtra("pageid", 10);
                intent.putExtra("url", url);
                intent.putExtra("title", "活动");
                startActivity(intent);
                return true;
            }
        });


        // All four parts of the input bar route to onClick, which opens either the login screen or
        // the comment screen.
        View inputLayout = findViewById(R.id.lo_input_edit);
        View expressionBtn = findViewById(R.id.iv_expression);
        View sendBtn = findViewById(R.id.bt_send);
        View commentEdit = findViewById(R.id.ed_topic);

        inputLayout.setOnClickListener(this);
        expressionBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        commentEdit.setOnClickListener(this);

        // Topic praise: with no stored ggid the login screen opens; otherwise a TypedIdRequestTask
        // is sent for this topic id with type 1.
        zanCountView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String ggid = PrefUtil.getString(TopicRingActivity.this, "ggid");
                if (ggid == null || ggid.equals("")) {
                    Intent it = new Intent(TopicRingActivity.this, UserLoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("frompage", "reward");
                    it.putExtras(bundle);
                    startActivity(it);
                } else {
                    new TypedIdRequestTask(TopicRingActivity.this, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            if (message != null && message.obj != null) {
                                int count = 0;
                                ApiResponse resp = (ApiResponse) message.obj;
                                try {
                                    // The response's data field is applied as a change to the
                                    // shown count and stays 0 on a parse failure, e.g. shown 12
                                    // and data 1 gives 13.
                                    count = new JSONObject(resp.Content).getInt("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                int total = count + Integer.parseInt(zanCountView.getText().toString());
                                zanCountView.setText("" + total);


                                // The same value drives the avatar row: 1 adds currentUser, -1
                                // removes it, and any other value leaves the row unchanged.
                                updateUserList(count);

                            }
                            return false;
                        }
                    }), topicId + "", 1).execute();
                }
            }
        });
        scrollView.setOnScrollListener(this);
        // Only a passed topic id starts loading here; without one the screen waits for a
        // pull-to-refresh.
        if (topicId != 0)
            loadData();


    }

    /**
     * Redraws the avatar row after a praise result, calling showUserAvatars with first false so
     * userList is not appended to a second time.
     */
    private void updateUserList(int type) {
        if (type == 1) {
            if (userList != null) {

                userList.add(currentUser);
                showUserAvatars(userList, false);

            }
        } else if (type == -1) {
            if (userList != null) {
                userList.remove(currentUser);
                showUserAvatars(userList, false);
            }
        }
    }

    /**
     * Starts the detail request and the page at currentPage together; their results reach the
     * handler in whichever order the tasks finish.
     */
    private void loadData() {
        new TopicDetailTask(this, handler, topicId).execute();
        new TopicPostsTask(this, handler, topicId, currentPage, pageSize).execute();
    }

    /**
     * Sets loading before the request so onScroll cannot start another while this one is pending.
     */
    private void loadReviews(int pageNo, int pageSize) {
        loading = true;
        new TopicPostsTask(this, handler, topicId, pageNo, pageSize).execute();
    }


    /**
     * Takes the review count and id from the server, then derives pageCount by ceiling division:
     * 45 reviews with pageSize 20 gives 2 full pages plus 1, so 3. It also renders title,
     * description HTML, books and avatars.
     */
    private void showTopic() {
        reviewCount = topicInfo.review_num;
        topicId = topicInfo.id;
        pageCount = reviewCount / pageSize;
        if (reviewCount % pageSize != 0)
            pageCount++;
        zanCountView.setText("" + topicInfo.praise_num);

        titleView.setText(topicInfo.topic_name);
        contentWebView.loadData(topicInfo.topic_description1, "text/html; charset=UTF-8", null);
        showBooks(topicInfo.book_list);
        showUserAvatars(topicInfo.userlist, true);


    }

    /**
     * Rebuilds the avatar row from scratch as circular images. When first is true it also seeds
     * userList, putting currentUser in place of the entry whose ggid matches, so the list holds
     * the same object that updateUserList later adds or removes.
     */
    private void showUserAvatars(List<TopicRingUser> users, boolean first) {
        if (avatarLayout.getChildCount() > 0)
            avatarLayout.removeAllViews();
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                TopicRingUser user = users.get(i);
                ImageView view = new ImageView(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(avatarSizePx, avatarSizePx);
                params.rightMargin = 20;
                view.setLayoutParams(params);
                avatarLayout.addView(view);

                Glide.with(this).load(user.userImage).apply(new RequestOptions().placeholder(R.drawable.user_head).error(R.drawable.user_head).transform(new GlideCircleTransform())).into(view);

                if (first) {
                    if (currentUser != null && user.ggid.equals(currentUser.ggid)) {
                        userList.add(currentUser);
                    } else {
                        userList.add(user);
                    }
                }


            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages and posted runnables so late task results are not handled after
        // the activity is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * For each linked book, inflates a row with cover, name, author, a shelf toggle and a read
     * button and appends it to bookLayout; a BookInfo built from the item is handed to the detail,
     * shelf and reader screens.
     */
    private void showBooks(List<BookListItem> books) {
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                final BookListItem bookDetail = books.get(i);
                final BookInfo bookInfo = new BookInfo();
                bookInfo.BookId = bookDetail.book_id;
                bookInfo.BookName = bookDetail.book_name;
                bookInfo.Author = bookDetail.author_name;
                bookInfo.Webface = bookDetail.image_url;
                bookInfo.MaxMenuId = bookDetail.menumaxid;
                View view = LayoutInflater.from(this).inflate(R.layout.item_topic_pulg, null);
                ImageView headView = (ImageView) view.findViewById(R.id.iv_plug_topic_user);
                TextView book_name = (TextView) view.findViewById(R.id.tv_plug_topic_uname);
                TextView author_name = (TextView) view.findViewById(R.id.tv_plug_current_comment);
                Button collectBtn = (Button) view.findViewById(R.id.topic_pulg_collect);
                Button readBtn = (Button) view.findViewById(R.id.topic_pulg_read);
                bookLayout.addView(view);


                // The button's tag records whether the book is on the shelf, starting from
                // AppConstants.isBookCollected; each click flips it.
                if (AppConstants.isBookCollected(this, bookDetail.book_id)) {
                    collectBtn.setText(R.string.book_had_collected);
                    collectBtn.setTag(true);
                } else {
                    collectBtn.setText(R.string.intro_book_add_to_bookself);
                    collectBtn.setTag(false);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("bookInfo", bookInfo);
                        intent.setClass(TopicRingActivity.this, BookDetailActivity.class);
                        startActivity(intent);
                    }
                });

                book_name.setText(bookDetail.book_name);
                author_name.setText(bookDetail.author_name);
                Glide.with(this).load(bookDetail.image_url).apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)).into(headView);
                collectBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Tag and label change at the click, alongside starting the matching shelf
                        // task.
                        if (!(boolean) collectBtn.getTag()) {
                            collectBtn.setTag(true);
                            addToBookshelf(bookInfo);
                            collectBtn.setText(R.string.book_had_collected);
                        } else {
                            collectBtn.setTag(false);
                            removeFromBookshelf(bookInfo);
                            collectBtn.setText(R.string.intro_book_add_to_bookself);
                        }
                    }
                });


                readBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (bookDetail != null) {
                            // The stored reading-mode preference, defaulting to "0", picks the
                            // reader: "0" or "2" opens BookReadActivity and "1" opens
                            // BookReadVerticalActivity.
                            String ordertype = AppPaths.getInstance(TopicRingActivity.this).getString2("rdreadspecialeffects", "0");
                            Intent toContent = new Intent();
                            toContent.putExtra("bookInfo", bookInfo);
                            toContent.putExtra("menuid", 1);
                            toContent.putExtra("continueread", 1);
                            if (ordertype.equals("0") || ordertype.equals("2")) {
                                toContent.setClass(TopicRingActivity.this, BookReadActivity.class);
                            } else if (ordertype.equals("1")) {
                                toContent.setClass(TopicRingActivity.this, BookReadVerticalActivity.class);
                            }

                            // The reader starts at menu 1 in continue-read mode, under request
                            // code 30002 with a slide-in animation.
                            startActivityForResult(toContent, 30002);
                            overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        }
                    }
                });


            }
        }
    }


    /**
     * Clears listContainer and inflates one row per review, wiring reply, praise and book links
     * per row, then appends the shared footer. It is always given the full list, so every loaded
     * page is redrawn on each call.
     */
    private void showReviews(List<TopicPost> reviews) {

        if (listContainer.getChildCount() > 0)
            listContainer.removeAllViews();
        if (reviews != null && reviews.size() > 0) {
            for (int i = 0; i < reviews.size(); i++) {
                final TopicPost review = reviews.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.item_topic_detail, null);
                RelativeLayout likeLayout = (RelativeLayout) view.findViewById(R.id.lo_item_zan);
                RelativeLayout commentLayout = (RelativeLayout) view.findViewById(R.id.lo_item_comment);
                RelativeLayout replyContainer = (RelativeLayout) view.findViewById(R.id.reply_layout);
                ImageView headView = (ImageView) view.findViewById(R.id.iv_item_hot_topic_user);
                ImageView headImage = (ImageView) view.findViewById(R.id.iv_item_comment);
                TextView u_name = (TextView) view.findViewById(R.id.tv_item_hot_topic_uname);
                TextView reviewDate = (TextView) view.findViewById(R.id.tv_item_topic_date);
                TextView reviewContent = (TextView) view.findViewById(R.id.tv_item_topic_content);
                FlowLayout sourceBooks = (FlowLayout) view.findViewById(R.id.book_layout);
                TextView zanCount = (TextView) view.findViewById(R.id.tv_item_zan);
                TextView replyCount = (TextView) view.findViewById(R.id.tv_item_comment);
                TextView replyText = (TextView) view.findViewById(R.id.reply_text);
                final TextView floor = (TextView) view.findViewById(R.id.tv_floor);
                listContainer.addView(view);

                // Replying to a review needs a stored ggid; the review and topic ids and the
                // nickname go to CommentReplyActivity with type 1 under request code 10001, and
                // onActivityResult handles the result.
                commentLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Analytics.onEvent(TopicRingActivity.this, "click_total_topicsbook");
                        String ggid = PrefUtil.getString(TopicRingActivity.this, "ggid");
                        if (ggid == null || ggid.equals("")) {
                            Intent it = new Intent(TopicRingActivity.this, UserLoginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("frompage", "reward");
                            it.putExtras(bundle);
                            startActivity(it);
                        } else {
                            Intent intent = new Intent(TopicRingActivity.this, CommentReplyActivity.class);

                            intent.putExtra("type", 1);
                            intent.putExtra("reviewId", review.review_id);
                            intent.putExtra("topicId", review.topic_id);
                            intent.putExtra("name", review.nick_name);
                            startActivityForResult(intent, 10001);

                        }


                    }
                });
                likeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        String ggid = PrefUtil.getString(TopicRingActivity.this, "ggid");
                        if (ggid == null || ggid.equals("")) {
                            Intent it = new Intent(TopicRingActivity.this, UserLoginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("frompage", "reward");
                            it.putExtras(bundle);
                            startActivity(it);
                        } else {
                            // Review praise sends the review id with type 2; the returned value is
                            // added to that row's count text, e.g. shown 4 and data -1 gives 3.
                            new TypedIdRequestTask(TopicRingActivity.this, new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message message) {
                                    if (message != null && message.obj != null) {
                                        int count = 0;
                                        ApiResponse resp = (ApiResponse) message.obj;
                                        try {
                                            count = new JSONObject(resp.Content).getInt("data");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        count += Integer.parseInt(zanCount.getText().toString());

                                        zanCount.setText("" + count);

                                    }
                                    return false;
                                }
                            }), review.review_id, 2).execute();
                        }
                    }
                });
                if (review.booklist != null && review.booklist.size() > 0) {
                    sourceBooks.setVisibility(View.VISIBLE);
                    for (int j = 0; j < review.booklist.size(); j++) {
                        TextView book = new TextView(this);
                        book.setTextColor(getResources().getColor(R.color.color_title_bar));

                        book.setTextSize(16);
                        // A per-iteration copy of j, so each click listener captures its own book
                        // index.
                        int bookIndex = j;
                        book.setText("《" + review.booklist.get(j).book_name + "》");
                        book.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BookInfo bookInfo = new BookInfo();
                                bookInfo.BookId = review.booklist.get(bookIndex).book_id;
                                Intent intent = new Intent();
                                intent.putExtra("bookInfo", bookInfo);
                                intent.setClass(TopicRingActivity.this, BookDetailActivity.class);
                                startActivity(intent);
                            }
                        });
                        sourceBooks.addView(book);
                    }

                } else {
                    sourceBooks.setVisibility(View.GONE);
                }
                // Quoted text, when present, is shown in the reply container with smiley codes
                // turned into image spans.
                if (review.review_obj != null && !TextUtils.isEmpty(review.review_obj)) {
                    replyContainer.setVisibility(View.VISIBLE);
                    replyText.setText(smileyManager.addSmileySpans(review.review_obj));
                } else {
                    replyContainer.setVisibility(View.GONE);
                }
                u_name.setText(review.nick_name);
                reviewContent.setText(smileyManager.addSmileySpans(review.content));
                reviewDate.setText(review.add_time);
                floor.setText(review.level);
                zanCount.setText("" + review.praise_count);
                replyCount.setText("" + review.review_count);
                try {
                    Glide.with(this).load(review.userImage).apply(new RequestOptions().placeholder(R.drawable.user_head).error(R.drawable.user_head).transform(new GlideCircleTransform())).into(headView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // The footer is added only when there are reviews, so an empty topic gets no paging
        // footer.
        if (this.reviews.size() > 0)
            listContainer.addView(footerView);
        // After a refresh in older-pages mode the view scrolls to the bottom; posting the scroll
        // waits until the new rows are laid out.
        if (loadingOlder && refreshing) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }


    }

    /**
     * Stamps the book with the current time, a type and a cleared delete flag, then runs
     * CollectBookTask with argument 1, silently, for the stored ggid or "tourist" when none is
     * stored.
     */
    private void addToBookshelf(BookInfo book) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String addTime = df.format(new Date());
        book.addTime = addTime;
        book.isDelete = false;

        book.type = 1;
        List<BookInfo> bookRecords = new ArrayList<>();
        bookRecords.add(book);
        String userId = PrefUtil.getString(this, "ggid");
        if (userId == null || userId.equals(""))
            userId = "tourist";
        bookshelfTask = new CollectBookTask(this, bookRecords, userId, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                }
                return false;
            }
        }));
        bookshelfTask.setShowDialog(false);
        bookshelfTask.execute(new Integer[]{1});
    }

    /**
     * Uses the same task and user fallback as addToBookshelf, but starts it with argument 3 and
     * sets no time or flags.
     */
    private void removeFromBookshelf(BookInfo book) {
        List<BookInfo> bookRecords = new ArrayList<>();
        bookRecords.add(book);
        String userId = PrefUtil.getString(this, "ggid");
        if (userId == null || userId.equals(""))
            userId = "tourist";
        bookshelfTask = new CollectBookTask(this, bookRecords, userId, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                }
                return false;
            }
        }));
        bookshelfTask.setShowDialog(false);
        bookshelfTask.execute(new Integer[]{3});
    }

    /**
     * Stops the refresh indicator and shows the empty view only when no review is held.
     */
    private void updateEmptyState() {
        refreshLayout.setRefreshing(false);
        if (reviews.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the back button and the input bar; the input bar opens CommentReplyActivity with
     * type 0 and this topic id under request code 10000, or the login screen when no ggid is
     * stored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;

            case R.id.lo_input_edit:
            case R.id.iv_expression:
            case R.id.bt_send:
            case R.id.ed_topic:
                String ggid = PrefUtil.getString(TopicRingActivity.this, "ggid");
                if (ggid == null || ggid.equals("")) {
                    Intent it = new Intent(TopicRingActivity.this, UserLoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("frompage", "reward");
                    it.putExtras(bundle);
                    startActivity(it);
                } else {
                    Intent intent = new Intent(TopicRingActivity.this, CommentReplyActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("topicId", topicId);
                    startActivityForResult(intent, 10000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    /**
     * A posted comment or reply comes back as a TopicPost in the data extra; it gets a floor label
     * from the current review count and is then appended locally if the last page is loaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loading = false;
            TopicPost add = (TopicPost) data.getSerializableExtra("data");
            // Floor label from the number of reviews held: counts 0, 1 and 2 get fixed labels,
            // later ones get count + 1 followed by 楼, e.g. 5 held gives "6楼".
            int count = reviews.size();
            switch (count) {
                case 0:
                    add.level = "沙发儿";
                    break;
                case 1:
                    add.level = "板凳儿";
                    break;
                case 2:
                    add.level = "3楼了";
                    break;
                default:
                    add.level = (count + 1) + "楼";
                    break;

            }
            // The post is added only when currentPage has reached pageCount, because on an earlier
            // page it would belong after pages not yet loaded.
            if (currentPage >= pageCount) {
                reviews.add(add);
                showReviews(reviews);
            }

            // The returned type picks the toast text: 0 for a new comment, 1 for a reply.
            int type = data.getIntExtra("type", 0);
            if (type == 0) {
                share(getResources().getString(R.string.comment_succed));
            } else if (type == 1) {
                share(getResources().getString(R.string.reply_succed));
            }

        }
    }


    /**
     * 告知发帖结果
     */
    private void share(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each scroll callback while no request is pending fetches the next page as an append:
     * refreshing is cleared and currentPage advanced first, e.g. from 2 to 3.
     */
    @Override
    public void onScroll(ControlableScrollView scrollView) {
        if (!loading) {
            refreshing = false;
            footerProgress.setVisibility(View.VISIBLE);
            loadReviews(++currentPage, pageSize);
        }
    }


    /**
     * Runs when the pull animation ends; redraws from reviews, which the handler filled during the
     * refresh, and clears loading so scroll paging resumes.
     */
    @Override
    public void onAnimationFinished() {
        showReviews(reviews);
        loading = false;
    }
}
