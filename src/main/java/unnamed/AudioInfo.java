/*
 * Serializable record of one audio segment of a book: its name, URL, duration and playback
 * position, plus download status, progress and a size text. Fields are public. The getters cover
 * the playback fields, and the only setters are for status, progress and downloadPerSize.
 */
package unnamed;

import java.io.Serializable;

/**
 * 一段有声书音频（播放与下载）
 */
public class AudioInfo implements Serializable {
    public int id;
    public int bookId;
    public int index;
    public String mp3Name;
    public String mp3URL;
    public String duration;
    public int currentPosition;
    public boolean play;
    public int status;
    public int progress;
    public String downloadPerSize;

    public int getId() {
        return id;
    }

    public int getBookId() {
        return bookId;
    }

    public int getIndex() {
        return index;
    }

    public String getMp3Name() {
        return mp3Name;
    }

    public String getMp3URL() {
        return mp3URL;
    }

    public String getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public boolean isPlay() {
        return play;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }
}
