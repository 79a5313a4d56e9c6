/*
 * Wraps one shared MediaPlayer created lazily by getInstance. play resets the player, sets the
 * source and prepares it asynchronously. onPrepared then marks it ready, seeks to the saved start
 * if that is in range, starts playback and calls onStarted. The prepared flag gates pause, resume,
 * stop, position and duration; onError clears the flag and resets the player. The listener given
 * to the latest play call reports start, completion and failure.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 听书播放器：全局唯一的MediaPlayer，由PlayService驱动
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "MusicPlayer";

    /** 用户在"听过的书"中手动点选了一集：播放服务从头（或记录处）播放这一集，而不是暂停/继续 */
    public static boolean manualPlay;

    private static MusicPlayer instance;

    private MediaPlayer player;
    /**
     * True only from onPrepared until stop or an error; play sets it false first.
     */
    private boolean prepared;
    private int startPosition;
    private PlayListener listener;

    /** 播放进度的回调（主线程） */
    public interface PlayListener {
        void onStarted();

        void onCompleted();

        void onFailed();
    }

    private MusicPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    /**
     * Gives callers direct access to the shared MediaPlayer, bypassing the prepared checks.
     */
    public static MediaPlayer getPlayer() {
        return getInstance().player;
    }

    /**
     * 播放一个音频（本地文件路径或网络地址），准备好后从position（毫秒）开始
     */
    public void play(String source, int position, PlayListener listener) {
        this.listener = listener;
        this.startPosition = position;
        // Cleared before reset, so pause, resume and position calls made while preparing do
        // nothing.
        prepared = false;
        try {
            player.reset();
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "play " + source + ": " + e);
            // Setup errors such as a bad source call onFailed at once, before any preparation.
            listener.onFailed();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** 暂停后继续播放 */
    public void resume() {
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void stop() {
        if (prepared) {
            player.stop();
        }
        // After stop the flag stays false, so resume does nothing until play is called again.
        prepared = false;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** 当前播放位置，毫秒 */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** 当前音频总时长，毫秒；未准备好时为0 */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Seeks only when the start lies strictly inside the track, e.g. 30000 ms into a 600000 ms
        // track; 0 or a value past the end plays from the beginning.
        if (startPosition > 0 && startPosition < mp.getDuration()) {
            mp.seekTo(startPosition);
        }
        mp.start();
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion is reported only while prepared, so a completion after stop or an error is
        // ignored.
        if (prepared && listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError what=" + what + " extra=" + extra);
        prepared = false;
        mp.reset();
        if (listener != null) {
            listener.onFailed();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
