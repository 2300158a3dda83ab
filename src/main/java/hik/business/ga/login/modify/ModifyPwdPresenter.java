/*
 * The local checks run first and stop at the first failure. The platform config is fetched on
 * every attempt, so the strength rule uses the current level; that level is saved through
 * LoginModel and read back in submit. Each local rejection clears the new-password fields; a
 * config or change failure only shows a toast.
 */
package hik.business.ga.login.modify;

import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.login.R;
import hik.business.ga.login.core.bean.LoginConfigBean;
import hik.business.ga.login.core.model.LoginModel;

import io.reactivex.disposables.Disposable;

/**
 * 修改密码：两次新密码一致、与旧密码不同、强度不低于平台要求（先向平台取登录配置），再提交平台.
 */
public class ModifyPwdPresenter implements ModifyPwdContact.Presenter {

    private final ModifyPwdContact.View mView;

    private final LoginModel mLoginModel = LoginModel.getInstance();

    public ModifyPwdPresenter(ModifyPwdContact.View view) {
        mView = view;
    }

    @Override
    public void changePwd(final int mode, final String oldPwd, final String newPwd, String confirmPwd) {
        if (!newPwd.equals(confirmPwd)) {
            mView.showPwdNotSameTip();
            mView.clearNewPassword();
            return;
        }
        // Only mode 2, where the old password is checked, rejects a new password equal to the old
        // one.
        if (mode == 2 && newPwd.equals(oldPwd)) {
            mView.showToast(R.string.ga_login_new_pwd_same_as_old);
            mView.clearNewPassword();
            return;
        }
        mLoginModel.requestLoginConfig(new BaseNetCallback<LoginConfigBean>() {
            @Override
            public void onStart(Disposable d) {
            }

            @Override
            public void onSuccess(LoginConfigBean config) {
                // Saved before submit, because submit reads the level back from preferences.
                mLoginModel.setPwdLevel(config.pwdLevel);
                submit(mode, oldPwd, newPwd);
            }

            @Override
            public void onFail(String errorCode, String message) {
                mView.showToast(message);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void submit(int mode, String oldPwd, String newPwd) {
        // Example: with level 2 required, "abcdefgh1" (user name not inside it) uses two kinds of
        // characters, scores 1 and is rejected.
        if (VeritationPanel.vertiation(newPwd, mLoginModel.getUserName()) < mLoginModel.getPwdLevel()) {
            mView.showPwdUnderPlatformLevelTip();
            mView.clearNewPassword();
            return;
        }
        // The keyboard is hidden before the request and shown again only if it fails.
        mView.hideKeyboard();
        final String pwd = newPwd;
        mLoginModel.changePwd(mode, oldPwd, newPwd, new BaseNetCallback<Object>() {
            @Override
            public void onStart(Disposable d) {
            }

            @Override
            public void onSuccess(Object data) {
                // Hands the accepted new password to the view through the final local pwd.
                mView.updateLoginPwd(pwd);
            }

            @Override
            public void onFail(String errorCode, String message) {
                mView.showToast(message);
                mView.showKeyboard();
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
