/*
 * Holds the option-dialog types: OptionsInfo carries the dialog, and OnOptionClickListener reports
 * which option was tapped. releaseIPhoneStyleOptions dismisses the dialog if it is showing.
 */
package com.evrotia.bookv4.view;

import android.app.Dialog;

/**
 * iPhone 风格的底部选项对话框
 */
public class IPhoneStyle {

    /**
     * 关闭选项对话框（页面销毁时调用）
     */
    public static void releaseIPhoneStyleOptions(OptionsInfo info) {
        // Each check lets callers pass a null info, an info without a dialog, or one whose dialog
        // is already closed.
        if (info != null && info.dialog != null && info.dialog.isShowing()) {
            info.dialog.dismiss();
        }
    }

    /** 一组选项及显示它们的对话框 */
    public static class OptionsInfo {
        public Dialog dialog;
    }

    public interface OnOptionClickListener {
        /** 点击第 position 个选项，返回 true 时关闭对话框 */
        boolean onOptionClick(OptionsInfo info, int position);
    }
}
