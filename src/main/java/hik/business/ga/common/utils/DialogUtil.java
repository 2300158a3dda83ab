/*
 * Builds the waiting dialog and a password confirmation dialog whose confirm button hands the
 * typed password, and the verify code when its area is visible, to a listener. The verify code
 * area of the most recently shown confirmation dialog is kept in a static field, so showVerifyCode
 * can later reveal or hide it and set its image; showing another dialog replaces that reference,
 * so updates go to the last one shown.
 */
package hik.business.ga.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hik.business.ga.common.R;
import hik.business.ga.common.widgets.dialog.LoadingDialog;

/**
 * 对话框.
 */
public class DialogUtil {

    /** 密码确认对话框的确认按钮. */
    public interface DialogItemClickListener {
        /**
         * @param pwdEdit    密码输入框
         * @param pwd        输入的密码
         * @param verifyCode 输入的验证码，验证码未显示时为null
         */
        void confirm(View pwdEdit, String pwd, String verifyCode);
    }

    /** 当前显示的密码确认对话框的验证码区域. */
    private static View sVerifyCodeArea;

    /** 等待对话框，调用者show/dismiss. */
    public static LoadingDialog createWaitingDialog(Context context) {
        return new LoadingDialog(context);
    }

    /** 输入当前用户密码（需要时加验证码）的对话框；确认后对话框保持打开，由调用者关闭页面. */
    public static AlertDialog showPasswordConfirmDialog(Activity activity, String userName, final DialogItemClickListener listener) {
        // Inflated with a null parent because the AlertDialog provides the window the view ends up
        // in.
        View view = LayoutInflater.from(activity).inflate(R.layout.common_dialog_password_confirm, null);
        ((TextView) view.findViewById(R.id.common_dialog_user)).setText(userName);
        final EditText pwdEdit = view.findViewById(R.id.common_dialog_pwd);
        final EditText codeEdit = view.findViewById(R.id.common_dialog_verify_code);
        sVerifyCodeArea = view.findViewById(R.id.common_dialog_verify_area);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        view.findViewById(R.id.common_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility decides whether a code is expected: while the area is hidden the
                // listener gets null even if the code field holds text.
                String code = sVerifyCodeArea.getVisibility() == View.VISIBLE ? codeEdit.getText().toString() : null;
                // The dialog is not dismissed here; it stays open after confirm until the caller
                // closes it.
                listener.confirm(pwdEdit, pwdEdit.getText().toString(), code);
            }
        });
        dialog.show();
        return dialog;
    }

    /** 在当前密码确认对话框中显示或隐藏验证码图片. */
    public static void showVerifyCode(boolean show, String base64Image) {
        // Before any confirmation dialog has been shown there is nothing to update.
        if (sVerifyCodeArea == null) {
            return;
        }
        // GONE rather than INVISIBLE, so a hidden area takes no room in the layout.
        sVerifyCodeArea.setVisibility(show ? View.VISIBLE : View.GONE);
        // The image is set only when showing; a null or undecodable string leaves the ImageView
        // with no bitmap.
        if (show) {
            ((ImageView) sVerifyCodeArea.findViewById(R.id.common_dialog_verify_iv))
                    .setImageBitmap(Base64Utils.decode2Bitmap(base64Image));
        }
    }
}
