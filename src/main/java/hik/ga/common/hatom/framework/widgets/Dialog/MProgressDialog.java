/*
 * Progress dialog for web apps that adds nothing to LoadingDialog; its constructor only passes the
 * context on to the parent.
 */
package hik.ga.common.hatom.framework.widgets.Dialog;

import android.content.Context;

import hik.business.ga.common.widgets.dialog.LoadingDialog;

/**
 * web应用的进度对话框.
 */
public class MProgressDialog extends LoadingDialog {

    public MProgressDialog(Context context) {
        super(context);
    }
}
