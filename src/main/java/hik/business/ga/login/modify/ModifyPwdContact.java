/*
 * Declares the password-change screen and its presenter. The presenter checks and submits the new
 * password, and answers through the view's tip, toast, keyboard and field-clearing methods.
 */
package hik.business.ga.login.modify;

/**
 * 修改密码的View与Presenter.
 */
public interface ModifyPwdContact {

    interface View {
        void showPwdUnderPlatformLevelTip();

        void showPwdNotSameTip();

        /**
         * Receives the new password after the platform accepts the change.
         */
        void updateLoginPwd(String pwd);

        void showToast(String msg);

        void showToast(int resId);

        void clearNewPassword();

        void showKeyboard();

        void hideKeyboard();
    }

    interface Presenter {
        /**
         * @param mode 1：无需旧密码，2：需校验旧密码
         */
        void changePwd(int mode, String oldPwd, String newPwd, String confirmPwd);
    }
}
