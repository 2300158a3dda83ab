/*
 * Hosts the login module's SettingLoginFragment in the portal's fragment container, under a white
 * title bar with the login-setting title.
 */
package hik.business.ga.portal.setting.views.activity;

import android.os.Bundle;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.login.core.view.fragment.SettingLoginFragment;
import hik.business.ga.portal.R;

/**
 * 登录设置：承载登录模块的SettingLoginFragment.
 */
public class LoginSettingActivity extends BaseBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.ga_portal_activity_fragment;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTitleText(getString(R.string.ga_portal_login_setting));
        setWhiteTitleTheme();
        // Adds the fragment only on first creation; after a recreate the fragment manager restores
        // the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ga_portal_fragment_container, new SettingLoginFragment()).commitNow();
        }
    }
}
