package hik.business.ga.common.utils;

import android.content.Context;

import hik.business.ga.common.widgets.dialog.LoadingDialog;

/**
 * 对话框.
 */
public class DialogUtil {

    /** 等待对话框，调用者show/dismiss. */
    public static LoadingDialog createWaitingDialog(Context context) {
        return new LoadingDialog(context);
    }
}
