/*
 * Audio playback service, both started and bound. Started commands carry a PLAY_STATE plus an
 * optional episode list, the episode id to play and a start position. play chooses a local mp3
 * file or the network URL and starts MusicPlayer with playListener. The listener's callbacks
 * broadcast the duration, advance to the next episode or report failure. While playing,
 * progressTask broadcasts progress and saves the position through DownloadDao every second. Each
 * broadcast uses UPDATE_UI_ACTION and carries its kind code in the intent flags; bound clients
 * read the current episode through LocalBinder.
 */
package com.evrotia.bookv4.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.evrotia.bookv4.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppPaths;
import unnamed.AudioInfo;
import unnamed.DownloadDao;
import unnamed.MusicPlayer;
import unnamed.NetworkUtils;
import unnamed.PlayState;
import unnamed.PrefUtil;
import unnamed.PriceFormatUtil;

/**
 * 听书播放服务：按界面发来的播放命令通过MusicPlayer播放分集，
 * 并以"com.music.UPDATE_UI_ACTION"广播播放状态、时长和进度
 */
public class PlayService extends Service {

    private static final String TAG = "PlayService";

    /**
     * Every status broadcast uses this action; receivers tell the kinds apart by
     * Intent.getFlags().
     */
    public static final String UPDATE_UI_ACTION = "com.music.UPDATE_UI_ACTION";
    public static final String PLAY_STATE = "com.music.PLAY_STATE";
    public static final String CURRENT_MUSIC_INDEX = "com.music.CURRENT_MUSIC_INDEX";
    public static final String MUSICS = "com.music.MUSICS";

    /** 暂停 */
    public static final int STATE_PAUSE = 17;
    /** 播放 */
    public static final int STATE_PLAY = 18;
    /** 换了一集：名称 */
    public static final int UPDATE_MUSIC = 19;
    /** 时长 */
    public static final int UPDATE_DURATION = 20;
    /** 进度 */
    public static final int UPDATE_PROGRESS = 22;
    /** 非WiFi网络下收听前需要用户确认 */
    public static final int ASK_MOBILE_LISTEN = 24;

    private final IBinder binder = new LocalBinder();
    /**
     * Created on the thread that builds the service, so progressTask runs there.
     */
    private final Handler handler = new Handler();
    private MusicPlayer musicPlayer;
    /**
     * Replaced only by a non-empty list from a command; an empty or missing list keeps the
     * previous one.
     */
    private ArrayList<AudioInfo> musics = new ArrayList<AudioInfo>();
    private AudioInfo currentMusic;
    /**
     * Holds the current episode's id, not its place in the list.
     */
    private int currentIndex;

    public class LocalBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once nothing is playing, so a pause ends the ticks.
            if (currentMusic == null || !musicPlayer.isPlaying()) {
                return;
            }
            int position = musicPlayer.getCurrentPosition();
            int duration = musicPlayer.getDuration();
            Intent intent = updateIntent(UPDATE_PROGRESS);
            // A fraction of the duration, e.g. 90000 of 360000 ms gives 0.25; an unknown duration
            // gives 0.
            intent.putExtra("processRate", duration > 0 ? (float) position / duration : 0f);
            intent.putExtra("currentMusicTime", PriceFormatUtil.formatMinutesSeconds(position / 1000));
            sendBroadcast(intent);
            // The position is saved on every tick, so at most about one second is lost if the
            // process dies.
            DownloadDao.getInstance(PlayService.this).savePosition(currentMusic.getBookId(),
                    currentMusic.getId(), position);
            handler.postDelayed(this, 1000);
        }
    };

    private final MusicPlayer.PlayListener playListener = new MusicPlayer.PlayListener() {
        @Override
        public void onStarted() {
            currentMusic.duration = PriceFormatUtil.formatMinutesSeconds(musicPlayer.getDuration() / 1000);
            Intent durationIntent = updateIntent(UPDATE_DURATION);
            durationIntent.putExtra("duration", currentMusic.duration);
            sendBroadcast(durationIntent);
            broadcastState(STATE_PLAY);
            // Removed before posting so a restart never leaves two chains of ticks running.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }

        @Override
        public void onCompleted() {
            handler.removeCallbacks(progressTask);
            // A finished episode is saved at 0, so reopening it starts from the beginning.
            DownloadDao.getInstance(PlayService.this).savePosition(currentMusic.getBookId(),
                    currentMusic.getId(), 0);
            // Moves on in list order; after the last episode it reports a pause instead.
            AudioInfo next = findMusicAfter(currentMusic);
            if (next != null) {
                play(next, 0);
            } else {
                broadcastState(STATE_PAUSE);
            }
        }

        @Override
        public void onFailed() {
            handler.removeCallbacks(progressTask);
            // The duration string is cleared so clients do not show one from a failed load.
            currentMusic.duration = null;
            Toast.makeText(PlayService.this, R.string.listen_net_error_tip, Toast.LENGTH_SHORT).show();
            broadcastState(STATE_PAUSE);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        musicPlayer = MusicPlayer.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without PLAY_STATE, including a null intent, are ignored.
        if (intent != null && intent.hasExtra(PLAY_STATE)) {
            ArrayList<AudioInfo> list = (ArrayList<AudioInfo>) intent.getSerializableExtra(MUSICS);
            if (list != null && !list.isEmpty()) {
                musics = list;
            }
            int index = intent.getIntExtra(CURRENT_MUSIC_INDEX, 0);
            int position = intent.getIntExtra("currentPosition", 0);
            int state = intent.getIntExtra(PLAY_STATE, 0);
            // Read and cleared together so a choice the user made counts for this command only; it
            // makes the chosen episode start again even if it is the current one.
            boolean selected = PlayState.userSelected || MusicPlayer.manualPlay;
            PlayState.userSelected = false;
            MusicPlayer.manualPlay = false;
            if (state == STATE_PAUSE) {
                pause();
            } else if (state == STATE_PLAY) {
                AudioInfo music = findMusic(index);
                if (music == null) {
                    Log.e(TAG, "no music " + index + " in the play list");
                } else if (!selected && isCurrent(music) && musicPlayer.isPrepared()) {
                    // 当前这一集：播放中则暂停，暂停中则继续
                    if (musicPlayer.isPlaying()) {
                        pause();
                    } else {
                        musicPlayer.resume();
                        broadcastState(STATE_PLAY);
                        handler.removeCallbacks(progressTask);
                        handler.post(progressTask);
                    }
                } else {
                    play(music, position);
                }
            }
        }
        // START_NOT_STICKY: the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressTask);
        // The position is saved before stop, which would otherwise lose it.
        if (currentMusic != null && musicPlayer.isPrepared()) {
            DownloadDao.getInstance(this).savePosition(currentMusic.getBookId(), currentMusic.getId(),
                    musicPlayer.getCurrentPosition());
        }
        musicPlayer.stop();
        // "允许当前收听"只对本次有效
        PrefUtil.putBoolean(getApplicationContext(), "check", "listen_flag", false);
    }

    /** 当前这一集（带播放状态和位置），没有时为null */
    public AudioInfo getCurrentMusic() {
        if (currentMusic != null) {
            // Refreshed from the player on each call; the position only while the player is
            // prepared.
            currentMusic.play = musicPlayer.isPlaying();
            if (musicPlayer.isPrepared()) {
                currentMusic.currentPosition = musicPlayer.getCurrentPosition();
            }
        }
        return currentMusic;
    }

    /** 当前这一集的id */
    public int getCurrentIndex() {
        return currentIndex;
    }

    private void play(AudioInfo music, int position) {
        File file = new File(AppPaths.basePath + "music/" + music.getMp3Name() + ".mp3");
        String source;
        // A downloaded file is preferred and needs no network checks.
        if (file.exists()) {
            source = file.getAbsolutePath();
        } else if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.listen_net_error_tip, Toast.LENGTH_SHORT).show();
            // Returns before touching the current episode, so playback state is unchanged.
            return;
        } else if (!"wifi".equals(NetworkUtils.getNetworkType(this))
                && !PrefUtil.getBoolean(getApplicationContext(), "check", "listen_check")
                && !PrefUtil.getBoolean(getApplicationContext(), "check", "listen_flag")) {
            // 非WiFi网络：先请用户确认，确认后界面再发来播放命令
            Intent intent = updateIntent(ASK_MOBILE_LISTEN);
            // This carries the episode's getIndex(), not its id.
            intent.putExtra("position", music.getIndex());
            sendBroadcast(intent);
            return;
        } else {
            source = music.getMp3URL();
        }
        handler.removeCallbacks(progressTask);
        // Saves the outgoing episode's position only when switching to a different one.
        if (currentMusic != null && musicPlayer.isPrepared() && !isCurrent(music)) {
            DownloadDao.getInstance(this).savePosition(currentMusic.getBookId(), currentMusic.getId(),
                    musicPlayer.getCurrentPosition());
        }
        // Clears every play flag first so at most the new episode is marked as playing.
        for (AudioInfo m : musics) {
            m.play = false;
        }
        currentMusic = music;
        currentIndex = music.getId();
        currentMusic.duration = null;
        currentMusic.currentPosition = position;
        // The start position is saved before loading, so an early failure still leaves it
        // recorded.
        DownloadDao.getInstance(this).savePosition(music.getBookId(), music.getId(), position);
        Intent intent = updateIntent(UPDATE_MUSIC);
        intent.putExtra("musicSimpleName", music.getMp3Name());
        intent.putExtra("singerName", "");
        sendBroadcast(intent);
        musicPlayer.play(source, position, playListener);
    }

    private void pause() {
        // Does nothing when no episode has been played yet.
        if (currentMusic == null) {
            return;
        }
        // The ticks stop before pausing so no stale progress is broadcast afterwards.
        handler.removeCallbacks(progressTask);
        musicPlayer.pause();
        if (musicPlayer.isPrepared()) {
            DownloadDao.getInstance(this).savePosition(currentMusic.getBookId(), currentMusic.getId(),
                    musicPlayer.getCurrentPosition());
        }
        broadcastState(STATE_PAUSE);
    }

    private AudioInfo findMusic(int id) {
        // Matches by id only; the first matching item in list order is returned.
        for (AudioInfo music : musics) {
            if (music.getId() == id) {
                return music;
            }
        }
        return null;
    }

    /** 播放列表中的下一集，没有时为null */
    private AudioInfo findMusicAfter(AudioInfo music) {
        // Stops at the second to last item, so the last episode has no next; e.g. ids [5, 6, 7]
        // with 6 gives 7 and with 7 gives null.
        for (int i = 0; i < musics.size() - 1; i++) {
            if (musics.get(i).getId() == music.getId()) {
                return musics.get(i + 1);
            }
        }
        return null;
    }

    private boolean isCurrent(AudioInfo music) {
        // Both book and episode id must match.
        return currentMusic != null && currentMusic.getBookId() == music.getBookId()
                && currentMusic.getId() == music.getId();
    }

    /** 播放/暂停状态：当前集、书和位置 */
    private void broadcastState(int state) {
        // Requires currentMusic to be set; every caller runs only after an episode has been
        // played.
        currentMusic.play = state == STATE_PLAY;
        Intent intent = updateIntent(state);
        intent.putExtra("index", currentMusic.getId());
        intent.putExtra("bookId", currentMusic.getBookId());
        intent.putExtra("currentPosition", musicPlayer.getCurrentPosition());
        sendBroadcast(intent);
    }

    private Intent updateIntent(int flag) {
        Intent intent = new Intent(UPDATE_UI_ACTION);
        // The kind code goes into the flags, e.g. STATE_PLAY gives an intent whose getFlags()
        // equals STATE_PLAY.
        intent.setFlags(flag);
        return intent;
    }
}
