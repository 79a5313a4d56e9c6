/*
 * Callbacks for recording start and finish, with file path and time.
 */
package unnamed;

public interface RecordListener {

    //开始录制
    void onStartRecord();

    //停止录制,返回本次录音的文件
    void onFinishedRecord(String path, int recordTime);
}
