/*
 * Shows the user's saved books as a list or a three-column grid under a collapsing header, and
 * lets the user open, multi-select and delete them, switch layouts, import local novels through a
 * plugin app, and see banners and recommendations. Most background tasks are given the shared
 * handler, whose callback routes each result by message code into updateUI, the header adapter,
 * the bottom recommendation list or the banner popup. collListTemp backs both adapters, and
 * updateUI appends one blank placeholder entry after the real books, so a size of one means an
 * empty shelf. onAttach must run before onCreate because activity is read there, and onResume
 * reloads only when preference flags ask for it.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BookSelfGvAdapter;
import com.evrotia.bookv4.adapter.BookSelfHeadViewAdapter;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.db.entity.CollBookBean;
import com.evrotia.bookv4.db.helper.CollBookHelper;
import com.evrotia.bookv4.scroll_library.ScrollableLayout;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.BookSearchNewActivity;
import com.evrotia.bookv4.ui.DailyTaskActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.PlugListActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.view.IPhoneStyle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BookrackPopAdapter;
import unnamed.BookCollectionAdapter;
import unnamed.BannerInfo;
import unnamed.MessageInfo;
import unnamed.ReadRecord;
import unnamed.BookInfo;
import unnamed.RecommendItem;
import unnamed.PluginPackageInfo;
import unnamed.PlugItem;
import unnamed.ApiResponse;
import unnamed.CacheManager;
import unnamed.AppPaths;
import unnamed.AppConfig;
import unnamed.Logger;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.BookshelfSyncTask;
import unnamed.LoginSyncTask;
import unnamed.CollectBookTask;
import unnamed.AppConstants;
import unnamed.BookHistoryTask;
import unnamed.RecommendTask;
import unnamed.BookshelfBottomTask;
import unnamed.BookshelfTopTask;
import unnamed.AlbumListTask;
import unnamed.AdListTask;
import unnamed.RecommendListTask;
import unnamed.AreaResultTask;
import unnamed.PluginListTask;
import unnamed.BookrackRefreshTask;
import unnamed.CanScrollVerticallyDelegate;
import unnamed.ScrollOffsetListener;
import unnamed.CommonDialog;
import unnamed.ReadRewardParam;
import unnamed.ViewTranslator;
import unnamed.Analytics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Implements the click, scroll, item-click and long-click listeners itself, plus the dialog,
 * grid-adapter and option callbacks, so one instance is registered on many views; onClick and
 * onItemClick tell them apart by the view or parent id.
 */
@SuppressLint("NewApi")
public class FragmentBookself extends Fragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        CommonDialog.OnDialogRfpListener, BookSelfGvAdapter.SelfBookItemListener, IPhoneStyle.OnOptionClickListener {
    /**
     * Handler code whose shelf result is drawn without the empty-shelf recommendation retry; a
     * BOOKSELF_LIST_SUCESS result may trigger that retry.
     */
    public static final int BOOKSELF_LIST = 1001;
    public static final int BOOKSELF_LIST_SUCESS = 20;
    /**
     * Request code used when current_read_Jump opens the reader; onActivityResult reads the
     * returned reading record only for this code.
     */
    public static final int BOOKSELF_REFRESH = 30000;
    private static final int BOOK_CITY = 0;
    public static final int BOOK_IMPORT = 2;
    private static final int BOOK_PLUG = 1;
    private static final int DIALOG_CHOOSE = 0;
    public static final String FILENAME_COLLECT = "book_collect.dat";
    public static final String FILENAME_NATIVE = "book_native.dat";
    public static final String FILENAME_SUBSCRIBE = "book_subscribe.dat";
    /**
     * Handler code for recommended books, which are drawn through updateUI and then saved to the
     * shelf by collectBook.
     */
    public static final int GET_RECOMMENT = 39;
    private static final String TAG = "FragmentBookself";
    private ListView lv_bookself;
    private RecyclerView gr_bookself;
    private View bookselfV;
    private Button selectAllBt;
    private TextView go_boutique;
    public View deleteMenu;
    private Button deleteBt;
    private Button cancelBt;
    private CustomProgress customProgress;
    private ImageView searchIv;
    private ImageView dropMenuBt;
    private ImageView bookstoreIv;
    private View popView;
    private ListView pop_lv;
    private String[] pop_datas;
    private BookCollectionAdapter bookselfAdapter;
    private BookrackPopAdapter popLVAdapter;
    /**
     * Backing list shared by both adapters. updateUI refills it in place and appends one blank
     * BookInfo after the real books, so the selection, delete and long-click code skip the last
     * index and treat a size of 1 as an empty shelf.
     */
    private List<BookInfo> collListTemp = new ArrayList<BookInfo>();
    private List<BookInfo> deleteList;
    private List<BookInfo> tempTopList;
    private PopupWindow popupWindow;
    public int total = 0;
    private View noCollectView;
    private TextView noDataTips;
    private TextView noDataTips2;
    private View collectionView;
    /**
     * 1 means list layout and 2 means grid. It is read from and written to the bookrack
     * preferences, and checked everywhere to pick which view, adapter and selection map are
     * active.
     */
    private int flag = 2;//默认grid样式
    private int anim_flag = 1;
    private Dialog dialog;
    /**
     * Last reading record delivered by downHistory; current_read_Jump reads its fields, so it must
     * have arrived first.
     */
    private ReadRecord bookHistory;
    private MainActivity activity;
    private boolean isReturnFromPlugin;
    /**
     * True from onCreate until the first onResume, so that resume does not reload the shelf that
     * onCreateView has already requested.
     */
    private boolean isOnCreate;
    private ImageView userMenuIv;
    private ImageView imageView;
    private ImageView tipView;
    private boolean bookTip;
    private RelativeLayout bgLayout;
    private ImageView deleteIv;
    //自己的广告
    private RelativeLayout vf_user_layout;
    private ViewFlipper adviseVF;
    /**
     * Messages that refreshAdvise turns into flipper pages; it must be non-null before that method
     * runs.
     */
    private List<MessageInfo> adviceList;
    private String ggid;
    private View rlly_mission;
    private View imv_mission_page;
    private View headView;
    private ScrollableLayout mScrollableLayout;
    private BookSelfHeadViewAdapter headViewAdapter;

    private boolean openRight;
    /**
     * Package of the native reader plugin, used for the implicit action names in clickPlug and for
     * the explicit ComponentName in startPlugin.
     */
    private String pageName = "com.evrotia.nativereaderplugin";
    private ReaderApplication readerApplication;

    /**
     * The plugin-list message redraws the plugin UI only when this is 1; onActivityResult sets it
     * back to 0.
     */
    private int shortcutBt = 0;
    private boolean isRefresh;
    /**
     * Makes updateUI start BookshelfTopTask only once per fragment instance.
     */
    private boolean loadTop;
    /**
     * Set once a reading record comes back from the reader; updatePluginUI then returns
     * immediately.
     */
    private boolean hasReadRecord;
    private RecommendTask recommentUtil;
    private AppConstants collectionUtil;
    private CollectBookTask collectionAsynUtil;

    private String userFlag;
    //标记点击事件
    private boolean hasOnclick = false;
    /**
     * Visible plugin entries. initData creates the list empty, and the plugin-list message appends
     * the items whose isHide is "0".
     */
    private ArrayList<PlugItem> pluginInfos;
    private PluginListTask pluginListUtil;
    /**
     * Background choice taken from the first plugin entry: 0 when that entry is installed, 1 when
     * it is not. Later entries pick their colour from it.
     */
    int bg_index = 1;
    private IPhoneStyle.OptionsInfo mBookAdd;
    private CommonDialog readerDialog;
    /**
     * Retry guard for an empty shelf. updateUI switches it from 0 to 1 before its single
     * recommendation request, and nothing resets it, so an empty result asks for recommendations
     * at most once per instance. It is volatile, so a write is visible to any reading thread.
     */
    private volatile int status = 0;

    /**
     * Handler built from a callback on the looper of the thread that constructs the fragment. Each
     * case casts msg.obj to the type its message carries, so a sender must pair the code with the
     * right payload type. Returning false lets Handler's own handleMessage run afterwards.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Shelf result that may fall back to recommendations when it is empty.
                case BOOKSELF_LIST_SUCESS:
                    updateUI(msg.obj, true);
                    break;
                case 22:
                    Toast.makeText(activity, R.string.apk_download_error, Toast.LENGTH_SHORT).show();
                    break;
                case 24:
                    //下载完成的临时文件改名为apk后安装
                    if (msg.obj != null) {
                        Object[] result = (Object[]) msg.obj;
                        if (result.length > 1) {
                            // result[1] holds the temporary file name, which must contain ".t".
                            // The text before the first ".t" becomes the apk name, so "reader.tmp"
                            // becomes download/reader.apk under AppPaths.basePath.
                            String fileName = (String) result[1];
                            String tempPath = AppPaths.basePath + "download" + File.separator + fileName;
                            String apkName = fileName.substring(0, fileName.indexOf(".t"));
                            String apkPath = AppPaths.basePath + "download" + File.separator + apkName + ".apk";
                            File apkFile = new File(apkPath);
                            File tempFile = new File(tempPath);
                            // When the temporary file is missing, nothing is installed and the
                            // callback ends early.
                            if (!tempFile.exists()) {
                                return false;
                            }
                            tempFile.renameTo(apkFile);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile)
                                    : Uri.parse("file://" + apkFile.toString()),
                                    "application/vnd.android.package-archive");
                            activity.startActivity(intent);
                        }
                    }
                    break;
                case 32:
                    Logger.debug(TAG, "获取插件返回值:" + msg.obj);
                    if (msg.obj != null) {
                        // Keeps only the entries whose isHide is "0", then redraws the plugin UI
                        // only when shortcutBt is 1.
                        for (PlugItem item : (ArrayList<PlugItem>) msg.obj) {
                            Logger.debug(TAG, "isHide:" + item.isHide);
                            if (item.isHide.equals("0")) {
                                pluginInfos.add(item);
                            }
                        }
                        if (shortcutBt == 1) {
                            updatePluginUI();
                        }
                    }
                    break;
                case GET_RECOMMENT:
                    // Draws the list with retry allowed. status is already 1 after the first
                    // retry, so an empty recommendation list shows the empty view instead of
                    // requesting again.
                    updateUI(msg.obj, true);
                    collectBook((List<BookInfo>) msg.obj);
                    break;
                case 65:
                    if (msg.obj != null) {
                        // Top-area list. classify removes books already on the shelf before
                        // binding, and an empty or null list clears the header with null.
                        // tempTopList keeps the filtered list so updateUI can filter it again
                        // after the shelf changes.
                        List<BookInfo> topList = (List<BookInfo>) msg.obj;
                        if (topList.size() > 0) {
                            tempTopList = classify(topList);
                            headViewAdapter.bindItems(tempTopList);
                        } else {
                            headViewAdapter.bindItems(null);
                        }
                    } else {
                        headViewAdapter.bindItems(null);
                    }
                    break;
                case 97:
                    // Bottom recommendations kept for the three slots of the bottom dialog. An
                    // empty or null result is reported to AppConfig as a load failure, and
                    // bottomList keeps its previous value.
                    if (msg.obj != null) {
                        List<BookInfo> list = (List<BookInfo>) msg.obj;
                        if (list.size() > 0) {
                            bottomList = list;
                        } else {
                            AppConfig.getInstance().onLoadFailed();
                        }
                    } else {
                        AppConfig.getInstance().onLoadFailed();
                    }
                    break;
                case 321:
                    // Recommendation areas whose cached books deleteBookCach removes.
                    if (msg.obj != null) {
                        deleteBookCach((List<RecommendItem>) msg.obj);
                    }
                    break;
                case 323:
                    // Result of a delete request; it is only logged.
                    if (msg.obj != null) {
                        if (((ApiResponse) msg.obj).Success) {
                            Log.e("FragmentBookself", "delete...success");
                        } else {
                            Log.e("FragmentBookself", "delete...fail");
                        }
                    }
                    break;
                case 337:
                    // Banner list from which showActivityToast picks at most one popup.
                    if (msg.obj != null) {
                        showActivityToast((List<BannerInfo>) msg.obj);
                    }
                    break;
                // Shelf result drawn without the recommendation retry.
                case BOOKSELF_LIST:
                    updateUI(msg.obj, false);
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is assigned in onAttach, which the framework calls before onCreate, so it is
        // already set here.
        readerApplication = (ReaderApplication) activity.getApplication();

        isOnCreate = true;
        Logger.debug(TAG, "onCreate savedInstanceState:" + savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView:" + savedInstanceState);
        bookselfV = inflater.inflate(R.layout.fragment_bookself, container, false);
        noCollectView = bookselfV.findViewById(R.id.lo_bookself_no_collect);
        lv_bookself = (ListView) bookselfV.findViewById(R.id.lv_collection);
        gr_bookself = (RecyclerView) bookselfV.findViewById(R.id.recycle_view);
        deleteMenu = bookselfV.findViewById(R.id.lo_bookself_delete_menu);
        deleteBt = (Button) bookselfV.findViewById(R.id.bt_collection_delete);
        cancelBt = (Button) bookselfV.findViewById(R.id.bt_collection_back);
        selectAllBt = (Button) bookselfV.findViewById(R.id.bt_collection_select);
        collectionView = bookselfV.findViewById(R.id.lo_bookself_collect);
        noDataTips = (TextView) bookselfV.findViewById(R.id.textView1);
        noDataTips2 = (TextView) bookselfV.findViewById(R.id.textView2);
        go_boutique = (TextView) bookselfV.findViewById(R.id.tv_boutique);
        // Pull-to-refresh container; updateUI turns its spinner off for every result.
        customProgress = (CustomProgress) bookselfV.findViewById(R.id.swipe_container);
        userMenuIv = (ImageView) bookselfV.findViewById(R.id.iv_index_user);
        bookstoreIv = (ImageView) bookselfV.findViewById(R.id.iv_index_shucheng);

        dropMenuBt = (ImageView) bookselfV.findViewById(R.id.iv_index_drop_menu);
        searchIv = (ImageView) bookselfV.findViewById(R.id.iv_book_search);
        bgLayout = (RelativeLayout) bookselfV.findViewById(R.id.bg_layout);
        imageView = (ImageView) bookselfV.findViewById(R.id.bg_boutique);
        deleteIv = (ImageView) bookselfV.findViewById(R.id.bg_boutique_delete);
        adviseVF = (ViewFlipper) bookselfV.findViewById(R.id.vf_user_advice);
        vf_user_layout = (RelativeLayout) bookselfV.findViewById(
                R.id.vf_user_layout);
        rlly_mission = bookselfV.findViewById(R.id.rlly_mission);
        imv_mission_page = bookselfV.findViewById(R.id.imv_mission_page);
        View imv_mission_close = bookselfV.findViewById(R.id.imv_mission_close);

        searchIv.setOnClickListener(this);
        dropMenuBt.setOnClickListener(this);
        userMenuIv.setOnClickListener(this);
        bookstoreIv.setOnClickListener(this);
        imv_mission_page.setOnClickListener(this);
        imv_mission_close.setOnClickListener(this);
        headView = bookselfV.findViewById(R.id.topic_head_layout);
        View headLayout = bookselfV.findViewById(R.id.head_title);
        headViewAdapter = new BookSelfHeadViewAdapter(activity, headView, 2);
        mScrollableLayout = bookselfV.findViewById(R.id.scrollable_layout);
        // The header's height is known only after layout, so the maximum scroll of
        // ScrollableLayout is set in the first global-layout pass. The listener removes itself so
        // later layouts do not reset the value.
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mScrollableLayout.setMaxScrollY(headView.getHeight());
            }
        });
        mScrollableLayout.setDraggableView(headLayout);
        headViewAdapter.setScrollableLayout(mScrollableLayout);
        // Tells ScrollableLayout whether the visible content can still scroll in the given
        // direction, so the header collapses or expands only when the list or grid cannot. Only
        // the visible one of lv_bookself and gr_bookself is asked, and false is returned when
        // neither is visible. The pre-API-14 branch checks whether the first child has scrolled
        // above the top padding.
        mScrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                if (lv_bookself != null && lv_bookself.getVisibility() == View.VISIBLE) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        return lv_bookself.canScrollVertically(direction);
                    } else {
                        return lv_bookself.getChildCount() > 0 && (lv_bookself.getFirstVisiblePosition() > 0 || lv_bookself.getChildAt(0).getTop() < lv_bookself.getPaddingTop());
                    }
                } else if (gr_bookself != null && gr_bookself.getVisibility() == View.VISIBLE) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        return gr_bookself.canScrollVertically(direction);
                    } else {
                        return gr_bookself.getChildCount() > 0 && (((GridLayoutManager) gr_bookself.getLayoutManager()).findFirstVisibleItemPosition() > 0 || gr_bookself.getChildAt(0).getTop() < gr_bookself.getPaddingTop());
                    }
                }
                return false;
            }
        });
        mScrollableLayout.setOnScrollChangedListener(new ScrollOffsetListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                // Past maxY the title bar is shifted by the overshoot so it stays pinned: y of 300
                // with maxY of 200 gives 100, and any y below maxY gives 0. The header moves at
                // half speed with integer division, so y of 301 gives 150.
                float tabOffset = y < maxY ? 0 : y - maxY;
                ViewTranslator.translateY(headLayout, tabOffset);
                float imageOffset = y / 2;
                ViewTranslator.translateY(headView, imageOffset);
            }
        });
        // Three columns. The canScrollVertically fallback above casts this manager to
        // GridLayoutManager.
        gr_bookself.setLayoutManager(new GridLayoutManager(activity, 3));
        lv_bookself.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);// 设置可多选
        lv_bookself.setOnScrollListener(this);
        // The drop-down menu view is inflated once; initPop wraps it in the PopupWindow later.
        this.popView = inflater.inflate(R.layout.bookrack_pop, null);
        pop_lv = (ListView) popView.findViewById(R.id.pop_lv);

        selectAllBt.setOnClickListener(this);
        // The select-all button keeps its toggle state as a Boolean tag; false means the next
        // press selects everything.
        selectAllBt.setTag(false);

        cancelBt.setOnClickListener(this);
        deleteBt.setOnClickListener(this);
        go_boutique.setOnClickListener(this);
        noCollectView.setOnClickListener(this);

        pop_lv.setOnItemClickListener(this);
        lv_bookself.setOnItemClickListener(this);
        lv_bookself.setOnItemLongClickListener(this);
        openRight = getActivity().getIntent().getBooleanExtra("openright", false);
        initData();
        ggid = PrefUtil.getString(activity, "ggid");
        // With openright set and no stored ggid, the shelf is not loaded; recommended books are
        // fetched instead, and the GET_RECOMMENT message draws and saves them. Otherwise the shelf
        // and the past-book list are requested. The side requests in requestData run in both
        // cases.
        if (openRight && ggid == null) {
            customProgress.setRefreshing(true);
            getRecomment();
        } else {
            initHistory();
            getCollection(true);
            getPastBook();
        }
        requestData();
        return bookselfV;
    }

    private void getPastBook() {
        new RecommendListTask(activity, handler).execute();
    }

    /**
     * Starts four independent requests whose results reach handler in any order; each handler case
     * checks its own payload.
     */
    private void requestData() {
        new BookshelfBottomTask(activity, handler).execute();
        new AdListTask(activity, handler).execute();
        new AlbumListTask(activity, handler).execute();
        new BookshelfSyncTask(activity, handler).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.debug(TAG, "onAttach");
        super.onAttach(activity);
        // The host must be a MainActivity or the cast throws ClassCastException. Calls such as
        // openBookStore and isBookselfShowing rely on this type.
        this.activity = (MainActivity) activity;
    }

    private void initData() {
        customProgress.setColorScheme(R.color._fdeecd, R.color._ff8126,
                R.color._ff5959, R.color._FF2626);
        // The layout defaults to grid (2) when no preference is stored. setSelect also loads the
        // popup menu entries that match the mode.
        flag = PrefUtil.getInt(activity, "bookrack", "bookrack_list_or_grid", 2);
        if (flag == 1) {//列表
            gr_bookself.setVisibility(View.GONE);
            lv_bookself.setVisibility(View.VISIBLE);
            setSelect(1);
        } else {//grid
            gr_bookself.setVisibility(View.VISIBLE);
            lv_bookself.setVisibility(View.GONE);
            setSelect(2);
        }
        pluginInfos = new ArrayList<>();
    }

    public void initHistory() {
    }

    public View getDeleteView() {
        return deleteMenu;
    }

    /**
     * A new adapter is built each time, so the popup shows the current pop_datas array.
     */
    private void updatePop() {
        popLVAdapter = null;
        popLVAdapter = new BookrackPopAdapter(activity, pop_datas);
        pop_lv.setAdapter(popLVAdapter);
    }

    private void setBgImageView() {
        tipView = new ImageView(activity);
        tipView.setBackgroundResource(R.drawable.bg_bookself_first);
    }

    //显示广告图
    private void showActivityToast(List<BannerInfo> list) {
        bookTip = PrefUtil.getBoolean(activity, "first", "bookself");

        if (!bookTip) {
            tipView = new ImageView(activity);
            tipView.setBackgroundResource(R.drawable.bg_bookself_first);
        }

        // Picks the first banner that has not yet been clicked or closed. Type "1" banners show
        // only on the days listed in weekstr, compared as text: week 3 matches "1,3,5". On other
        // days their stored flag is reset to false, so a banner dismissed this week can return on
        // its next listed day. Other types stay hidden once dismissed.
        int week = PrefUtil.getDayOfWeek(activity);
        BannerInfo info = null;
        for (int i = 0, size = list.size(); i < size; i++) {
            final BannerInfo bannerInfo = list.get(i);
            if ("1".equals(bannerInfo.type)) {//type==1 只在weekstr包含的日子显示
                if (bannerInfo.weekstr.contains("" + week)) {
                    boolean b = PrefUtil.getBoolean(activity, "activity", "week" + bannerInfo.id);
                    if (!b) {//尚未点击或关闭过
                        info = bannerInfo;
                        break;
                    }
                } else {//不在显示日，重置存储状态
                    PrefUtil.putBoolean(activity, "activity", "week" + bannerInfo.id, false);
                }
            } else {
                boolean b = PrefUtil.getBoolean(activity, "activity", "week" + bannerInfo.id);
                if (!b) {//尚未点击或关闭过
                    info = bannerInfo;
                    break;
                }
            }
        }
        if (info != null) {
            final BannerInfo activityItem = info;
            bgLayout.setVisibility(View.VISIBLE);
            // The popup layer is shown before the image loads and hidden again if Glide fails.
            // Once the image is ready, a padding of 50 px is applied.
            Glide.with(activity).load(info.img).into(new CustomViewTarget<View, Drawable>(imageView) {

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    bgLayout.setVisibility(View.GONE);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> glideAnimation) {
                    view.setPadding(50, 50, 50, 50);
                }

                @Override
                public void onResourceCleared(@Nullable Drawable placeholder) {

                }
            });
            // Clicking and closing both store the banner's week flag as true, which keeps it
            // hidden until showActivityToast resets the flag on an unlisted day.
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {//持久化广告状态
                    Analytics.onEvent(activity, "click_MondayActivity_grab");
                    PrefUtil.putBoolean(activity, "activity", "week" + activityItem.id, true);
                    bgLayout.setVisibility(View.GONE);
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("pageid", 10);
                    intent.putExtra("url", activityItem.url);
                    intent.putExtra("title", activityItem.name);
                    startActivity(intent);
                }
            });

            deleteIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Analytics.onEvent(activity, "click_MondayActivity_close");
                    PrefUtil.putBoolean(activity, "activity", "week" + activityItem.id, true);
                    bgLayout.setVisibility(View.GONE);
                }
            });
        } else {
            bgLayout.setVisibility(View.GONE);
        }
    }

    public void showOrHideMenu(View v) {
        // initPop must run first because it creates the PopupWindow on first use and refreshes the
        // menu items.
        initPop();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // A background drawable is set because older platform versions dismiss a PopupWindow
            // on an outside touch or the back key only when it has one.
            ColorDrawable cd = new ColorDrawable(0x000000);
            popupWindow.setBackgroundDrawable(cd);
            popupWindow.setFocusable(true);
            popupWindow.update();
            popupWindow.setAnimationStyle(R.anim.alpha_out);
            popupWindow.showAsDropDown(v);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        List<BookInfo> tempList;
        List<BookInfo> pluginList;
        List<BookInfo> nativeList;
        switch (v.getId()) {
            case R.id.bt_collection_select:
                // Clears both selection maps, then marks every index except the last, which is the
                // placeholder, with the inverse of the tag. With three books plus the placeholder
                // and a tag of false, indices 0 to 2 become true, and the button then offers to
                // deselect.
                if (bookselfAdapter != null && bookselfAdapter.checkedStates != null) {
                    bookselfAdapter.checkedStates.clear();
                }
                if (bookSelfGvAdapter != null && bookSelfGvAdapter.checkedItems != null) {
                    bookSelfGvAdapter.checkedItems.clear();
                }
                if (flag == 1) {
                    for (int i = 0; i < collListTemp.size(); i++) {
                        if (i != collListTemp.size() - 1) {
                            bookselfAdapter.checkedStates.put(i, !(Boolean) selectAllBt.getTag());
                        }
                    }
                    bookselfAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < collListTemp.size(); i++) {
                        if (i != collListTemp.size() - 1) {
                            bookSelfGvAdapter.checkedItems.put(i, !(Boolean) selectAllBt.getTag());
                        }
                    }
                    bookSelfGvAdapter.notifyDataSetChanged();
                }
                selectAllBt.setTag(!(Boolean) selectAllBt.getTag());
                selectAllBt.setText(((Boolean) selectAllBt.getTag()) ? R.string.collection_none : R.string.collection_all);
                break;
            case R.id.bt_go_bookstore:
                // The bottom dialog is closed before the store or the importer opens.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                activity.openBookStore();

                break;
            case R.id.bt_pull_in_novel://导入
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                //导入插件
                Analytics.onEvent(activity, "import_localnovel", "bookshelf_addpopup");
                clickPlug();
                break;
            case R.id.iv_index_shucheng:
                activity.openBookStore();
                break;
            // The boutique and add entries switch the parent fragment's tab. The parent must be a
            // FragmentBookStore or the cast fails.
            case R.id.tv_boutique:
                ((FragmentBookStore) getParentFragment())
                        .setChioceItem(1);
                break;
            case R.id.add:
                ((FragmentBookStore) getParentFragment())
                        .setChioceItem(1);
                break;
            case R.id.bt_collection_delete:
                // Collects the books whose index is checked in the active layout's selection map;
                // a missing entry counts as unchecked.
                tempList = new ArrayList<BookInfo>();
                if (flag == 1) {
                    for (int k = 0; k < collListTemp.size(); k++) {
                        if (bookselfAdapter.checkedStates.get(k) != null && bookselfAdapter.checkedStates.get(k)) {
                            tempList.add(collListTemp.get(k));
                        }
                    }
                } else {
                    for (int k = 0; k < collListTemp.size(); k++) {
                        if (bookSelfGvAdapter.checkedItems.get(k) != null && bookSelfGvAdapter.checkedItems.get(k)) {
                            tempList.add(collListTemp.get(k));
                        }
                    }
                }
                Log.i("collection", "需要删除的长度--" + tempList.size());
                // Users without a stored ggid are sent to the delete task as "tourist".
                String userType = PrefUtil.getString(getActivity(), "ggid");
                if (userType == null || userType.equals("")) {
                    userType = "tourist";
                }
                Log.i("collection", "删除时选择的用户类型-->" + userType);
                int isUpdate = 0;
                // Removes each selected book from collListTemp by BookId, one match per selected
                // book. It counts the books still flagged as newly updated so the stored badge
                // count can be reduced.
                if (flag == 1) {//列表
                    for (int i = 0, size = tempList.size(); i < size; i++) {
                        for (int j = 0; j < collListTemp.size(); j++) {
                            if (tempList.get(i).BookId == collListTemp.get(j).BookId) {
                                Log.i("collection", "删除le --" + j);
                                collListTemp.remove(j);
                                if (tempList.get(i).IsNewUpdate == 1) {
                                    isUpdate += 1;
                                }
                                break;
                            }
                        }
                    }
                    // If only the placeholder is left, edit mode ends and the empty view replaces
                    // the shelf. Otherwise the badge count is reduced and the adapter is redrawn.
                    if (collListTemp.isEmpty() || collListTemp.size() == 1) {
                        Log.i("collection", "删除为空了");
                        selectAllBt.setText(R.string.collection_all);
                        selectAllBt.setTag(false);
                        deleteMenu.setVisibility(View.GONE);
                        bookselfAdapter.editMode = false;
                        bookselfAdapter.checkedStates.clear();
                        if (bookSelfGvAdapter != null) {
                            bookSelfGvAdapter.editMode = false;
                        }
                        updateNoDataView();
                    } else {
                        checkUpdateCount(isUpdate);
                        bookselfAdapter.notifyDataSetChanged();
                    }
                } else {
                    for (int i = 0, size = tempList.size(); i < size; i++) {
                        for (int j = 0; j < collListTemp.size(); j++) {
                            if (tempList.get(i).BookId == collListTemp.get(j).BookId) {
                                Log.i("collection", "删除le --" + j);
                                collListTemp.remove(j);
                                if (tempList.get(i).IsNewUpdate == 1) {
                                    isUpdate += 1;
                                }
                                break;
                            }
                        }
                    }
                    if (collListTemp.isEmpty() || collListTemp.size() == 1) {
                        Log.i("collection", "删除为空了");
                        selectAllBt.setText(R.string.collection_all);
                        selectAllBt.setTag(false);
                        deleteMenu.setVisibility(View.GONE);
                        if (bookselfAdapter != null) {
                            bookselfAdapter.editMode = false;
                        }
                        bookSelfGvAdapter.editMode = false;
                        bookSelfGvAdapter.checkedItems.clear();
                        updateNoDataView();
                    } else {
                        checkUpdateCount(isUpdate);
                        bookSelfGvAdapter.notifyDataSetChanged();
                    }
                }
                // Splits the deleted books for the delete task: dependType 2, 3 and 4 go to the
                // plugin list, 1 goes to the native list, and any other value such as 0 stays in
                // tempList. CollectBookTask mode 2 receives all three lists.
                if (!tempList.isEmpty()) {
                    pluginList = new ArrayList<>();
                    nativeList = new ArrayList<>();
                    for (BookInfo book : tempList) {
                        if ((book.dependType == 2
                                || book.dependType == 3
                                || book.dependType == 4)) {
                            pluginList.add(book);
                        } else if (book.dependType == 1) {
                            nativeList.add(book);
                        }
                    }
                    if (!pluginList.isEmpty()) {
                        tempList.removeAll(pluginList);
                    }
                    if (!nativeList.isEmpty()) {
                        tempList.removeAll(nativeList);
                    }
                    CollectBookTask task = new CollectBookTask(activity, tempList, pluginList, nativeList, userType);
                    task.execute(2);
                }
                // setDeleteGone then clears the selection and rebinds the active adapter to the
                // shortened collListTemp.
                setDeleteGone();
                break;
            case R.id.bt_collection_back://直接退出编辑模式
                setDeleteGone();
                break;
            case R.id.iv_index_drop_menu://文件夹形式菜单
                showOrHideMenu(dropMenuBt);
                break;
            case R.id.iv_book_search:
                Analytics.onEvent(activity, "search_top",
                        "bookshelf_search");
                intent = new Intent(getActivity(), BookSearchNewActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);

                break;
            case R.id.bg_boutique:
                if (bgLayout.getVisibility() == View.VISIBLE) {
                    Analytics.onEvent(activity, "click_MondayActivity_grab");
                    PrefUtil.putBoolean(activity, "first", "week", true);
                    bgLayout.setVisibility(View.GONE);
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("pageid", 10);
                    intent.putExtra("url", "http://books.example/index.php?m=ApkRedEnvelope&a=index&wsto=0");
                    intent.putExtra("title",
                            getString(R.string.activity_tip1));
                    startActivity(intent);
                }
                break;
            case R.id.bg_boutique_delete:
                if (bgLayout.getVisibility() == View.VISIBLE) {
                    Analytics.onEvent(activity, "click_MondayActivity_close");
                    PrefUtil.putBoolean(activity, "first", "week", true);
                    bgLayout.setVisibility(View.GONE);
                }
                break;

            // Bottom-dialog slots 1 to 3 open the detail page of bottomList entries 0 to 2.
            // getCanClick ignores the tap when the list is missing or too short. The result goes
            // to the activity under request code 32021.
            case R.id.iv_index_lay1:
                if (getCanClick(0)){
                    Analytics.onEvent(activity, "click_downshelf");
                    intent = new Intent();
                    BookInfo bookInfo= bottomList.get(0);
                    intent.putExtra("bookInfo", bookInfo);
                    intent.setClass(activity, BookDetailActivity.class);
                    activity.startActivityForResult( intent,32021);
                    activity.overridePendingTransition(R.anim.push_left_in,
                            R.anim.alpha_out);

                }
                break;
            case R.id.iv_index_lay2:
                if (getCanClick(1)){
                    Analytics.onEvent(activity, "click_downshelf");
                    intent = new Intent();
                    BookInfo bookInfo1= bottomList.get(1);
                    intent.putExtra("bookInfo", bookInfo1);
                    intent.setClass(activity, BookDetailActivity.class);
                    activity.startActivityForResult(intent,32021);
                    activity.overridePendingTransition(R.anim.push_left_in,
                            R.anim.alpha_out);
                }
                break;
            case R.id.iv_index_lay3:
                if (getCanClick(2)){
                    Analytics.onEvent(activity, "click_downshelf");
                    intent = new Intent();
                    BookInfo bookInfo2= bottomList.get(2);
                    intent.putExtra("bookInfo", bookInfo2);
                    intent.setClass(activity, BookDetailActivity.class);
                    activity.startActivityForResult(intent,32021);
                    activity.overridePendingTransition(R.anim.push_left_in,
                            R.anim.alpha_out);
                }
                break;
            case R.id.imv_mission_page:
                // ggid is read again because the user may have logged in since the view was
                // created; without it the user is sent to login.
                ggid = PrefUtil.getString(activity, "ggid");
                if (StringUtils.isEmpty(ggid)) {
                    Analytics.onEvent(activity, "login_left");
                    Intent loginIntent = new Intent(this.activity, UserLoginActivity.class);
                    loginIntent.putExtra("frompage",
                            "usercenter");
                    activity.startActivity(loginIntent);
                } else {
                    Analytics.onEvent(activity, "into_task");
                    activity.startActivity(new Intent(activity, DailyTaskActivity.class));
                }
                break;
            case R.id.imv_mission_close:
                if (rlly_mission.getVisibility() == View.VISIBLE) {
                    rlly_mission.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void clickPlug() {
        // If the plugin app is missing, the user goes to the plugin list with the package to
        // return to. Otherwise the plugin's import screen is started by implicit action with the
        // current ggid, and its result reaches the activity under request code 3. Any exception,
        // such as no activity matching the action, is only printed.
        try {
            if (!ReaderApplication.getInstance().isAppInstalled(
                    "com.evrotia.nativereaderplugin")) {
                Intent intent = new Intent();
                intent.setClass(activity, PlugListActivity.class);
                intent.putExtra("backPackageName", "com.evrotia.nativereaderplugin");
                startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
            } else {
                Intent intent = new Intent(pageName + ".BookREActivity");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("ggid", PrefUtil.getString(getActivity(), "ggid"));
                intent.setAction(pageName + ".BookREActivity");
                activity.startActivityForResult(intent, 3);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBottomDialog() {
        // The dialog is built once and reused. Its recommendation texts and covers are filled only
        // at creation, so they show bottomList as it was then, and only if it was non-null.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.iPhone_style_options_dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.dialog_bookself_bottom, null);
            ImageView mIv_recommend_left_1 = view.findViewById(R.id.iv_index_limit_free_1);
            ImageView mIv_recommend_left_2 = view.findViewById(R.id.iv_index_limit_free_2);
            ImageView mIv_recommend_left_3 = view.findViewById(R.id.iv_index_limit_free_3);
            ImageView mIv_recommend_left_vice_1 = view.findViewById(R.id.icon_left1);
            ImageView mIv_recommend_left_vice_2 = view.findViewById(R.id.icon_left2);
            ImageView mIv_recommend_left_vice_3 = view.findViewById(R.id.icon_left3);
            ImageView iv_index_free = view.findViewById(R.id.tv_index_free);
            TextView mTv_recommend_bookname_1 = view.findViewById(R.id.textView1);
            TextView mTv_recommend_bookname_2 = view.findViewById(R.id.textView2);
            TextView mTv_recommend_bookname_3 = view.findViewById(R.id.textView3);
            TextView editor = view.findViewById(R.id.tv_editor);
            TextView mTv_recommend_author_time_1 = view.findViewById(R.id.tv_type1);
            TextView mTv_recommend_author_time_2 = view.findViewById(R.id.tv_type2);
            TextView mTv_recommend_author_time_3 = view.findViewById(R.id.tv_type3);
            RelativeLayout mRl_recommend_book_1 = view.findViewById(R.id.iv_index_lay1);
            RelativeLayout mRl_recommend_book_2 = view.findViewById(R.id.iv_index_lay2);
            RelativeLayout mRl_recommend_book_3 = view.findViewById(R.id.iv_index_lay3);
            View mbt_go_bookstore = view.findViewById(R.id.bt_go_bookstore);
            View mbt_pull_in_novel = view.findViewById(R.id.bt_pull_in_novel);
            mRl_recommend_book_1.setOnClickListener(this);
            mRl_recommend_book_2.setOnClickListener(this);
            mRl_recommend_book_3.setOnClickListener(this);
            mbt_go_bookstore.setOnClickListener(this);
            mbt_pull_in_novel.setOnClickListener(this);

            // The cover width is a quarter of the screen width and the height is 4/3 of that in
            // integer math: a width of 1000 gives 250, and 250 / 3 * 4 = 332.
            int offset = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 4;
            int height = offset / 3 * 4;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(offset, height);
            mIv_recommend_left_1.setLayoutParams(params);
            mIv_recommend_left_2.setLayoutParams(params);
            mIv_recommend_left_3.setLayoutParams(params);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            if (bottomList != null) {
                mTv_recommend_bookname_1.setText(getName(0));
                mTv_recommend_bookname_2.setText(getName(1));
                mTv_recommend_bookname_3.setText(getName(2));
                mTv_recommend_author_time_1.setText(getType(0));
                mTv_recommend_author_time_2.setText(getType(1));
                mTv_recommend_author_time_3.setText(getType(2));
                Glide.with(getActivity()).load(getPic(0))
                        .apply(new RequestOptions().placeholder(R.drawable.img_default)
                                .error(R.drawable.img_default_failed)).into(mIv_recommend_left_1);
                Glide.with(getActivity()).load(getPic(1))
                        .apply(new RequestOptions().placeholder(R.drawable.img_default)
                                .error(R.drawable.img_default_failed)).into(mIv_recommend_left_2);
                Glide.with(getActivity()).load(getPic(2))
                        .apply(new RequestOptions().placeholder(R.drawable.img_default)
                                .error(R.drawable.img_default_failed)).into(mIv_recommend_left_3);
            }
        }
        dialog.show();
    }

    /**
     * getPic, getName and getType return "" for an index past the end or a null entry. They
     * dereference bottomList, so callers must check it for null first, as showBottomDialog does.
     */
    private String getPic(int loc) {
        String pic="";
        if (bottomList.size()>loc && bottomList.get(loc)!=null){
            BookInfo bookInfo = bottomList.get(loc);
            pic = bookInfo.Webface;
        }

        return pic;
    }

    private String getName(int loc){
        String name="";
        if (bottomList.size()>loc && bottomList.get(loc)!=null){
            BookInfo bookInfo = bottomList.get(loc);
            name = bookInfo.BookName;
        }

        return name;
    }

    /**
     * Unlike the getters, this also handles a null bottomList.
     */
    private boolean getCanClick(int loc){
        return bottomList!=null && bottomList.size()>loc;
    }

    private String getType(int loc){
        String type="";
        if (bottomList.size()>loc && bottomList.get(loc)!=null){
            BookInfo bookInfo = bottomList.get(loc);
            if (bookInfo!=null){
                // Produces "type | author"; a null field is printed as "null".
                type = bookInfo.FtypeName+" | " + bookInfo.Author;
            }
        }

        return  type;
    }

    //继续读
    private void current_read_Jump() {
        // Asks BookHistoryTask for the stored record of bookHistory's book, then opens the book.
        // The book's identity comes from bookHistory, while the returned record only supplies the
        // chapter: menu_id when it is positive, otherwise 1. Because menuId is at least 1, the
        // continueread extra is always 1.
        new BookHistoryTask(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ReadRecord book = (ReadRecord) msg.obj;
                BookInfo bookInfo = new BookInfo();
                bookInfo.BookId = bookHistory.book_id;
                bookInfo.BookName = bookHistory.book_name;
                bookInfo.Author = bookHistory.author_name;
                bookInfo.nativeFilePath = bookHistory.nativeFilePath;
                bookInfo.dependType = bookHistory.dependType;
                int menuId;
                int continueread;
                if (book != null && book.menu_id > 0) {
                    menuId = book.menu_id;
                    continueread = 1;
                } else {
                    continueread = 1;
                    menuId = 1;
                }
                Intent i = new Intent();
                // A book with a non-zero dependType belongs to a plugin and goes to startPlugin;
                // dependType 0 opens the built-in reader.
                if (bookInfo.dependType != 0) {
                    startPlugin(bookInfo.BookId, bookInfo.nativeFilePath, bookInfo.dependType);
                } else {
                    i.putExtra("bookInfo", bookInfo);
                    i.putExtra("from", "bookself");
                    i.putExtra("menuid", menuId);
                    AppPaths sp = AppPaths.getInstance(activity);
                    // A reading-effect value of "0" or "2" picks the paging reader, and any other
                    // value the vertical reader; the default is "0".
                    String effects = sp.getString2("rdreadspecialeffects",
                            "0");
                    if (effects.equals("0") || effects.equals("2")) {
                        i.setClass(activity, BookReadActivity.class);
                    } else {
                        i.setClass(activity, BookReadVerticalActivity.class);
                    }
                    i.putExtra("continueread", menuId < 1 ? 0 : continueread);
                    // Started for a result with BOOKSELF_REFRESH so that onActivityResult can read
                    // the returned history.
                    activity.startActivityForResult(i, BOOKSELF_REFRESH);
                    activity.overridePendingTransition(R.anim.push_left_in,
                            R.anim.alpha_out);
                }
                return false;
            }
        }), bookHistory.book_id).dispatchRecord();
    }

    //切换列表/网格显示样式
    private void changeShowMode() {
        // Cancels a pending shelf load first so its result cannot redraw the layout being left.
        cancelPreAction();
        // Toggles between list (1) and grid (2), saves the choice, swaps the visible view and
        // rebinds the newly visible adapter, creating it on first use.
        if (flag == 1) {
            flag = 2;
            setSelect(2);
            lv_bookself.setVisibility(View.GONE);
            gr_bookself.setVisibility(View.VISIBLE);
            setDeleteGone();
            PrefUtil.putInt(activity, "bookrack", "bookrack_list_or_grid", flag);
            refreshGridViewCollection();
        } else {
            flag = 1;
            setSelect(1);
            lv_bookself.setVisibility(View.VISIBLE);
            gr_bookself.setVisibility(View.GONE);
            setDeleteGone();
            PrefUtil.putInt(activity, "bookrack", "bookrack_list_or_grid", flag);
            refreshCollection();
        }
    }

    //判断更新减去当前的更新
    private void checkUpdateCount(int isUpdate) {
        // Subtracts the deleted updated books from the stored badge count: a count of 5 with 2
        // such deletions becomes 3. No lower bound is applied.
        if (isUpdate != 0) {
            int count = PrefUtil.getInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", 0);
            count = count - isUpdate;
            PrefUtil.putInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", count);
        }
    }

    private void initPop() {
        // The PopupWindow is created once, and outside touches dismiss it.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setOutsideTouchable(true);
        updatePop();
    }

    /**
     * Leaves edit mode: resets the select-all button, hides the delete bar, and clears and rebinds
     * the adapter of the active layout. Only the adapter that matches flag is touched, so the
     * other keeps its state.
     */
    public void setDeleteGone() {

        if (selectAllBt != null) {
            selectAllBt.setText(R.string.collection_all);
            selectAllBt.setTag(false);
        }
        if (deleteMenu != null) {
            deleteMenu.setVisibility(View.GONE);
        }
        if (bookselfAdapter != null && flag == 1) {
            bookselfAdapter.checkedStates.clear();
            bookselfAdapter.editMode = false;
            bookselfAdapter.setBooks(collListTemp);
        }
        if (bookSelfGvAdapter != null && flag == 2) {
            bookSelfGvAdapter.checkedItems.clear();
            bookSelfGvAdapter.editMode = false;
            bookSelfGvAdapter.setBooks(collListTemp);
        }
    }

    /**
     * Same as setDeleteGone but without rebinding the books. It is used before popup actions that
     * reload or rebind on their own.
     */
    public void setDeleteGoneWithoutRefresh() {

        if (selectAllBt != null) {
            selectAllBt.setText(R.string.collection_all);
            selectAllBt.setTag(false);
        }
        if (deleteMenu != null) {
            deleteMenu.setVisibility(View.GONE);
        }
        if (bookselfAdapter != null && flag == 1) {
            bookselfAdapter.checkedStates.clear();
            bookselfAdapter.editMode = false;
        }
        if (bookSelfGvAdapter != null && flag == 2) {
            bookSelfGvAdapter.checkedItems.clear();
            bookSelfGvAdapter.editMode = false;
        }
    }

    private void setSelect(int select) {
        // Grid mode (2) uses the first menu array and list mode the second. onItemClick maps popup
        // positions 0 to 3 to switch layout, refresh, delete and import.
        if (select == 2) {
            pop_datas = getResources().getStringArray(R.array.bookrackmenuone);
        } else {
            pop_datas = getResources().getStringArray(R.array.bookrackmenutwo);
        }
        updatePop();
    }

    //用于同步更新
    public void getListAfterSYN(boolean flag) {
        // Cancels any running load before starting a new one with the given network flag.
        Logger.debug(TAG, "getListAfterSYN");
        cancelPreAction();
        getCollection(flag);
    }

    public void getCollection(boolean hasIntetnet) {
        // localFlag is 1 only when the network may be used and the shelf already holds entries,
        // the placeholder included; otherwise it is 0. The task's result arrives through handler.
        isRefresh = true;
        Logger.debug(TAG, "getCollection");
        int localFlag = 0;
        if (hasIntetnet && collListTemp.size() > 0) {
            localFlag = 1;
        }
        collectionUtil = new AppConstants(activity, handler, hasIntetnet);
        collectionUtil.execute(localFlag);
    }

    //历史记录
    public void downHistory() {
        String ggid = PrefUtil.getString(activity, "ggid");
        // Runs only for a logged-in user. The record lands in bookHistory asynchronously, so
        // current_read_Jump must not run before it arrives.
        if (ggid != null) {
            BookHistoryTask downHistoryTask = new BookHistoryTask(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    bookHistory = (ReadRecord) msg.obj;
                    return false;
                }
            }));
            downHistoryTask.execute(9, ggid);
        }

    }

    private void current_read() {
    }

    private void brevityShowCurrentTips() {
    }

    public void setiv_new_tip(boolean isNewTip) {

    }

    private void refreshCollection() {
        updateRed();
        // The list adapter is created on first use and afterwards only given the list again.
        if (bookselfAdapter == null) {
            bookselfAdapter = new BookCollectionAdapter(activity, collListTemp, this);
            lv_bookself.setAdapter(bookselfAdapter);
        } else {
            bookselfAdapter.setBooks(collListTemp);
        }
        Logger.debug(TAG, "refreshCollection");
        isRefresh = false;
    }

    /**
     * Grid adapter, created by refreshGridViewCollection. It stays null until the grid has been
     * shown once, which is why several callers check it.
     */
    private BookSelfGvAdapter bookSelfGvAdapter;

    private void refreshGridViewCollection() {
        updateRed();
        if (bookSelfGvAdapter == null) {
            bookSelfGvAdapter = new BookSelfGvAdapter(activity, collListTemp, this);
            gr_bookself.setAdapter(bookSelfGvAdapter);
            bookSelfGvAdapter.setListener(this);
        } else {
            bookSelfGvAdapter.setBooks(collListTemp);
        }
        Logger.debug(TAG, "refreshGridViewCollection");
        isRefresh = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the add-book option sheet together with the view.
        IPhoneStyle.releaseIPhoneStyleOptions(mBookAdd);
    }


    private void refreshAdvise() {
        // Each message becomes one flipper page whose click depends on its type. "0" opens book
        // detail with url parsed as the book id, and a non-numeric url is caught and printed. "1"
        // opens url in WebActivity. "2" opens attendance, but only for a logged-in user. Flipping
        // starts only when there is more than one page.
        if (!adviceList.isEmpty()) {
            for (int i = 0; i < adviceList.size(); i++) {
                final MessageInfo advice = adviceList.get(i);
                View adviceView = LayoutInflater.from(activity)
                        .inflate(R.layout.item_viewflipper_advice, null);
                TextView adviceTV = (TextView) adviceView
                        .findViewById(R.id.tv_user_advise);
                adviceTV.setText(advice.msg != null ? advice.msg : "");
                adviceView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String type = advice.type;
                        if ("0".equals(type)) {//跳转到详情页
                            try {
                                BookInfo book = new BookInfo();
                                book.BookId = Integer.parseInt(advice.url);
                                Intent intent = new Intent();
                                intent.putExtra("bookInfo", book);
                                intent.setClass(activity, BookDetailActivity.class);
                                startActivity(intent);
                                activity.overridePendingTransition(
                                        R.anim.push_left_in, R.anim.alpha_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("1".equals(type)) {//跳转到html
                            Intent intent = new Intent(activity,
                                    WebActivity.class);
                            intent.putExtra("pageid", 10);
                            intent.putExtra("url", advice.url);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(
                                    R.anim.push_left_in, R.anim.alpha_out);
                        } else if ("2".equals(type)) {//签到
                            ggid = PrefUtil.getString(activity, "ggid");
                            if (!StringUtils.isEmpty(ggid)) {
                                activity.startActivity(new Intent(activity, UserAttendanceActivity.class));
                            }
                        }
                    }
                });
                adviseVF.addView(adviceView);
            }
            adviseVF.setInAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.push_up_in));
            adviseVF.setOutAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.push_up_out));
            vf_user_layout.setVisibility(View.VISIBLE);
            if (adviseVF != null && adviseVF.getChildCount() > 1) {
                adviseVF.startFlipping();
            } else {
                adviseVF.stopFlipping();
            }
        } else {
            vf_user_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the books of bookList that are not already on the shelf, matched by BookId, and also
     * removes the matched books from bookList itself. Example: bookList ids 1, 2, 3 with shelf ids
     * 2 and 9 returns 1 and 3.
     */
    private List<BookInfo> classify(List<BookInfo> bookList) {
        List<BookInfo> returnList = new ArrayList<BookInfo>();
        List<BookInfo> tempList = new ArrayList<BookInfo>();
        int size = bookList.size();
        int collectSize = collListTemp.size();
        int i;
        for (i = 0; i < size; i++) {
            for (int j = 0; j < collectSize; j++) {
                if (bookList.get(i).BookId == collListTemp.get(j).BookId) {
                    tempList.add(bookList.get(i));
                    break;
                }
            }
        }
        for (i = 0; i < tempList.size(); i++) {
            bookList.remove(tempList.get(i));
        }
        returnList.addAll(bookList);
        return returnList;
    }

    /**
     * Deletes the cached content of every book id across all areas, then reports the areas as a
     * comma list with a trailing comma: areas 3 and 7 give "3,7,". No request is sent when the
     * list is empty.
     */
    private void deleteBookCach(List<RecommendItem> areaResult) {
        if (areaResult != null) {
            List<Integer> bookIdList = new ArrayList<Integer>();
            StringBuffer areas = new StringBuffer();
            for (int i = 0; i < areaResult.size(); i++) {
                RecommendItem recommendItem = areaResult.get(i);
                bookIdList.addAll(recommendItem.book_id);
                areas.append(recommendItem.area_id + ",");
            }
            for (int i = 0; i < bookIdList.size(); i++) {
                CacheManager.getInstance().deleteBook(bookIdList.get(i));
            }
            if (areas.toString().length() > 0) {
                new AreaResultTask(activity, handler, areas.toString())
                        .execute();
            }
        }

    }

    private void collectBook(List<BookInfo> bookList) {
        // Saves the recommended books to the shelf for the user, or for "tourist", with
        // CollectBookTask mode 1; a 1005 reply is only logged.
        String userType = PrefUtil.getString(getActivity(), "ggid");
        if (userType == null || userType.equals("")) {
            userType = "tourist";
        }
        CollectBookTask task = new CollectBookTask(activity, bookList, userType,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1005:
                                Log.e(TAG, "collect success");
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                }));
        task.execute(1);
    }

    private void getPlugins() {
    }

    public void updatePluginUI() {
        Logger.debug(TAG, "hasReadRecord:" + hasReadRecord);
        // Once a reading record has come back, the plugin strip is not redrawn.
        if (hasReadRecord) {
            return;
        }

        // Marks a visible plugin entry as installed when its matching package is found; ids 1, 2
        // and 3 each map to one plugin package. Integer.valueOf requires a numeric Id.
        List<PluginPackageInfo> infos = getPluginBeans();
        if (infos != null && infos.size() > 0) {
            for (PluginPackageInfo info : infos) {
                ArrayList<PlugItem> pluginInfos = this.pluginInfos;
                if (pluginInfos != null) {
                    for (PlugItem item : pluginInfos) {
                        switch (Integer.valueOf(item.Id)) {
                            case 1:
                                if ("com.evrotia.nativereaderplugin".equals(info.getPakageName())) {
                                    item.hasOccur = true;
                                }
                                break;
                            case 2:
                                if ("com.evrotia.transcodingplugin".equals(info.getPakageName())) {
                                    item.hasOccur = true;
                                }
                                break;
                            case 3:
                                if ("com.evrotia.voicebookplugin".equals(info.getPakageName())) {
                                    item.hasOccur = true;
                                }
                                break;
                        }
                    }
                }
            }
        }
        ArrayList<PlugItem> pluginInfos = this.pluginInfos;
        if (pluginInfos != null && pluginInfos.size() > 0) {
            Logger.debug(TAG, "==================updatePluginUI");
            int position = 0;
            for (final PlugItem pluginInfo : pluginInfos) {
                final ReadRewardParam rfp = new ReadRewardParam(activity);
                String pluginName = "";
                switch (Integer.valueOf(pluginInfo.Id)) {
                    case 1:
                        pluginName = getString(R.string.plugin_native);
                        break;
                    case 2:
                        pluginName = getString(R.string.plugin_search);
                        break;
                    case 3:
                        pluginName = getString(R.string.plugin_voice);
                        break;
                }
                rfp.setText(pluginName);
                // Colours depend on the first entry. If the first is installed (bg_index 0), later
                // installed entries get no colour and missing ones the _bea593 colour. If the
                // first is missing (bg_index 1), later installed entries get the _7c7c7c colour
                // and missing ones none.
                if (pluginInfo.hasOccur) {//插件已存在
                    if (position == 0) {
                        rfp.setBackgroundColors(0);
                        bg_index = 0;
                    } else {
                        if (bg_index == 0) {
                            rfp.setBackgroundColors(0);
                        } else if (bg_index == 1) {
                            rfp.setBackgroundColors(ReaderApplication.getInstance().getResources().getColor(R.color._7c7c7c));
                        }
                    }
                    rfp.setUIForDownloaded();
                } else {
                    if (position == 0) {
                        rfp.setBackgroundColors(0);
                        bg_index = 1;
                    } else {
                        if (bg_index == 0) {
                            rfp.setBackgroundColors(ReaderApplication.getInstance().getResources().getColor(R.color._bea593));
                        } else if (bg_index == 1) {
                            rfp.setBackgroundColors(0);
                        }
                    }
                    rfp.setUIForUnDownload();
                }
                // The first and last entries get weight 9 and middle ones 10, so three entries
                // give 9, 10, 9. A single entry takes the last-entry branch and gets the line and
                // the padding.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                if (position == pluginInfos.size() - 1) {
                    rfp.setLine(true);
                    rfp.setTV_Padding();
                    layoutParams.weight = 9;
                } else {
                    rfp.setLine(false);
                    if (position == 0) {
                        layoutParams.weight = 9;
                    } else {
                        layoutParams.weight = 10;
                    }
                }
                // Only a plugin that is not installed opens the install dialog.
                rfp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!pluginInfo.hasOccur) {
                            showDilog(Integer.valueOf(pluginInfo.Id), rfp);
                        }
                    }
                });
                position++;
            }
        }
    }

    private void showDilog(int plugId, ReadRewardParam rfp) {
        String content = "";
        String title = "";
        // Dialogs replace rather than stack, because any earlier one is cancelled first. Unknown
        // ids leave the title and content empty. The button shows the confirm text without a
        // progress bar and the download-install text with one.
        ProgressBar pb = rfp.getProgressBar();
        if (readerDialog != null) {
            readerDialog.cancel();
        }

        switch (plugId) {
            case 1:
                content = activity.getResources().getString(
                        R.string.native_read_content);
                title = activity.getResources().getString(R.string.native_read);
                break;
            case 2:
                content = activity.getResources().getString(
                        R.string.transform_content);
                title = activity.getResources().getString(
                        R.string.transform_read);
                break;
            case 3:
                content = activity.getResources().getString(
                        R.string.voice_content);
                title = activity.getResources().getString(R.string.voice_read);
                break;
            default:
                break;
        }
        String btnTxt = (pb == null) ? activity.getResources().getString(
                R.string.confirm_str) : activity.getResources().getString(
                R.string.down_install);

        readerDialog = new CommonDialog(activity, R.style.readerDialog, 12,
                R.drawable.read_plug_title, title, content, btnTxt, this,
                plugId, pb, rfp);
        readerDialog.show();
    }

    @Override
    public void onDialogClick2(int mark, int mPluginId, ProgressBar pb,
                               ReadRewardParam rfp) {
        Logger.debug(TAG, "======onDialogClick===" + pb + "=====" + rfp);
        // Records that a dialog button was pressed, so the next onResume redraws the plugin strip.
        hasOnclick = true;
    }

    //插件下载安装情况
    private List<PluginPackageInfo> getPluginBeans() {
        // Collects the installed packages with the given sharedUserId, excluding the host app
        // itself, as plugin candidates.
        List<PluginPackageInfo> infos = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> pkgs = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo pkg : pkgs) {
            String pluginName = pkg.packageName;
            if ("com.evrotia".equals(pkg.sharedUserId) && !"com.evrotia.bookv4".equals(pluginName)) {
                PluginPackageInfo info = new PluginPackageInfo();
                info.setPakageName(pluginName);
                infos.add(info);
            }
        }
        return infos;
    }

    /**
     * Up to three bottom recommendations from the handler; null until the first non-empty result.
     */
    private List<BookInfo> bottomList;

    private void updateUI(Object obj, boolean isNeedRetry) {
        // Stops the refresh spinner for any result.
        customProgress.setRefreshing(false);
        if (obj != null) {
            List<BookInfo> bookList = (List<BookInfo>) obj;
            if (!bookList.isEmpty()) {
                // Books flagged isDelete are dropped. The list is replaced in place so both
                // adapters keep the same reference, and a blank BookInfo is appended as the final
                // placeholder cell.
                List<BookInfo> tempList = new ArrayList<>();
                for (BookInfo info : bookList) {
                    if (!info.isDelete) {
                        tempList.add(info);
                    }
                }
                collListTemp.clear();
                collListTemp.addAll(tempList);
                BookInfo b = new BookInfo();
                collListTemp.add(b);
                if (flag == 1) {
                    refreshCollection();
                } else {
                    refreshGridViewCollection();
                }
                // Holding only the placeholder means there is nothing to show.
                if (collListTemp == null || collListTemp.isEmpty()
                        || collListTemp.size() == 1) {
                    updateNoDataView();
                } else {
                    noCollectView.setVisibility(View.GONE);
                    collectionView.setVisibility(View.VISIBLE);
                }
            } else {
                // An empty result triggers one recommendation request when retry is allowed; see
                // status.
                if (isNeedRetry && status == 0) {
                    status = 1;
                    getRecomment();
                } else {
                    updateNoDataView();
                }
            }
            // The header list is filtered again against the new shelf, so books just added drop
            // out of the header.
            if (tempTopList != null) {
                tempTopList = classify(tempTopList);
                headViewAdapter.bindItems(tempTopList);
            }
        } else {
            updateNoDataView();
        }
        // The first result of any kind, even null, starts the single top-list request.
        if (!loadTop) {
            loadTop = true;
            BookshelfTopTask topTask = new BookshelfTopTask(activity, handler);
            topTask.execute();
        }
    }

    //书架推荐
    private void getRecomment() {
        recommentUtil = new RecommendTask(this.getActivity(), handler);
        recommentUtil.execute();
    }

    private void updateNoDataView() {
        Logger.debug(TAG, "no data");
        // Hides the shelf and shows the empty view with its two tips and the boutique link; the
        // tips are set only while attached.
        collectionView.setVisibility(View.GONE);
        noCollectView.setVisibility(View.VISIBLE);
        go_boutique.setVisibility(View.VISIBLE);
        if (activity != null) {
            noDataTips.setText(activity.getResources().getString(R.string.booself_no_tips_1));
            noDataTips2.setText(activity.getResources().getString(R.string.booself_no_tips_2));
        }
    }


    private void startPlugin(int bookId, String nativeFilePath, int dependType) {
        String manifestid = "";
        String actionName = "";
        // Picks the plugin that must be installed: dependType 1 needs the transcoding plugin
        // package, and 2 to 4 need pageName.
        if (dependType == 1) {
            manifestid = "com.evrotia.transcodingplugin";
        } else if (dependType == 2
                || dependType == 3
                || dependType == 4) {
            manifestid = "com.evrotia.nativereaderplugin";
        }
        if (ReaderApplication.getInstance().isAppInstalled(manifestid)) {
            Intent intent = null;
            // dependType 1 opens the plugin's book detail by implicit action and returns. 2 opens
            // BookNativeReadActivity, and 3 and 4 open BookReadActivity, each inside pageName
            // through an explicit ComponentName that takes precedence over the action.
            switch (dependType) {
                case 2:
                    intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("native_book_id", bookId);
                    intent.putExtra("native_book_path", nativeFilePath);
                    intent.putExtra("continueread", 1);
                    actionName = pageName + ".BookNativeReadActivity";
                    break;
                case 1:
                    //传递参数 跳转书籍详情
                    isReturnFromPlugin = true;
                    Intent intent1 = new Intent(
                            "com.evrotia.transcode.bookdetail");
                    intent1.putExtra("bookId", bookId);
                    activity.startActivity(intent1);
                    activity.overridePendingTransition(
                            R.anim.push_left_in, R.anim.alpha_out);
                    return;
                case 3:
                    //传递参数 跳转阅读页
                    intent = new Intent(
                            "com.evrotia.nativereaderplugin.BookReadActivity");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("native_book_id", bookId);
                    intent.putExtra("native_book_path", nativeFilePath);
                    intent.putExtra("continueread", 1);
                    intent.putExtra("dependType", dependType);
                    actionName = pageName + ".BookReadActivity";
                    break;
                case 4:
                    //传递参数 跳转阅读页
                    intent = new Intent(
                            "com.evrotia.nativereaderplugin.BookReadActivity");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("native_book_id", bookId);
                    intent.putExtra("native_book_path", nativeFilePath);
                    intent.putExtra("continueread", 1);
                    intent.putExtra("dependType", dependType);
                    actionName = pageName + ".BookReadActivity";
                    Logger.debug(TAG, "startPlugin bookid" + bookId);
                    break;
                default:
                    break;
            }
            ComponentName comp = new ComponentName(pageName,
                    actionName);
            intent.setComponent(comp);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else {
            // When the needed plugin is missing, the user goes to the plugin list.
            Intent intent = new Intent();
            intent.setClass(activity, PlugListActivity.class);
            intent.putExtra("backPackageName", "com.evrotia.nativereaderplugin");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.alpha_out);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // The last position is the placeholder, so long-pressing it never enters edit mode; edit
        // mode is entered only once.
        if (position != collListTemp.size() - 1) {
            if (flag == 1) {
                if (!bookselfAdapter.editMode) {
                    bookselfAdapter.editMode = true;
                    deleteMenu.setVisibility(View.VISIBLE);
                    bookselfAdapter.notifyDataSetChanged();
                }
            } else {
                if (!bookSelfGvAdapter.editMode) {
                    bookSelfGvAdapter.editMode = true;
                    deleteMenu.setVisibility(View.VISIBLE);
                    bookSelfGvAdapter.notifyDataSetChanged();
                }
            }
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppPaths sp = AppPaths.getInstance(activity);
        sp.getString2("rdreadspecialeffects", "0");
        BookInfo book;
        // Only lv_collection clicks go on to selection or reading; grid taps are handled by
        // onItemClick(View, int).
        if (parent.getId() == R.id.lv_collection
                || parent.getId() == R.id.recycle_view) {
            book = collListTemp.get(position);
            // Starts BookrackRefreshTask for a book flagged as newly updated, on every click,
            // including in edit mode.
            if (book.IsNewUpdate == 1) {
                new BookrackRefreshTask(activity, book.BookId).execute();
            }
            if (parent.getId() == R.id.lv_collection) {
                if (bookselfAdapter.editMode) {// 编辑状态
                    CheckBox checkBox = (CheckBox) view
                            .findViewById(R.id.cb_collection_delete);
                    boolean isChk = checkBox.isChecked();
                    checkBox.setChecked(!isChk);
                    bookselfAdapter.checkedStates.put(position, !isChk);
                    bookselfAdapter.notifyDataSetChanged();
                } else {
                    // Prefers the stored CollBookBean for the book and falls back to one built
                    // from BookInfo. Id, title and update flag are then overwritten from BookInfo,
                    // so the reader gets the shelf's current values.
                    CollBookBean collBookBean = CollBookHelper.getsInstance().findBookById(book.BookId+"");
                    if(collBookBean==null){
                        collBookBean = book.getCollBookBean();
                    }
                    collBookBean.set_id(book.BookId+"");
                    collBookBean.setTitle(book.BookName);
                    collBookBean.setIsUpdate(book.IsNewUpdate == 1);
                    Intent intent = new Intent(activity, BookReadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_coll_book", collBookBean);
                    bundle.putSerializable("bookInfo", book);
                    bundle.putBoolean("extra_is_collected", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    updateBook(position);
                }
            }
        } else if (parent.getId() == R.id.pop_lv) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            /** 退出编辑 */
            setDeleteGoneWithoutRefresh();
            // Every popup choice first closes the popup and leaves edit mode without rebinding,
            // because each choice reloads or redraws on its own.
            switch (position) {
                case 0:
                    // 切换显示模式
                    changeShowMode();
                    break;
                case 1:
                    // Refresh shows the spinner, cancels a pending load and reloads with the
                    // network allowed.
                    customProgress.setRefreshing(true);
                    cancelPreAction();
                    getCollection(true);
                    break;
                case 2: // 删除书籍
                    // 显示删除菜单
                    mScrollableLayout.setToTop(true);
                    // The header is scrolled to the top before the delete bar appears. Nothing
                    // happens if the adapter is missing or already editing.
                    if (flag == 1) {
                        if (bookselfAdapter == null || bookselfAdapter.editMode) {
                            return;
                        }
                        bookselfAdapter.editMode = true;
                        deleteMenu.setVisibility(View.VISIBLE);
                        if (bookselfAdapter != null) {
                            bookselfAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (bookSelfGvAdapter == null || bookSelfGvAdapter.editMode) {
                            return;
                        }
                        bookSelfGvAdapter.editMode = true;
                        deleteMenu.setVisibility(View.VISIBLE);
                        bookSelfGvAdapter.notifyDataSetChanged();

                    }
                    break;

                case 3:
                    //导入插件
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    Analytics.onEvent(activity, "import_localnovel",
                            "bookshelf_menu");
                    clickPlug();
                    break;

            }
        }
    }


    private void updateBook(int position) {
        // Stamps addTime with the current local time as "yyyy-MM-dd HH:mm:ss" and sets
        // isReturnReadBook so onResume rebinds the adapter. It then saves the book silently with
        // CollectBookTask mode 4, leaving userFlag set for collectBooks.
        BookInfo book = collListTemp.get(position);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String timeString = df.format(date);
        book.addTime = timeString;
        if (collListTemp.size() > 0) {
            isReturnReadBook = true;
            userFlag = PrefUtil.getString(getActivity(), "ggid");
            if (userFlag == null || userFlag.equals("")) {
                userFlag = "tourist";
            }
            Log.e("BookSelf", "addTime:" + collListTemp.get(position).addTime);
            collectionAsynUtil = new CollectBookTask(activity, userFlag, book, collListTemp);
            collectionAsynUtil.setShowMessage(false);
            collectionAsynUtil.execute(4);
        }

    }

    /**
     * Saves the books with mode 1 for userFlag, which updateBook fills; before that call userFlag
     * is null.
     */
    private void collectBooks(List<BookInfo> bookList) {
        collectionAsynUtil = new CollectBookTask(activity, bookList,
                userFlag, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1005:
                        Log.e("BookSelf", "3g******collect,,success");
                        break;

                    default:
                        break;
                }
                return false;
            }
        }));
        collectionAsynUtil.setShowMessage(false);
        collectionAsynUtil.execute(1);
    }

    /**
     * Set by updateBook; the next onResume clears it and rebinds the active adapter once.
     */
    private boolean isReturnReadBook;

    private void cancelPreAction() {
        // Cancels only the load most recently started by getCollection.
        if (collectionUtil != null) {
            collectionUtil.cancel(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "isvisibleTouser:" + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        Analytics.onPageStart("bookSelf");

        // All resume work happens only while the shelf is the visible page of MainActivity.
        if (activity.isBookselfShowing()) {
            Logger.debug(TAG, "onResume hasOnclick:" + hasOnclick);
            // The first resume after onCreate is skipped because onCreateView has already loaded
            // the shelf. Later resumes reload only when refresh_bookrack is set, and the flag is
            // cleared first so the reload happens once.
            if (isOnCreate) {
                isOnCreate = false;
            } else {
                //需要刷新时重新获取书架
                boolean refreshflag = PrefUtil.getBoolean(activity, "bookrack", "refresh_bookrack");
                if (refreshflag) {
                    PrefUtil.putBoolean(activity, "bookrack", "refresh_bookrack", false);
                    Logger.debug(TAG, "onResume getList");
                    getCollection(false);
                }
            }
            if (hasOnclick) {
                hasOnclick = false;
                updatePluginUI();
            }
            //登录后获取阅读记录
            boolean needUpdate = PrefUtil.getBoolean(activity, "attend", "login");
            // After a login the flag is cleared, the shelf is reloaded with the network allowed,
            // the reading record is downloaded, and LoginSyncTask runs when ggid is non-empty.
            String ggid = PrefUtil.getString(activity, "ggid");
            if (needUpdate) {
                PrefUtil.putBoolean(activity, "attend", "login", false);
                getCollection(true);
                downHistory();
                if (!StringUtils.isEmpty(ggid)) {
                    new LoginSyncTask(activity, handler, true).execute(ggid);
                }
            }
            // The adapter that matches the current flag must exist by this point.
            if (isReturnReadBook) {
                isReturnReadBook = false;
                if (flag == 1) {
                    bookselfAdapter.setBooks(collListTemp);
                } else {
                    bookSelfGvAdapter.setBooks(collListTemp);
                }
            }
        }
    }

    private void updateRed() {
        PrefUtil.getInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("bookSelf");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Logger.debug(TAG, "onScrollStateChanged ");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a BOOKSELF_REFRESH result that carries a history record counts. hasReadRecord then
        // blocks updatePluginUI, and shortcutBt of 0 stops the plugin-list message from redrawing
        // the strip. A pending refresh_current_tips flag is cleared.
        if (requestCode == BOOKSELF_REFRESH && data != null) {
            Log.e("Bookself", "onActivityResult......");
            ReadRecord book = (ReadRecord) data.getSerializableExtra("history");
            if (book != null) {
                hasReadRecord = true;
                shortcutBt = 0;
                boolean refresh = PrefUtil.getBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_current_tips");
                if (refresh) {
                    //取消该状态
                    PrefUtil.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_current_tips", false);
                    brevityShowCurrentTips();
                }
            }
        }
    }

    @Override
    public boolean onOptionClick(IPhoneStyle.OptionsInfo info, int position) {
        // Handles only the add-book sheet: option 0 opens the book store and option 1 the import
        // plugin. It always returns true.
        if (info == mBookAdd) {
            switch (position) {
                case 0:
                    //书城
                    activity.openBookStore();
                    break;
                case 1:
                    //插件
                    clickPlug();
                    break;
            }
        }
        return true;
    }

    @Override
    public void onItemClick(View view, int position) {
        AppPaths sp = AppPaths.getInstance(activity);
        sp.getString2("rdreadspecialeffects", "0");
        BookInfo book = collListTemp.get(position);
        if (book.IsNewUpdate == 1) {
            new BookrackRefreshTask(activity, book.BookId).execute();
        }
        if (bookSelfGvAdapter.editMode) {// 编辑状态
            CheckBox checkBox = (CheckBox) view
                    .findViewById(R.id.cb_collection_delete1);
            boolean isChk = checkBox.isChecked();
            checkBox.setChecked(!isChk);
            bookSelfGvAdapter.checkedItems.put(position, !isChk);
            bookSelfGvAdapter.notifyDataSetChanged();
        } else {
            CollBookBean collBookBean = CollBookHelper.getsInstance().findBookById(book.BookId+"");
            if(collBookBean==null){
                collBookBean = book.getCollBookBean();
            }
            collBookBean.set_id(book.BookId+"");
            collBookBean.setTitle(book.BookName);
            collBookBean.setIsUpdate(book.IsNewUpdate == 1);
            Intent intent = new Intent(activity, BookReadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_coll_book", collBookBean);
            bundle.putSerializable("bookInfo", book);
            bundle.putBoolean("extra_is_collected", false);
            intent.putExtras(bundle);
            startActivity(intent);

            updateBook(position);
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Grid long-press. It mirrors onItemLongClick(AdapterView...) and also ignores the
        // placeholder at the last position.
        if (position != collListTemp.size() - 1) {
            if (flag == 1) {
                if (!bookselfAdapter.editMode) {
                    bookselfAdapter.editMode = true;
                    deleteMenu.setVisibility(View.VISIBLE);
                    bookselfAdapter.notifyDataSetChanged();
                }
            } else {
                if (!bookSelfGvAdapter.editMode) {
                    bookSelfGvAdapter.editMode = true;
                    deleteMenu.setVisibility(View.VISIBLE);
                    bookSelfGvAdapter.notifyDataSetChanged();
                }
            }
        }

        return false;
    }
}
