/*
 * Episode list of an audio book, read from the local DownloadDao store and refreshed from the
 * server. requestMusics runs ListenDetailLoader on a new thread, and message 1052 on handler saves
 * the fetched list and reloads it. Download progress arrives as local broadcasts that update the
 * matching row in place. A bound PlayService supplies the current track, so the playing row and
 * the host's mini bar can be marked. Tapping a row plays it, the row's download label starts,
 * pauses or resumes that episode, and the batch button queues every unfinished episode, asking
 * first through ListenDownloadTipActivity when off WiFi without saved permission. The host
 * activity must be a ListenDetailActivity whose intent carries bookInfo.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.DownloadService;
import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.ui.ListenDetailActivity;
import com.evrotia.bookv4.ui.ListenDownloadTipActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioInfo;
import unnamed.BookInfo;
import unnamed.DownloadDao;
import unnamed.ListenDetail;
import unnamed.ListenDetailLoader;
import unnamed.NetworkUtils;
import unnamed.PrefUtil;

/**
 * 听书目录：分集列表，点一集播放，单集下载（暂停/继续）和批量下载
 */
public class FragmentListenMenu extends ListenFragment implements View.OnClickListener {

    /**
     * downloadReceiver is registered for this action alone; broadcasts sent under any other action
     * never update the list.
     */
    private static final String DOWNLOAD_ACTION = "com.aspsine.multithreaddownload.demo:action_download_broad_cast";

    /** 下载状态（与DownloadService一致） */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_DOWNLOADING = 3;
    private static final int STATUS_PAUSED = 4;
    private static final int STATUS_FAILED = 5;
    private static final int STATUS_COMPLETE = 6;
    /**
     * Codes not listed here fall into the default branches: the row shows the plain download
     * label, and a tap starts a download.
     */
    private static final int STATUS_WAITING = 8;

    private Activity activity;
    private BookInfo bookInfo;
    private View mainView;
    private ListView listView;
    private TextView countText;
    private MenuAdapter adapter;
    /**
     * loadMusics replaces this list wholesale, while the receiver edits the status fields of its
     * elements; the adapter always reads this field, so it sees a new list after a notify.
     */
    private List<AudioInfo> musics = new ArrayList<AudioInfo>();
    private PlayService playService;
    /**
     * Holds an episode id, not a list position; -1 means no episode of this book is current.
     */
    private int playingId = -1;
    private boolean playing;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1052:
                    ListenDetail detail = (ListenDetail) msg.obj;
                    // Fetched episodes are saved first and then read back, so the rows carry the
                    // download state kept in the local store; nothing is saved after detach.
                    if (detail != null && detail.AudioList != null && activity != null) {
                        DownloadDao.getInstance(activity).saveMusics(bookInfo.BookId, detail.AudioList);
                        loadMusics();
                    }
                    break;
            }
            return false;
        }
    });

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioInfo info = (AudioInfo) intent.getSerializableExtra("extra_app_info");
            // Broadcasts for other books, or for episodes with no matching id, are ignored.
            if (info == null || info.getBookId() != bookInfo.BookId) {
                return;
            }
            int position = findPosition(info.getId());
            if (position < 0) {
                return;
            }
            AudioInfo music = musics.get(position);
            // Only the status and progress fields are copied onto the existing row object; the
            // rest of the local entry is kept.
            music.status = info.status;
            music.progress = info.progress;
            music.downloadPerSize = info.downloadPerSize;
            adapter.notifyDataSetChanged();
            // A waiting episode asks for confirmation under request code 10005, passing its
            // position with an empty range.
            if (info.status == STATUS_WAITING) {
                // 非WiFi网络：请用户确认后再下载
                showDownloadTip(position, 0, 0, 10005);
            }
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playService = ((PlayService.LocalBinder) service).getService();
            // The service's current track refreshes the mini bar even when it belongs to another
            // book; only a track of this book marks a row.
            AudioInfo current = playService.getCurrentMusic();
            if (current != null && activity != null) {
                ((ListenDetailActivity) activity).updateMiniBar(current);
                if (current.getBookId() == bookInfo.BookId) {
                    playingId = current.getId();
                    playing = current.isPlay();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that isPlaying stops reading the service.
            playService = null;
        }
    };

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_listen_menu, container, false);
        // bookInfo must be set before loadMusics and the receiver use its BookId.
        bookInfo = (BookInfo) activity.getIntent().getSerializableExtra("bookInfo");
        countText = (TextView) mainView.findViewById(R.id.tv_listen_count);
        View batchButton = mainView.findViewById(R.id.tv_batch_download);
        listView = (ListView) mainView.findViewById(R.id.lv_listen_menu);
        // The adapter exists before loadMusics, which notifies it, and before any broadcast can
        // arrive.
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
        batchButton.setOnClickListener(this);
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver,
                new IntentFilter(DOWNLOAD_ACTION));
        activity.bindService(new Intent(activity, PlayService.class), connection, Context.BIND_AUTO_CREATE);
        // Local rows show at once, and requestMusics replaces them once the server answers.
        loadMusics();
        requestMusics();
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration and the binding made in onCreateView, pairing each view creation
        // with one release.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
        activity.unbindService(connection);
    }

    /** 本地保存的分集（带下载状态） */
    private void loadMusics() {
        // Each call reads a new list; the count string, and the host's heading when there is at
        // least one episode, are updated from its size.
        musics = DownloadDao.getInstance(activity).getMusics(bookInfo.BookId);
        adapter.notifyDataSetChanged();
        String count = getString(R.string.boutique_menu_count, "" + musics.size());
        countText.setText(count);
        if (!musics.isEmpty()) {
            ((ListenDetailActivity) activity).setHeadTitle(count);
        }
    }

    /** 从服务器取分集列表 */
    private void requestMusics() {
        final Context context = activity.getApplicationContext();
        final int bookId = bookInfo.BookId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Results reach the fragment through handler, whose 1052 case handles the episode
                // list.
                new ListenDetailLoader(context, handler, bookId);
            }
        }).start();
    }

    /** 播放第position集 */
    public void play(int position) {
        // Out-of-range positions are ignored, which also covers an empty list.
        if (position < 0 || position >= musics.size()) {
            return;
        }
        AudioInfo music = musics.get(position);
        Intent intent = new Intent(activity, PlayService.class);
        // The service gets the play-state extra 18, the episode's id under the index key, the
        // saved position to resume from, and a copy of the whole list as its playlist.
        intent.putExtra("com.music.PLAY_STATE", 18);
        intent.putExtra("com.music.CURRENT_MUSIC_INDEX", music.getId());
        intent.putExtra("currentPosition", DownloadDao.getInstance(activity)
                .getSavedPosition(music.getBookId(), music.getId()));
        intent.putExtra("com.music.MUSICS", new ArrayList<AudioInfo>(musics));
        activity.startService(intent);
        ((ListenDetailActivity) activity).updateMiniBar(music);
    }

    /** 下载第position集 */
    public void download(int position) {
        if (position < 0 || position >= musics.size()) {
            return;
        }
        AudioInfo music = musics.get(position);
        // No network check is made here; for single episodes the prompt comes from a waiting
        // broadcast.
        DownloadService.startDownload(activity, position, music.getMp3URL(), music);
    }

    /** 批量下载第start到第end集中还没有下载的 */
    public void batchDownload(int start, int end) {
        ArrayList<AudioInfo> batch = new ArrayList<AudioInfo>();
        // Both ends are inclusive and clamped to the list: start -2 and end 10 with 5 episodes
        // visits 0 to 4.
        for (int i = Math.max(start, 0); i <= end && i < musics.size(); i++) {
            AudioInfo music = musics.get(i);
            // Complete and in-progress episodes are skipped; paused, failed, waiting and new ones
            // are queued.
            if (music.status != STATUS_COMPLETE && music.status != STATUS_DOWNLOADING) {
                batch.add(music);
            }
        }
        // Nothing is sent when every episode in range is done or downloading.
        if (batch.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra("action", DownloadService.DOWNLOAD_BATCH);
        intent.putExtra("batch_info", batch);
        activity.startService(intent);
    }

    /** 播放状态：第index集（id）正在播放或已暂停 */
    public void isPlaying(int index, boolean playing) {
        // index is an episode id, compared with each row's id in getView.
        this.playingId = index;
        this.playing = playing;
        adapter.notifyDataSetChanged();
        if (playService != null && playService.getCurrentMusic() != null) {
            ((ListenDetailActivity) activity).updateMiniBar(playService.getCurrentMusic());
        }
    }

    /** 从播放列表回来：选中当前一集 */
    public void setSelectIndex(int index) {
        playingId = index;
        adapter.notifyDataSetChanged();
        // The id is turned into a list position before scrolling; an unknown id still updates
        // playingId but does not scroll.
        int position = findPosition(index);
        if (position >= 0) {
            listView.setSelection(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_batch_download:
                if (musics.isEmpty()) {
                    break;
                }
                if (needDownloadTip()) {
                    // The prompt gets the full range 0 to size-1, the same range the direct path
                    // downloads.
                    showDownloadTip(0, 0, musics.size() - 1, 10007);
                } else {
                    batchDownload(0, musics.size() - 1);
                }
                break;
        }
    }

    /** 非WiFi网络下，用户没有选过"始终允许"或"允许当前"下载 */
    private boolean needDownloadTip() {
        // With no connection there is no prompt and the batch is sent directly; either saved flag,
        // when true, also skips the prompt.
        return NetworkUtils.isNetworkConnected(activity)
                && !"wifi".equals(NetworkUtils.getNetworkType(activity))
                && !PrefUtil.getBoolean(activity.getApplicationContext(), "check", "download_check")
                && !PrefUtil.getBoolean(activity.getApplicationContext(), "check", "download_flag");
    }

    private void showDownloadTip(int position, int start, int end, int requestCode) {
        // The tip screen is started from the host activity, so its result goes to that activity's
        // onActivityResult under the given request code.
        Intent intent = new Intent(activity, ListenDownloadTipActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("position", position);
        intent.putExtra("start", start);
        intent.putExtra("end", end);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
    }

    private int findPosition(int id) {
        for (int i = 0; i < musics.size(); i++) {
            if (musics.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private void onDownloadClick(int position) {
        AudioInfo music = musics.get(position);
        // A tap on the download label pauses a running download, does nothing for a finished one,
        // and starts or resumes the episode in every other status.
        switch (music.status) {
            case STATUS_DOWNLOADING:
                DownloadService.pauseDownload(activity, music.getMp3URL());
                break;
            case STATUS_COMPLETE:
                break;
            default:
                download(position);
                break;
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return listView != null && listView.canScrollVertically(direction);
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public Object getItem(int position) {
            return musics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused, and the holder saves the four child lookups on each reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_listen_menu, parent, false);
                holder = new ViewHolder();
                holder.playingView = (ImageView) convertView.findViewById(R.id.iv_menu_playing);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_menu_name);
                holder.progressView = (TextView) convertView.findViewById(R.id.tv_menu_progress);
                holder.downloadView = (TextView) convertView.findViewById(R.id.tv_menu_download);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AudioInfo music = musics.get(position);
            // A row is current when its id equals playingId; only that row shows the icon, and it
            // shows pause only while playing.
            boolean current = music.getId() == playingId;
            holder.nameView.setText(music.getMp3Name());
            holder.nameView.setSelected(current);
            holder.playingView.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
            holder.playingView.setImageResource(current && playing ? R.drawable.pause : R.drawable.play);
            switch (music.status) {
                case STATUS_DOWNLOADING:
                    holder.downloadView.setText(R.string.listen_download_pause);
                    holder.progressView.setText(music.downloadPerSize != null ? music.downloadPerSize
                            : music.progress + "%");
                    break;
                case STATUS_PAUSED:
                    holder.downloadView.setText(R.string.listen_download_resume);
                    holder.progressView.setText(music.progress + "%");
                    break;
                case STATUS_FAILED:
                    holder.downloadView.setText(R.string.listen_download_retry);
                    holder.progressView.setText(R.string.listen_download_failed);
                    break;
                case STATUS_COMPLETE:
                    holder.downloadView.setText(R.string.listen_downloaded);
                    holder.progressView.setText("");
                    break;
                case STATUS_WAITING:
                    holder.downloadView.setText(R.string.download_ok);
                    holder.progressView.setText(R.string.listen_download_waiting);
                    break;
                default:
                    holder.downloadView.setText(R.string.download_ok);
                    holder.progressView.setText("");
                    break;
            }
            // The listener is set on every bind because a recycled row may now stand for a
            // different position.
            holder.downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDownloadClick(position);
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        ImageView playingView;
        TextView nameView;
        TextView progressView;
        TextView downloadView;
    }
}
