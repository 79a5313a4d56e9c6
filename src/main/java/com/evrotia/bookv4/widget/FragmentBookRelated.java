/*
 * Shows three panels for the book open in BookDetailActivity: related books, a rank list in the
 * lo_reward_rank view, and a list of audio clips that can be played. The tasks started in onCreate
 * get the attached activity and the shared handler, and they report results back as handler
 * messages that fill the lists and refresh the adapters. Related books are cut into pages of three
 * for a gallery, with one dot view per page. Playback runs through MusicService: a tap marks an
 * item as loading and starts the service, and the service's "sendPlay" broadcast, received only
 * between onResume and onPause, marks it as playing.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.MusicService;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.PlugListActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.RelateBookAdapter;
import unnamed.RewardTopController;
import unnamed.VoiceListAdapter;
import unnamed.BookInfo;
import unnamed.PluginPackageInfo;
import unnamed.RankItem;
import unnamed.AudioItem;
import unnamed.AppPaths;
import unnamed.RelatedBooksTask;
import unnamed.RelatedBookLoadTask;
import unnamed.VoiceInformalTask;
import unnamed.Analytics;

/**
 * Acts as the click listener for the "more" layouts and as the item click listener for the audio
 * list, so both callbacks switch on the view id.
 */
public class FragmentBookRelated extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View mainView;
    private RelativeLayout relatedTipsTv;
    private View listV;
    private ListView Informallv;
    private RewardTopController adapter;
    private RelatedBooksTask bookRelatedUtil;
    private VoiceInformalTask voiceInformalUtil;
    private RelateBookAdapter introRelateAdapter;
    private LinearLayout ll_book_related_dot;
    private ReaderGallery gl_relate_book;
    private BookDetailActivity activity;
    /**
     * Holds a private copy of the latest related-book result, and refreshUI consumes it while it
     * cuts the list into pages.
     */
    private List<BookInfo> relatedBookList = null;
    /**
     * Holds one sub-list per gallery page, each with at most three books; the dot row shows one
     * dot per entry.
     */
    private List<List<BookInfo>> lists = new ArrayList<List<BookInfo>>();
    /**
     * Holds the page dots in page order; each dot's view id equals its page index.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private LinearLayout relate_more_book;
    private List<AudioItem> voiceLists = new ArrayList<AudioItem>();
    private VoiceListAdapter voiceAdapter;
    private List<RankItem> rankList;
    /**
     * Holds the index of the selected audio item; it falls back to 0 whenever the selection is
     * cleared.
     */
    private int myPosition = 0;
    private LinearLayout voiceMoreLo;
    /**
     * Holds the position the service last reported as started, so the handler can ignore reports
     * for items that are no longer selected.
     */
    private int serviceIndex ;
    /**
     * Blocks list taps while a playback request is pending; it is false from startPlayer until the
     * 1003 message arrives or one second passes.
     */
    private boolean isListClick = true;
    
    /**
     * Receives the background task results and the playback notice on the main thread, so each
     * case can touch views and adapters directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // An empty or null result hides the tips layout, but refreshUI still runs so
                    // that the pages and dots are rebuilt from whatever state is left.
                    if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
                        relatedBookList = new ArrayList<BookInfo>();
                        relatedBookList.addAll((List<BookInfo>) msg.obj);
                    } else {
                       relatedTipsTv.setVisibility(View.GONE);
                    }
                    refreshUI();
                    break;
                case 1002:
                    rankList=(List<RankItem>) msg.obj;
                    refreshFanRankUI();
                    break;
                case 1012:
                    // A null result leaves the current list untouched; otherwise the contents are
                    // replaced in place, because voiceAdapter holds this same list object.
                    if(msg.obj!=null){
                        List<AudioItem>list = (List<AudioItem>)msg.obj;
                        voiceLists.clear();
                        voiceLists.addAll(list);
                        voiceAdapter.notifyDataSetChanged();
                    }
                   
                    break;
               case 1003:
                    isListClick = true;
                    // Acts only when the reported position is still the selected one, for example
                    // after the user picked item 2 and the service reports 2; a late report for an
                    // old item changes nothing.
                    if(myPosition == serviceIndex){
                        voiceLists.get(myPosition).isLoading = false;
                        for (int i = 0; i < voiceLists.size(); i++) {
                            voiceLists.get(i).isPlay = false;
                        }
                        voiceLists.get(myPosition).isPlay = true;
                        voiceAdapter.notifyDataSetChanged();
                    }
                  break;
            }
            return false;
        }
    });
    
    private BroadcastReceiver message = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
          // Reacts only to the 1003 code and hands off to the handler, so the list update runs
          // through the same message path as the task results.
          if(intent.getExtras().getInt("message")==1003){
              Bundle  extras = intent.getExtras();
              serviceIndex = extras.getInt("position");
              handler.sendEmptyMessage(1003);
          }
          
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run by this point, so the request methods can read
        // activity.bookInfo, and each skips quietly when the activity or book is missing.
        requestData();

        requestList();

        requestVoiceList();
    }

    private void requestList() {
        if (activity != null && activity.bookInfo != null) {
            new RelatedBookLoadTask(activity, handler, activity.bookInfo.BookId).execute();
        }

    }

    private void requestVoiceList() {
        // The null check on voiceInformalUtil makes sure the audio list is requested only once for
        // each fragment instance.
        if (this.activity != null && this.activity.bookInfo != null && voiceInformalUtil == null) {
            voiceInformalUtil = new VoiceInformalTask(activity, handler);
            voiceInformalUtil.execute(activity.bookInfo.BookId + "", "1", "2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_book_related, container, false);
        initUI();
        // Rebuilds the adapter for a new view only when pages were already loaded, for example
        // when the view is recreated after the first results arrived; otherwise refreshUI creates
        // it later.
        if (introRelateAdapter != null) {
            if (lists.size() > 1) {
                ll_book_related_dot.setVisibility(View.VISIBLE);
                addDotView();
            } else {
                ll_book_related_dot.setVisibility(View.GONE);
            }
            introRelateAdapter = new RelateBookAdapter(gl_relate_book, activity, lists);
            gl_relate_book.setAdapter(introRelateAdapter);
            setDotSelect(0);
        }
        return mainView;
    }

    private void initUI() {
        relate_more_book = (LinearLayout) mainView.findViewById(R.id.relate_more_book);
        relatedTipsTv = (RelativeLayout) mainView.findViewById(R.id.tv_book_related_tips_lo);
        listV = mainView.findViewById(R.id.lo_reward_rank);
        ll_book_related_dot = (LinearLayout) mainView.findViewById(R.id.ll_book_related_dot);
        gl_relate_book = (ReaderGallery) mainView.findViewById(R.id.gl_relate_book);
        relate_more_book.setOnClickListener(this);
        // Gives the gallery the activity's bookDetailPage, so initUI relies on the activity being
        // attached.
        gl_relate_book.setViewPager(activity.bookDetailPage);
        gl_relate_book.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the gallery hides the "more" hint; returning false lets the gallery
                // still handle the touch itself.
                relate_more_book.setVisibility(View.GONE);
                return false;
            }
        });
        gl_relate_book.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setDotSelect(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        voiceMoreLo = (LinearLayout) mainView.findViewById(R.id.lo_voice_more);
        Informallv = (ListView) mainView.findViewById(R.id.lv_informal);
        Informallv.setOnItemClickListener(this);
        voiceAdapter = new VoiceListAdapter(activity, voiceLists);
        Informallv.setAdapter(voiceAdapter);
        Informallv.setFocusable(false);
        relate_more_book.requestFocus();
        relate_more_book.setFocusable(true);
        voiceMoreLo.setOnClickListener(this);
    }

    private void requestData() {
        if (activity != null && handler != null) {
            BookInfo bookInfo = activity.bookInfo;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BookDetailActivity) activity;
    }

    @Override
    public void onDetach() {
        this.activity = null;
        super.onDetach();
    }

    /**
     * Slices relatedBookList into pages of three, from the front. Seven books, for example, give
     * sub-lists of 3, 3 and 1, so there are three pages and the dots are shown. A single page
     * hides the dots.
     */
    private void refreshUI() {
        if (activity != null) {
            lists.clear();
            while (relatedBookList != null && relatedBookList.size() > 0) {
                if (relatedBookList.size() > 3) {
                    // subList returns views, so the pages stay tied to the copy made in the
                    // handler rather than to the task's own list.
                    lists.add(relatedBookList.subList(0, 3));
                    relatedBookList = relatedBookList.subList(3, relatedBookList.size());
                } else {
                    lists.add(relatedBookList.subList(0, relatedBookList.size()));
                    relatedBookList = null;
                }
            }
            if (lists.size() > 1) {
                ll_book_related_dot.setVisibility(View.VISIBLE);
                addDotView();
                
            } else {
                ll_book_related_dot.setVisibility(View.GONE);
            }
            if (introRelateAdapter == null) {
                introRelateAdapter = new RelateBookAdapter(gl_relate_book, activity, lists);
                gl_relate_book.setAdapter(introRelateAdapter);
            } else {
                introRelateAdapter.notifyDataSetChanged();
            }
            
        }
        // Selecting page 0 resets the highlight, so the first dot matches the page the gallery
        // shows.
        if(introRelateAdapter!=null){
            setDotSelect(0);
        }
    }

    private void addDotView() {
        // Clears the old dots first so that a repeated refresh does not append a second row.
        ll_book_related_dot.removeAllViews();
        imageViews.clear();
        int width = (int) activity.getResources().getDimension(R.dimen.dp_5);
        int margin = (int) activity.getResources().getDimension(R.dimen.dp_5);
        for (int i = 0; i < lists.size(); i++) {
            ImageView mImageView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.setMargins(margin, 0, 0, 0);
            mImageView.setLayoutParams(params);
            mImageView.setBackgroundResource(R.drawable.shape_dot_bg);
            mImageView.setId(i);
            imageViews.add(mImageView);
            ll_book_related_dot.addView(mImageView);
        }
    }
    
    private void setDotSelect(int index){
        for (int i = 0; i < imageViews.size(); i++) {
            // Matches by the id that addDotView set from the loop index, so the index passed in
            // must be a page position.
            if(index==Integer.valueOf(imageViews.get(i).getId())){
                imageViews.get(i).setBackgroundResource(R.drawable.shape_dot_select);
            }else{
                imageViews.get(i).setBackgroundResource(R.drawable.shape_dot_bg);
            }
        }
    }

    private void refreshFanRankUI() {
        if(adapter==null){
            // The controller is built only once, for the first rank result; later rank messages
            // update rankList but do not rebuild the controller.
            adapter = new RewardTopController(activity,listV, rankList);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("bookRelate");
        // The registration here is matched by the unregistration in onPause, so playback notices
        // are handled only while the fragment is resumed.
        activity.registerReceiver(message, new IntentFilter("sendPlay"));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("bookRelate");
        // Leaving the page stops any playback and clears the marks, so no item stays shown as
        // playing after a pause.
        stopPlayerRefresh();
        activity.unregisterReceiver(message);
    }
    
  //第一次进来的时候设置之动画播放
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The stored flag defaults to true and is set to false once the hint animation is applied,
        // so the slide-in hint appears only on the first visible entry with more than one page.
        if(isVisibleToUser&&(AppPaths.getInstance(activity).getBoolean2("relatemorefirst", true))){
            if (null != lists && lists.size() > 1) {
                relate_more_book.setVisibility(View.VISIBLE);
                relate_more_book.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Animation animationLeft = AnimationUtils.loadAnimation(activity,R.anim.relate_anim_left);
                        relate_more_book.setAnimation(animationLeft);
                        AppPaths.getInstance(activity).putBoolean("relatemorefirst", false);
                    }
                }, 10);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lo_voice_more) {
            Intent intent;
            // When the audio plugin is installed, its main screen is opened through an implicit
            // intent; otherwise a toast is shown and the plugin list opens instead.
            if (checkVoiceBookPlugin()) {
                intent = new Intent();
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setAction("com.evrotia.voicebook.main");
                startActivity(intent);
            } else {
                Toast.makeText(activity, R.string.need_intall_voicebook, Toast.LENGTH_LONG).show();
                intent = new Intent(activity, PlugListActivity.class);
                activity.startActivity(intent);
            }
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    private boolean checkVoiceBookPlugin() {
        boolean b = false;
        PackageManager pkManager = activity.getPackageManager();
        List<PackageInfo> packageInfo = pkManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<PluginPackageInfo> plugInfoList = new ArrayList<PluginPackageInfo>();
        // Collects the other installed packages that share this app's user id, then looks among
        // them for the audio plugin package.
        for (PackageInfo info : packageInfo) {
            String pkName = info.packageName;
            String sharedId = info.sharedUserId;
            if (sharedId != null && "com.evrotia".equals(sharedId) && !"com.evrotia.bookv4". equals(pkName)) {
                PluginPackageInfo pluginPackageInfo = new PluginPackageInfo();
                pluginPackageInfo.setPakageName(pkName);
                plugInfoList.add(pluginPackageInfo);
            }
        }
        if (plugInfoList.size() > 0) {
            for (PluginPackageInfo packageInfos : plugInfoList) {
                if ("com.evrotia.voicebookplugin".equals(packageInfos.getPakageName())) {
                    b = true;
                    break;
                } else {
                    b = false;
                }
            }
        }
        return b;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.lv_informal && isListClick) {
            // Tapping a different item restarts playback on it. Tapping the selected item again
            // stops playback if it is playing, and replays it only when it is not still loading.
            if (myPosition != position) {
                // 播放当前的音频
                refreshSelect(position);
                startPlayer();
            } else {
                if (MusicService.player!=null && MusicService.player.isPlaying()) {
                    // 停止播放
                    MusicService.stopPlayback();
                    clearAllSelect();
                } else {
                    // 若未在加载的过程中就播放该点击的音频
                    if (!voiceLists.get(position).isLoading) {
                        refreshSelect(position);
                        startPlayer();
                    }
                }

            }
        }
    }
    
    private void stopPlayerRefresh() {
        if (MusicService.player != null) {
            MusicService.stopPlayback();
        }
        clearAllSelect();
    }

    private void refreshSelect(int position) {
        // 把其他的所有状态全重置
        for (int i = 0; i < voiceLists.size(); i++) {
            // Resets every flag on every item so that at most one item shows as selected, loading
            // or playing.
            voiceLists.get(i).isLoading = false;
            voiceLists.get(i).isPop = false;
            voiceLists.get(i).isPlay = false;
        }
        // 选中指定位置刷新
        voiceLists.get(position).isLoading = true;
        voiceLists.get(position).isPop = true;
        voiceAdapter.notifyDataSetChanged();
        // myPosition is updated last, and startPlayer reads it to choose which URL to send.
        myPosition = position;
    }

    private void startPlayer() {
        // Taps are locked until the service reports back; the delayed reset unlocks them after one
        // second even if no report arrives.
        isListClick = false;
        Intent intent = new Intent(activity, MusicService.class);
        intent.putExtra("position", myPosition);
        intent.putExtra("path", voiceLists.get(myPosition).AudioUrl);
        activity.startService(intent);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isListClick = true;
            }
        }, 1000);
    }

    private void clearAllSelect() {
        for (int i = 0; i < voiceLists.size(); i++) {
            voiceLists.get(i).isLoading = false;
            voiceLists.get(i).isPop = false;
            voiceLists.get(i).isPlay = false;
        }
        voiceAdapter.notifyDataSetChanged();
        // Resetting to 0 means the next tap on item 0 is treated as a repeat tap rather than a new
        // selection.
        myPosition = 0;
    }

}
