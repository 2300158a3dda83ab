/*
 * Checks the user's saved gesture pattern and, depending on the "from" extra, either returns
 * RESULT_OK to the caller or asks ConfirmPatternPresenter to log in with the pattern.
 * PatternHelper judges each drawn pattern and supplies the message and its colour. When the helper
 * reports it is finished without a match, or the user taps the password link, the screen falls
 * back: callers marked as SplashActivity go to LoginActivity, others get a password dialog that
 * logs in through LoginModel. A failed password attempt can fetch a verify code, whose id is kept
 * in a field and sent with the next attempt.
 */
package hik.business.ga.login.core.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.common.bean.BaseResponseBean;
import hik.business.ga.common.bean.BaseServer;
import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.common.utils.DialogUtil;
import hik.business.ga.common.utils.SharePrefenceUtil;
import hik.business.ga.common.utils.SystemUtil;
import hik.business.ga.common.utils.ToastUtil;
import hik.business.ga.common.widgets.dialog.LoadingDialog;
import hik.business.ga.common.widgets.patternlocker.OnPatternChangeListener;
import hik.business.ga.common.widgets.patternlocker.PatternIndicatorView;
import hik.business.ga.common.widgets.patternlocker.PatternLockerView;
import hik.business.ga.login.R;
import hik.business.ga.login.core.bean.LoginResponseBean;
import hik.business.ga.login.core.bean.VerifyCodeResponseBean;
import hik.business.ga.login.core.model.LoginModel;
import hik.business.ga.login.core.presenter.ConfirmPatternPresenter;
import hik.business.ga.login.core.view.fragment.SettingLoginFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class NewConfirmPatternActivity extends BaseBarActivity  {

    private TextView toPassword;//密码登录
    private PatternIndicatorView indicatorView;
    private PatternLockerView patternLockerView;
    private TextView msgTv;

    private PatternHelper patternHelper;

    private ConfirmPatternPresenter presenter;
    private String from;
    private LoadingDialog mLoadingDialog;
    /**
     * Stays null until a verify code has been fetched, then holds the id to send with the next
     * password login from the dialog.
     */
    private String mVerifyCodeId = null;

    @Override
    protected int getLayoutId() {
        return R.layout.ga_login_activity_set_patter;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // The saved server address is copied into BaseServer.SERVER_IP before the presenter is
        // created, as in LoginActivity.
        String serverIp = SharePrefenceUtil.getValue(getApplicationContext(), "SP_ADDRESS", BaseServer.SERVER_IP);
        if (!serverIp.equals(BaseServer.SERVER_IP)) {
            BaseServer.SERVER_IP = serverIp;
        }

        presenter = new ConfirmPatternPresenter(this, this);
        // The caller's simple class name chosen by the sender; it decides both the fallback path
        // and what a matched pattern does.
        from = getIntent().getStringExtra("from");
        setTitleText(getString(R.string.ga_login_patterm_title));
        setWhiteTitleTheme();
        indicatorView = findViewById(R.id.patternIndicatorView);
        patternLockerView = findViewById(R.id.patternLockerView);
        msgTv = findViewById(R.id.ga_login_msg);
        toPassword = findViewById(R.id.to_password_login);
        toPassword.setVisibility(View.VISIBLE);
        toPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Callers marked as SplashActivity are sent to the full login screen instead of
                // the password dialog.
                if (SplashActivity.class.getSimpleName().equals(from)) {
                    goToLogin();
                } else {
                    showPasswordConfirmDialog();
                }
            }
        });
        // A single helper is kept for the whole screen, so its state carries across attempts and
        // decides when finishIfNeeded falls back.
        patternHelper = new PatternHelper();
        msgTv.setText(R.string.ga_login_input_old_pattern);
        patternLockerView.setOnPatternChangedListener(new OnPatternChangeListener() {

            @Override
            public void onComplete(PatternLockerView patternLockerView, List<Integer> pattern) {
                // Validation runs first because updateMsg and the success branch read the helper
                // state it leaves behind.
                boolean isError = !isPatternOk(pattern);
                patternLockerView.updateStatus(isError);
                indicatorView.updateState(pattern, isError);
                updateMsg();
                if (!isError) {
                    // From the settings fragment a match only confirms the user, so RESULT_OK is
                    // returned and no login request is made; any other caller gets a pattern login
                    // through the presenter.
                    if (SettingLoginFragment.class.getSimpleName().equals(from)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        presenter.patternLogin();
                    }
                }
            }

            @Override
            public void onClear(PatternLockerView patternLockerView) {
                // Each time the drawing is cleared, the helper state decides whether to leave
                // gesture checking.
                finishIfNeeded();
            }

            @Override
            public void onChange(PatternLockerView patternLockerView, List<Integer> pattern) {

            }

            @Override
            public void onStart(PatternLockerView patternLockerView) {

            }
        });

    }

    private void updateMsg() {
        msgTv.setText(patternHelper.getMessage());
        // Blue marks a matched pattern and red a failed one, both taken from the helper's last
        // validation.
        if (patternHelper.isOk()) {
            msgTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
        } else {
            msgTv.setTextColor(ContextCompat.getColor(this, R.color.red));
        }
    }

    /**
     * check the pattern ok or not .
     *
     * @param pattern
     * @return whether pattern set or login ok
     */
    private boolean isPatternOk(List<Integer> pattern) {
        // Updates the helper's state for this pattern; the result is read back through isOk rather
        // than returned directly.
        patternHelper.validateForChecking(pattern);
        return patternHelper.isOk();
    }

    private void finishIfNeeded() {
        // Falls back only when the helper says it is done and the last attempt did not match.
        if (patternHelper.isFinish() && !patternHelper.isOk()) {
            if (SplashActivity.class.getSimpleName().equals(from)) {
                goToLogin();
            } else {
                showPasswordConfirmDialog();
            }
        }
    }


    public void finishActivity() {
        finish();
    }

    public void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void showToast(String content) {
        ToastUtil.showToast(this, content);
    }


    public void showLoadDialog() {
        // A new dialog is created on every call.
        mLoadingDialog = DialogUtil.createWaitingDialog(this);
        mLoadingDialog.show();
    }

    public void hideLoadDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }


    /**
     * 密码登录对话框
     */
    private void showPasswordConfirmDialog() {
        LoginModel loginModel = LoginModel.getInstance();
        // The dialog is filled with LoginModel's current username, and the same name is used for
        // the login and verify-code requests.
        DialogUtil.showPasswordConfirmDialog(this, loginModel.getUserName(), new DialogUtil.DialogItemClickListener() {

            @Override
            public void confirm(View v, String pwd, String verifyCode) {
                // An empty password returns at once without any request; otherwise the entered
                // password, verify code and stored mVerifyCodeId are sent.
                if (TextUtils.isEmpty(pwd)) {
                    return;
                }
                //登录
                loginModel.clientLoginForPattern(loginModel.getUserName(), pwd, verifyCode, mVerifyCodeId, new Observer<BaseResponseBean<LoginResponseBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponseBean<LoginResponseBean> value) {
                        // RESULT_OK_0 returns RESULT_OK to the caller and closes this screen.
                        if (BaseServer.RESULT_OK_0.equals(value.code)) {
                            setResult(RESULT_OK);
                            finish();
                        } else if ("0x0d901002".equals(value.code)) {
                            // When data shows loginFailTimes equal to lockTime a lock toast is
                            // shown; otherwise a wrong-password toast is shown and a verify code
                            // is requested, and in both cases the view passed to confirm is cast
                            // to EditText and emptied.
                            if (value.data != null && value.data.loginFailTimes == value.data.lockTime) {
                                ToastUtil.showToast(getApplicationContext(), getString(R.string.ga_login_user_ip_is_locked));
                            } else {
                                ToastUtil.showToast(getApplicationContext(), getString(R.string.ga_login_pwd_wrong));
                                // The request carries the device IP from SystemUtil along with the
                                // username.
                                loginModel.getVerifyCode(loginModel.getUserName(), SystemUtil.getPhoneIp(), new BaseNetCallback<VerifyCodeResponseBean>() {

                                    @Override
                                    public void onStart(Disposable disposable) {

                                    }

                                    @Override
                                    public void onSuccess(VerifyCodeResponseBean response) {
                                        if (response != null) {
                                            // The new id replaces any earlier one, so the next
                                            // confirm sends the code matching the image now shown.
                                            mVerifyCodeId = response.verifyCodeId;
                                            DialogUtil.showVerifyCode(true, response.base64Image);
                                        } else {
                                            // A null response hides the code area in the dialog.
                                            DialogUtil.showVerifyCode(false, null);
                                        }
                                    }

                                    @Override
                                    public void onFail(String code, String msg) {

                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });
                            }
                            ((EditText) v).setText("");
                        } else if ("0x0d901013".equals(value.code)) {
                            // The password input is left as it is for this code; only a toast is
                            // shown.
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.ga_login_verify_code_wrong));
                        } else if ("0x0d901016".equals(value.code)) {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.ga_login_user_ip_is_locked));
                        } else {
                            // Any other code shows the server's message text as it is.
                            ToastUtil.showToast(getApplicationContext(), value.msg);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures of the request itself show a generic connection error from the
                        // common module's strings.
                        ToastUtil.showToast(getApplicationContext(), getString(hik.business.ga.common.R.string.connect_failed));
                    }

                    @Override
                    public void onComplete() {

                    }
                });

            }
        });

    }
}
