/*
 * Adds one playback callback to the start and finish events inherited from RecordListener.
 */
package unnamed;

/**
 * 书评页的录音按钮监听（录音开始/结束），以及语音话题开始播放时的通知
 */
public interface RecordEventListener extends RecordListener {

    void OnPlaying(TopicInfo topic);
}
