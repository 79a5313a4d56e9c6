/*
 * Turns press-and-hold into a recording run by RecordManager. DOWN starts recording and shows the
 * recording dialog, and MOVE swaps to the cancel dialog whenever the finger crosses above the
 * button's top edge or back. UP stops and keeps the recording unless the cancel dialog is up,
 * CANCEL always discards it, and cancelShown remembers which dialog is showing.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.evrotia.bookv4.R;

import unnamed.CommonDialog;
import unnamed.RecordListener;
import unnamed.RecordManager;

/**
 * 语音输入按钮：按住录音（显示“正在录音”），松开结束，录好的文件交给 setOnEventListener 设置的监听者；
 * 手指滑到按钮上方时提示松开取消，在那里松开就取消这次录音
 */
public class RecordButton extends Button {

    private final RecordManager recordManager = new RecordManager();
    private CommonDialog recordDialog;
    private boolean cancelShown;

    public RecordButton(Context context) {
        super(context);
        setText(R.string.record_press);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.record_press);
    }

    public void setOnEventListener(RecordListener listener) {
        recordManager.setListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If start fails nothing is shown, and the later MOVE and UP branches are gated on
                // isRecording.
                if (recordManager.start()) {
                    setText(R.string.record_release);
                    showDialog(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // getY is relative to the button, so a negative value means above its top edge;
                // the dialog is rebuilt only when that side differs from cancelShown, not on every
                // move.
                if (recordManager.isRecording() && (event.getY() < 0) != cancelShown) {
                    showDialog(event.getY() < 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recordManager.isRecording()) {
                    setText(R.string.record_press);
                    recordDialog.dismiss();
                    // Cancels when released above the button or when the system cancelled the
                    // gesture, and stops otherwise.
                    if (cancelShown || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        recordManager.cancel();
                    } else {
                        recordManager.stop();
                    }
                }
                break;
            default:
                break;
        }
        // super still gets every event, so pressed states and click handling carry on as usual.
        return super.onTouchEvent(event);
    }

    /**
     * 显示“正在录音”或“松开取消”的提示框
     */
    private void showDialog(boolean cancel) {
        // Any dialog already up is dismissed before the new one is made, so only one prompt is
        // kept.
        if (recordDialog != null) {
            recordDialog.dismiss();
        }
        cancelShown = cancel;
        recordDialog = new CommonDialog(getContext(), R.style.readerDialog,
                cancel ? CommonDialog.DIALOG_CANCEL_RECORD : CommonDialog.DIALOG_RECORD);
        recordDialog.show();
    }
}
