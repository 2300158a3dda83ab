/*
 * Runs the login that follows a correct gesture. It refreshes the token from the saved session,
 * stores it, fetches the user info and then the menus. Only after the menus arrive does it mark
 * the user logged in, open the portal and close the gesture screen. Each step starts inside the
 * previous step's success callback, so they run strictly in order on the main thread. Any failure
 * hides the loading dialog, shows a message and sends the user to the password login.
 */
package hik.business.ga.login.core.presenter;

import android.content.Context;

import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.common.utils.RouteManager;
import hik.business.ga.login.R;
import hik.business.ga.login.core.bean.UserInfosResponseBean;
import hik.business.ga.login.core.model.LoginModel;
import hik.business.ga.login.core.view.NewConfirmPatternActivity;
import hik.business.ga.login.entry.bean.MenuResponseBean;
import hik.business.ga.login.entry.callback.RefreshCallback;
import hik.business.ga.portal.entry.IPortalEntry;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;

/**
 * 手势登录：手势正确后用保存的会话刷新token，再取用户信息和菜单，进入门户.
 */
public class ConfirmPatternPresenter {

    private final Context mContext;

    private final NewConfirmPatternActivity mView;

    private final LoginModel mLoginModel = LoginModel.getInstance();

    public ConfirmPatternPresenter(Context context, NewConfirmPatternActivity view) {
        mContext = context;
        mView = view;
    }

    public void patternLogin() {
        mView.showLoadDialog();
        mLoginModel.refreshTokenAsync(new RefreshCallback() {
            @Override
            public void success(String token) {
                mLoginModel.updateTokens(token);
                // Passes an empty user id; the first entry of the returned list, if there is one,
                // becomes the saved last user, and the menus are queried either way.
                mLoginModel.userInfo("", new Callback<UserInfosResponseBean>() {
                    @Override
                    public void onSuccess(UserInfosResponseBean bean) {
                        if (bean.list != null && bean.list.size() > 0) {
                            mLoginModel.saveUserInfo(bean.list.get(0));
                        }
                        queryMenu();
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // The refresh error text is replaced by a fixed string asking the user to log in
                // again.
                fail(mContext.getString(R.string.ga_login_pls_reLogin));
            }
        });
    }

    private void queryMenu() {
        mLoginModel.queryMenu("", Locale.getDefault().getCountry(), new Callback<List<MenuResponseBean>>() {
            @Override
            public void onSuccess(List<MenuResponseBean> menus) {
                mLoginModel.saveMenu(menus);
                // The login flag is set only here, after the menus are saved, so an earlier
                // failure leaves it unchanged.
                mLoginModel.setIsLogin(true);
                mView.hideLoadDialog();
                // The portal opens before this screen finishes, so there is always an activity
                // showing.
                RouteManager.getInstance().getEntry(IPortalEntry.class).gotoPortalActivity(mContext);
                mView.finishActivity();
            }
        });
    }

    private void fail(String msg) {
        mView.hideLoadDialog();
        mView.showToast(msg);
        mView.goToLogin();
    }

    /** 失败时提示并回到密码登录. */
    private abstract class Callback<T> extends BaseNetCallback<T> {
        @Override
        public void onStart(Disposable d) {
        }

        @Override
        public void onFail(String errorCode, String message) {
            // Failures of the user-info and menu requests arrive here and show the platform's
            // message before going back to the password login.
            fail(message);
        }

        @Override
        public void onFinish() {
        }
    }
}
