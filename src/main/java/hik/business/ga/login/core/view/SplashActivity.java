/*
 * Chooses the first screen from the saved last user's gesture settings, then finishes itself so
 * Back does not return to it.
 */
package hik.business.ga.login.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import hik.business.ga.common.utils.PatternLockUtils;
import hik.business.ga.login.core.bean.UserInfosResponseBean;
import hik.business.ga.login.core.model.LoginModel;

/**
 * 启动页：最后登录的用户启用了手势登录时打开手势页，否则打开登录页.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfosResponseBean.UserInfo user = LoginModel.getInstance().getUserInfo();
        Intent intent;
        // The gesture screen needs both the per-user enabled flag and a stored gesture; if either
        // is missing, the password login opens.
        if (user != null && PatternLockUtils.isPatternUsed(this, user.getUserId())
                && PatternLockUtils.hasPattern(this, user.getUserId())) {
            intent = new Intent(this, NewConfirmPatternActivity.class);
            // The from extra tells the gesture screen that it was opened at start-up rather than
            // from the settings page.
            intent.putExtra("from", SplashActivity.class.getSimpleName());
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
