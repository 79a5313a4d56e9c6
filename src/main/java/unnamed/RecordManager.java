/*
 * Drives one MediaRecorder at a time. start creates the output file and begins recording, and stop
 * and cancel both end it through release. A non-null recorder field is the only recording state,
 * so isRecording, a repeated start, and a stray stop or cancel all depend on that field. path and
 * startTime are kept from start until stop so that stop can report the file and its duration.
 */
package unnamed;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音：用 MediaRecorder 把麦克风的声音录进 VoiceRecordFile 生成的 amr 文件，
 * 开始和结束时通知 RecordListener（结束时给出文件路径和录音秒数）；取消的录音不通知，文件删掉
 */
public class RecordManager {

    private RecordListener listener;
    private MediaRecorder recorder;
    private String path;
    private long startTime;

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * 开始录音
     *
     * @return 能否开始（存储卡不可用或麦克风被占用时为false）
     */
    public boolean start() {
        // A second start during a recording returns true without restarting it or notifying the
        // listener again.
        if (recorder != null) {
            return true;
        }
        path = VoiceRecordFile.createVoiceFile();
        if (path == null) {
            return false;
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return false;
        }
        // Set only after recording has actually begun, so the measured duration excludes setup
        // time.
        startTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onStartRecord();
        }
        return true;
    }

    /**
     * 结束录音，把录好的文件交给监听者
     */
    public void stop() {
        if (recorder == null) {
            return;
        }
        // Duration is in whole seconds, truncated, e.g. 2.9 s reports 2; it is taken before
        // release so the time spent stopping is not counted.
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        release();
        if (listener != null) {
            listener.onFinishedRecord(path, seconds);
        }
    }

    /**
     * 取消录音，删掉录了一半的文件
     */
    public void cancel() {
        if (recorder == null) {
            return;
        }
        release();
        // The file is deleted after release so the recorder no longer writes to it; a cancelled
        // recording is never reported to the listener.
        new File(path).delete();
    }

    private void release() {
        try {
            // MediaRecorder.stop throws a RuntimeException when stopped too soon after starting;
            // catching it lets release and the null reset still run.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
    }
}
