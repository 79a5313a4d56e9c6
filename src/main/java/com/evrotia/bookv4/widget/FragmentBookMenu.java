/*
 * Shows a book's table of contents as a list with a vertical fast-scroll bar, and turns a chapter
 * tap into opening a reader, an order screen or a login screen, or into a result handed back to
 * the host activity. Loading runs in two stages through the shared handler: the read-history task
 * (message 6) sets the last-read chapter and percent, then requestData runs a MenuLoader on a
 * worker thread whose message 10002 fills the list and calls refreshUI. The "from" argument picks
 * the mode: "intro" launches a reader and finishes the host, while any other value returns the
 * chapter via setResult.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.OrderActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.view.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookMenuAdapter;
import unnamed.ReadRecord;
import unnamed.BookInfo;
import unnamed.BookMenuItem;
import unnamed.AppPaths;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.BookHistoryTask;
import unnamed.MenuLoader;
import unnamed.Analytics;

/**
 * The host activity must implement OnRefreshProgressListener, because onAttach casts it and
 * rethrows a ClassCastException if it does not.
 */
public class FragmentBookMenu extends Fragment implements AdapterView.OnItemClickListener {
    private View bookselfV;
    private VerticalSeekBar fastSb;
    private ListView menuLv;
    private TextView chapterTips;
    private int bookId;
    private MenuLoader bookMenuUtil;
    private List<BookMenuItem> bookMenuList = new ArrayList<BookMenuItem>();
    private String percent;
    /**
     * Chapter id of the last-read chapter, kept as a string and parsed on each use; subtracting 1
     * gives its list row, so the default "1" selects row 0.
     */
    private String lastReadMenu = "1";
    private Activity activity;
    private BookMenuAdapter menuAdapter;
    private String from;
    /**
     * bookmenu and info hold the chapter from the last tap so that onActivityResult can continue
     * to it after an order or a login finishes.
     */
    private BookMenuItem bookmenu;
    private ReadRecord bookhis;
    private BookInfo info;
    /**
     * "0" or "2" opens BookReadActivity; any other value opens BookReadVerticalActivity.
     */
    private String readStyle;
    private OnRefreshProgressListener listener;
    public static final int ONCLICK_MENU_RESULT_CODE = 1002;
    public static final int REQUEST_LOGIN = 1003;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Uses activity, which onAttach has already set because attachment happens before
        // onCreate; the default "0" selects the horizontal reader.
        readStyle = AppPaths.getInstance(activity)
                .getString2("rdreadspecialeffects", "0");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("menu");
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("menu");
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        bookselfV = inflater.inflate(R.layout.activity_book_menu,
                container, false);
        Bundle bundle = getArguments();
        bookId = bundle.getInt("bookId", 0);
        from = bundle.getString("from");
        initUI();
        // With bookId 0 no history task starts, so requestData is never reached and the list stays
        // empty.
        if (bookId != 0) {
            BookHistoryTask bookHis = new BookHistoryTask(handler);
            // The history task reports back as message 6, which the handler turns into the menu
            // request.
            bookHis.execute(6, bookId);
        }
        return bookselfV;
    }

    public interface OnRefreshProgressListener {
        void onRefreshProgress();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes bookMenuList directly, which holds because the adapter was built over
        // this same list.
        bookmenu = bookMenuList.get(position);
        info = new BookInfo();
        info.BookId = this.bookId;
        // 自动订阅
        String isOrder = PrefUtil.getString(activity, "USER_CONFIG",
                "IS_AUTO_BUY" + this.bookId);
        // An empty auto-buy preference counts as "2", so only a stored "1" skips the order screen.
        if (StringUtils.isEmpty(isOrder))
            isOrder = "2";
        if (from != null && from.equals("intro")) {
            // Only VIP chapters that are not cached need ordering; free or cached ones go straight
            // to the reader in the final else.
            if (bookmenu.IsVip && !bookmenu.isCache) {
                if (!bookmenu.HasOrder) {
                    if (isOrder.equals("1")) {// 自动
                        Intent intent;
                        if (readStyle.equals("0") || readStyle.equals("2")) {
                            // 书籍阅读
                            intent = new Intent(activity, BookReadActivity.class);
                        } else {
                            intent = new Intent(activity, BookReadVerticalActivity.class);
                        }
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("bookInfo", info);
                        mBundle.putInt("menuid", bookmenu.MenuId);
                        intent.putExtra("continueread", 0);// 0 代表从菜单栏进入
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        activity.finish();
                    } else {
                        // A non-empty "ggid" preference is what separates a logged-in user, sent
                        // to ordering, from a logged-out one, sent to login.
                        String ggid = PrefUtil.getString(getActivity(), "ggid");
                        if (ggid != null && !ggid.equals("")) {
                            Intent intent = new Intent(activity,
                                    OrderActivity.class);
                            intent.putExtra("bookInfo", info);
                            Bundle bundle = new Bundle();
                            bundle.putInt("bookid", bookId);
                            bundle.putInt("menuid", bookmenu.MenuId);
                            intent.putExtras(bundle);
                            // 20320 is matched in onActivityResult together with result 10102 to
                            // open the reader once the order succeeds.
                            startActivityForResult(intent, 20320);
                            activity.overridePendingTransition(R.anim.push_up_in,
                                    R.anim.alpha_out);
                        } else {
                            Intent intent = new Intent(activity,
                                    UserLoginActivity.class);
                            intent.putExtra("frompage", "menu");
                            // Launched through the host activity, so the result arrives at the
                            // host's onActivityResult rather than this fragment's.
                            activity.startActivityForResult(intent, REQUEST_LOGIN);
                        }
                    }
                } else {
                    // Reached when the VIP chapter is already ordered.
                    if (bookmenu.HasOrder) {
                        Intent intent;
                        if (readStyle.equals("0") || readStyle.equals("2")) {
                            // 书籍阅读
                            intent = new Intent(activity, BookReadActivity.class);
                        } else {
                            intent = new Intent(activity, BookReadVerticalActivity.class);
                        }
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("bookInfo", info);
                        mBundle.putInt("menuid", bookmenu.MenuId);
                        intent.putExtra("continueread", 0);// 0 代表从菜单栏进入
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        // Unlike the other reader launches in this mode, this one also sets result
                        // 1002 on the host before finishing it.
                        activity.setResult(1002);
                        activity.finish();
                    }
                }
            } else {
                Intent intent;
                if (readStyle.equals("0") || readStyle.equals("2")) {
                    // 书籍阅读
                    intent = new Intent(activity, BookReadActivity.class);
                } else {
                    intent = new Intent(activity, BookReadVerticalActivity.class);
                }
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("bookInfo", info);
                mBundle.putInt("menuid", bookmenu.MenuId);
                intent.putExtra("continueread", 0);// 0 代表从菜单栏进入
                intent.putExtras(mBundle);
                startActivity(intent);
                activity.finish();
            }
        } else {
            // Tapping the chapter already being read only closes the menu; for example, with
            // lastReadMenu "5", tapping MenuId 5 finishes the host, and any other id goes on to
            // the checks below.
            if (Integer.parseInt(lastReadMenu) != bookmenu.MenuId) {
                if (bookmenu.IsVip && !bookmenu.isCache) {
                    // 阅读界面菜单点击
                    if (!bookmenu.HasOrder) {
                        if (isOrder.equals("1")) {// 自动
                            setBackBookRead(info, bookmenu);
                        } else {
                            String ggid = PrefUtil.getString(getActivity(),
                                    "ggid");
                            if (ggid != null && !ggid.equals("")) {
                                Intent intent = new Intent(activity,
                                        OrderActivity.class);
                                intent.putExtra("bookInfo", info);
                                Bundle bundle = new Bundle();
                                bundle.putInt("bookid", bookId);
                                bundle.putInt("menuid", bookmenu.MenuId);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 20320);
                                activity.overridePendingTransition(
                                        R.anim.push_up_in, R.anim.alpha_out);
                            } else {
                                Intent intent = new Intent(activity,
                                        UserLoginActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("frompage", "menu");
                                intent.putExtras(bundle);
                                // Request code 12202 is sent through the host activity, so this
                                // result also reaches the host's onActivityResult.
                                activity.startActivityForResult(intent, 12202);
                            }
                        }
                    } else {
                        if (bookmenu.HasOrder) {
                            setBackBookRead(info, bookmenu);
                        }
                    }
                } else {
                    setBackBookRead(info, bookmenu);
                }
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Hands the chosen chapter back to the reader that opened this menu: result code 1002 with
     * "menuid", "bookInfo" and "continueread" 0, and then the host is finished.
     */
    private void setBackBookRead(BookInfo bookInfo, BookMenuItem bookmenu) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookInfo", bookInfo);
        intent.putExtra("continueread", 0);
        intent.putExtra("menuid", bookmenu.MenuId);
        intent.putExtras(bundle);
        activity.setResult(ONCLICK_MENU_RESULT_CODE, intent);
        activity.finish();
    }

    private void initUI() {
        fastSb = (VerticalSeekBar) bookselfV
                .findViewById(R.id.sb_book_menu_index);
        menuLv = (ListView) bookselfV.findViewById(R.id.lv_book_menu);
        chapterTips = (TextView) bookselfV.findViewById(R.id.tv_book_menu_name);
    }

    // 获得目录数据
    @SuppressLint("NewApi")
    public void requestData(final boolean refresh) {
        // Does nothing while detached, since MenuLoader needs the activity.
        if (activity != null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loader posts its result to the handler as message 10002; refresh is
                    // passed through unchanged, and onActivityResult sets it to true after result
                    // 12202.
                    bookMenuUtil = new MenuLoader(activity, bookId, handler,
                            refresh);
                    bookMenuUtil.runLoad();
                }

            });
            thread.start();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // Saved here so the handler can report each finished menu load to the host.
            listener = (OnRefreshProgressListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implementOnArticleSelectedListener");
        }
    }

    // 刷新UI
    private void refreshUI() {
        // The adapter is created once, with the current row as a string and the read percent;
        // later loads only notify it, because bookMenuList is cleared and refilled in place.
        if (menuAdapter == null) {
            menuAdapter = new BookMenuAdapter(activity, bookMenuList, ""
                    + (Integer.parseInt(lastReadMenu) - 1), percent);
            menuLv.setAdapter(menuAdapter);
        } else {
            menuAdapter.notifyDataSetChanged();
        }
        // Row index of the last-read chapter; for example, lastReadMenu "12" gives progress 11.
        fastSb.setProgress(Integer.parseInt(lastReadMenu) - 1);
        fastSb.setMax(bookMenuList.size() - 1);
        fastSb.setOnSeekBarChangeListener(fastChangeListener);
        // Scrolls the list to the last-read row 200 ms later rather than at once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                menuLv.setSelection(Integer.parseInt(lastReadMenu) - 1);
            }
        }, 200);
        menuLv.setOnItemClickListener(this);
        menuLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // onProgressChanged calls setSelection on every change, including those made by
                // onScroll. The seek listener is therefore removed while the user drags or flings
                // the list and restored when it is idle, so the bar and the list do not steer each
                // other.
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        fastSb.setOnSeekBarChangeListener(fastChangeListener);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        fastSb.setOnSeekBarChangeListener(null);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        fastSb.setOnSeekBarChangeListener(null);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // At the bottom of the list, progress is set to the item count, which SeekBar
                // clamps to its max, so the bar reaches its end even though the first visible row
                // cannot reach the last index.
                if (firstVisibleItem == totalItemCount - visibleItemCount) {
                    fastSb.setProgress(totalItemCount);
                } else
                    fastSb.setProgress(firstVisibleItem);

            }

        });
    }

    private SeekBar.OnSeekBarChangeListener fastChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            chapterTips.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            chapterTips.setVisibility(View.GONE);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
            // Runs for programmatic changes as well, which is why the scroll listener detaches
            // this listener during scrolling.
            menuLv.setSelection(i);
            if (activity != null) {
                // Shows the 1-based chapter between two string resources; for example, progress 9
                // shows chapter 10.
                String tips = activity.getResources().getString(
                        R.string.book_menu_tips_left)
                        + (i + 1)
                        + activity.getResources().getString(
                        R.string.book_menu_tips_right);
                chapterTips.setText(tips);
            }
        }
    };

    private Thread thread;

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sets the last-read chapter and percent when a record exists; otherwise the
                // default "1" and a null percent remain.
                case 6:// 获得书籍阅读历史记录
                    Log.e("BookMenu", "msg:" + msg.obj);
                    if (msg.obj != null) {
                        bookhis = (ReadRecord) msg.obj;
                        if (bookhis != null) {
                            lastReadMenu = "" + bookhis.menu_id;
                            if (lastReadMenu != null) {
                                percent = bookhis.percent;
                            }
                        }
                    }
                    // Requests the menu whether or not a record was found, so the second loading
                    // stage always follows the first.
                    requestData(false);
                    break;
                case 10002:// 书籍目录
                    if (msg.obj != null) {
                        bookMenuList.clear();
                        // The loader's object is assumed to be a List of BookMenuItem; the list
                        // instance itself is kept because the adapter holds it.
                        bookMenuList.addAll((List<BookMenuItem>) msg.obj);
                        refreshUI();
                    }
                    // The host is notified even when no menu data arrived.
                    listener.onRefreshProgress();
                    break;
            }
            return false;
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("menu", requestCode + "," + resultCode);

        // Result 10102 from the order screen continues to the chapter saved in bookmenu and info,
        // using the same mode split as onItemClick.
        if (requestCode == 20320 && resultCode == 10102) {
            if (from != null && from.equals("intro")) {
                Intent intent;
                if (readStyle.equals("0") || readStyle.equals("2")) {
                    // 书籍阅读
                    intent = new Intent(activity, BookReadActivity.class);
                } else {
                    intent = new Intent(activity, BookReadVerticalActivity.class);
                }
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("bookInfo", info);
                mBundle.putInt("menuid", bookmenu.MenuId);
                intent.putExtra("continueread", 0);// 0 代表从菜单栏进入
                intent.putExtras(mBundle);
                startActivity(intent);
                activity.finish();
            } else {
                setBackBookRead(info, bookmenu);
            }
        }
        if (requestCode == 12201 && resultCode == 12202) {
            requestData(true);
        }
        // After a login started with REQUEST_LOGIN returns 12202, goes on to the order screen for
        // the saved chapter, matching the logged-in branch of onItemClick.
        if (requestCode == REQUEST_LOGIN && resultCode == 12202) {
            Intent intent = new Intent(activity, OrderActivity.class);
            intent.putExtra("bookInfo", info);
            Bundle bundle = new Bundle();
            bundle.putInt("bookid", bookId);
            bundle.putInt("menuid", bookmenu.MenuId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 20320);
            activity.overridePendingTransition(R.anim.push_up_in,
                    R.anim.alpha_out);
        }
    }
}
