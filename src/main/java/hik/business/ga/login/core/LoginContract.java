/*
 * Declares the two halves of the login screen's view and presenter. The presenter takes the user's
 * input and login actions, and drives the view through these callbacks for toasts, progress, form
 * visibility, the verify-code image and navigation.
 */
package hik.business.ga.login.core;

import hik.business.ga.login.core.bean.VerifyCodeResponseBean;

/**
 * 登录的View与Presenter.
 */
public interface LoginContract {

    interface View {
        void showToast(String text);

        void showLoadingProcess(boolean isShow);

        void showLoginForm(boolean show);

        void clearPwd();

        void finishActivity();

        void dismissInputSoft();

        void goToChangePwd();

        /**
         * Receives the id and Base64 PNG image returned by the verify-code request.
         */
        void showVerifyCode(VerifyCodeResponseBean bean);

        void hideVerifyCode();
    }

    interface Presenter {
        void attemptLogin(String username, String password, String serverAddr, String verifyCode);

        void handleRelogin(int state);

        void patternLogin();

        boolean changeDebugMode();

        void login(String username, String password, String verifyCode);

        void getVerifyCode(String userName);

        void getUserInfo(String userId);
    }
}
