/*
 * Abstract base activity that slides each screen in from the right when created and out to the
 * right when finished. It also holds one waiting dialog that subclasses show with startLoading and
 * hide with stopLoading.
 */
package com.dalsabex.mobile.face.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalsabex.mobile.face.common.R;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.common.utils.DialogUtil;
import hik.business.ga.common.widgets.dialog.LoadingDialog;

public abstract class Base2Activity extends BaseBarActivity {

    LoadingDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so this slide replaces the default opening animation.
        overridePendingTransition(R.anim.ga_face_common_anim_slide_right_in, R.anim.ga_face_common_anim_slide_left_out);
    }

    public void startLoading() {
        // A dialog still shown is reused, so one stopLoading dismisses it.
        if (dialog == null) {
            dialog = DialogUtil.createWaitingDialog(this);
        }
        dialog.show();
    }

    public void stopLoading() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes the next startLoading build a fresh dialog rather than
            // reshow a dismissed one.
            dialog = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish, as overridePendingTransition requires, to play the
        // reverse slide on close.
        overridePendingTransition(R.anim.ga_face_common_anim_slide_left_in, R.anim.ga_face_common_anim_slide_right_out);
    }
}
