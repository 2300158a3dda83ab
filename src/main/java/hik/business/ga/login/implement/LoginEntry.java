/*
 * Implements the login entry by reading the saved state from the shared LoginModel. It also adds
 * logout, which shuts down push, asks the platform to log out and returns to the login screen.
 */
package hik.business.ga.login.implement;

import android.app.Activity;
import android.content.Intent;

import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.login.core.model.LoginModel;
import hik.business.ga.login.core.view.LoginActivity;
import hik.business.ga.login.entry.ILoginEntry;
import hik.business.ga.login.entry.bean.MenuResponseBean;
import hik.business.ga.login.entry.callback.LogoutCallback;
import hik.business.ga.message.push.PushPresenter;
import hik.common.hi.framework.manager.HiFrameworkApplication;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 登录模块入口的实现.
 */
public class LoginEntry implements ILoginEntry {

    private final LoginModel mLoginModel = LoginModel.getInstance();

    @Override
    public UserInfo getUserInfo() {
        return mLoginModel.getUserInfo();
    }

    @Override
    public String getToken() {
        return mLoginModel.getToken();
    }

    @Override
    public List<MenuResponseBean> getMenu() {
        return mLoginModel.getMenu();
    }

    /** 退出登录：断开推送，通知平台，清除会话，回到登录页并关闭其它页面. */
    public void logout(final Activity activity, final LogoutCallback callback) {
        // The push connection is closed and released before the logout request is sent.
        PushPresenter.getInstance().closeConnectMps();
        PushPresenter.getInstance().release();
        // The request is asynchronous; the screen switch below happens at once, without waiting
        // for its result.
        mLoginModel.logout(new BaseNetCallback<Object>() {
            @Override
            public void onStart(Disposable d) {
            }

            @Override
            public void onSuccess(Object data) {
                callback.success();
            }

            @Override
            public void onFail(String errorCode, String message) {
                callback.failure(message);
            }

            @Override
            public void onFinish() {
                // The login flag and token are cleared in onFinish, separately from the success or
                // failure reported to the caller.
                mLoginModel.setIsLogin(false);
                mLoginModel.updateTokens("");
            }
        });
        activity.startActivity(new Intent(activity, LoginActivity.class));
        // All other activities are closed, so Back cannot return to pages of the logged-out
        // session.
        HiFrameworkApplication.getInstance().killAllActivityExcept(LoginActivity.class);
    }
}
