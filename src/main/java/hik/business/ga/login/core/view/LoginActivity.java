/*
 * Runs the login screen: it restores the saved server address and last username, keeps the login
 * button enabled only while every required field is filled, and sends login, verify-code and
 * debug-mode requests to a LoginContract.Presenter. The presenter answers through the
 * LoginContract.View methods, which show or hide the loading dialog, the verify-code image and
 * input, toasts and the keyboard, or close the screen. Before each login from the button or the
 * keyboard action, the address field is normalised into the shared BaseServer.SERVER_IP and saved
 * in preferences, so the address is written before the presenter's attemptLogin runs.
 */
package hik.business.ga.login.core.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hik.business.ga.common.base.BaseActivity;
import hik.business.ga.common.bean.BaseServer;
import hik.business.ga.common.bean.Constants;
import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.Base64Utils;
import hik.business.ga.common.utils.DialogUtil;
import hik.business.ga.common.utils.PatternLockUtils;
import hik.business.ga.common.utils.SharePrefenceUtil;
import hik.business.ga.common.utils.TextUtil;
import hik.business.ga.common.utils.ToastUtil;
import hik.business.ga.common.widgets.clearedittext.ClearEditText;
import hik.business.ga.common.widgets.dialog.LoadingDialog;
import hik.business.ga.login.R;
import hik.business.ga.login.core.LoginContract;
import hik.business.ga.login.core.bean.VerifyCodeResponseBean;
import hik.business.ga.login.core.model.LoginModel;
import hik.business.ga.login.core.presenter.LoginPresenter;
import hik.business.ga.login.modify.ModifyPwdActivity;

public class LoginActivity extends BaseActivity implements LoginContract.View, TextWatcher, View.OnClickListener, ClearEditText.OnHasFocusListener {

    // UI references.
    private Button mLoginButton;
    private EditText mVerifyCodeView;
    private ImageView mVerifyCodeIv;
    private EditText mUsernameView;
    private ClearEditText mPasswordView;
    private EditText mServerAddressView;
    private View mLoginFormView;
    private LoadingDialog mLoadingDialog;
    private LoginContract.Presenter mLoginPresenter;
    private InputMethodManager imm;
    private ImageView mLogoIv;
    /**
     * Ring of the last five logo tap times, oldest at index 0, used to detect five taps within two
     * seconds.
     */
    private long[] mHits = new long[5];

    /**
     * Request code for activities started for a result here; onActivityResult also compares the
     * returned result code against this same value.
     */
    private static final int CONFIRN_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ga_login_activity_login);
        setupViews();
        setupData();

    }

    /**
     * 手势登录弹出手势密码框
     */
    private void checkPatternLogin() {
        if (LoginModel.getInstance().getUserInfo() != null) {
            String username = LoginModel.getInstance().getUserInfo().getUserId();
            boolean isUse = PatternLockUtils.isPatternUsed(this, username);
            if (isUse && PatternLockUtils.hasPattern(this, username)) {
                Intent intent = new Intent(this, NewConfirmPatternActivity.class);
                intent.putExtra("from", LoginActivity.class.getSimpleName());
                startActivityForResult(intent, CONFIRN_CODE);
            }
        }
    }

    private void setupData() {
        mLoginPresenter = new LoginPresenter(this, this);
        // Falls back to the current BaseServer.SERVER_IP when nothing was saved, so the static
        // only changes when a different address was persisted.
        String serverIp = SharePrefenceUtil.getValue(getApplicationContext(), "SP_ADDRESS", BaseServer.SERVER_IP);
        String username = SharePrefenceUtil.getValue(AppUtil.getContext(), "CURR_USERNAME", "");
        if (!serverIp.equals(BaseServer.SERVER_IP)) {
            BaseServer.SERVER_IP = serverIp;
        }
        // When the address begins with BaseServer.HTTPS, the first 8 characters are cut so the
        // field shows the address without that prefix; updateServerInfo adds the prefix back
        // before saving.
        if (serverIp.startsWith(BaseServer.HTTPS)){
            serverIp = serverIp.substring(8);
        }
        mServerAddressView.setText(serverIp);
        mUsernameView.setText(username);
        // A non-zero "ext_relogin" extra means this screen was opened to log in again, and the
        // presenter decides what to do for that type.
        int reloginType = getIntent().getIntExtra("ext_relogin", 0);
        if(reloginType!=0){
            mLoginPresenter.handleRelogin(reloginType);
        }


    }

    private void setupViews() {
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Set up the login form.
        mUsernameView = findViewById(R.id.username);
        mPasswordView = findViewById(R.id.password);
        mLoginFormView = findViewById(R.id.login_form);
        mServerAddressView = findViewById(R.id.ip);
        mVerifyCodeView = findViewById(R.id.verify_code);
        mVerifyCodeIv = findViewById(R.id.verify_code_iv);
        mLogoIv = findViewById(R.id.logoIv);
        mUsernameView.requestFocus();
        // Keeps the soft keyboard open on start so the focused username field can be typed into at
        // once; dismissInputSoft switches this mode to hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mUsernameView.addTextChangedListener(this);
        mPasswordView.addTextChangedListener(this);
        mServerAddressView.addTextChangedListener(this);
        mVerifyCodeView.addTextChangedListener(this);
        // Pressing done or enter in the address field behaves like the login button: normalise and
        // save the address, then log in; returning true consumes the action even when the address
        // was rejected.
        mServerAddressView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    if (updateServerInfo()) {
                        attemptLogin();
                    }
                    return true;
                }
                return false;
            }
        });

        mLoginButton = findViewById(R.id.log_in_button);
        mLoginButton.setOnClickListener(this);
        mVerifyCodeIv.setOnClickListener(this);
        mLogoIv.setOnClickListener(this);
        mPasswordView.setOnFocusListener(this);
    }


    private boolean updateServerInfo() {
        String serverAddress = mServerAddressView.getText().toString();
        // Rejects the text with a toast and returns false, so no login is attempted with an
        // address TextUtil.isHttpUrl refuses.
        if (!TextUtil.isHttpUrl(serverAddress)) {
            showToast(getString(R.string.address_invalid));
            return false;
        }
        if (serverAddress.endsWith("/")) {
            serverAddress = serverAddress.substring(0, serverAddress.length() - 1);
        }
        if (!serverAddress.startsWith(BaseServer.HTTP) && !serverAddress.startsWith(BaseServer.HTTPS)) {
            serverAddress = BaseServer.HTTPS + serverAddress;
        }
        // Preferences and the static are written only when the normalised address differs from the
        // current one.
        if (!serverAddress.equals(BaseServer.SERVER_IP)) {
            SharePrefenceUtil.putValue(getApplicationContext(), "SP_ADDRESS", serverAddress);
            BaseServer.SERVER_IP = serverAddress;
        }
        return true;
    }

    /**
     * Attempts to sign in with the values of the login form.
     */
    private void attemptLogin() {
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();
        String serverAddress = mServerAddressView.getText().toString();
        // The verify code is sent as null while its input is hidden, so the presenter can tell a
        // login without a code from one with an empty code.
        String verifyCode = mVerifyCodeView.getVisibility() == View.VISIBLE ? mVerifyCodeView.getText().toString() : null;
        mLoginPresenter.attemptLogin(username, password, serverAddress, verifyCode);
    }

    @Override
    public void showLoginForm(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Visibility is set before and again after the alpha animation, so the form ends in the
        // requested state even if the animation is cut short.
        mLoginFormView.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginFormView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private boolean checkAllEtFill() {
        // The verify code counts as required only when its field is not GONE; the other three
        // fields must always be non-empty.
        return !TextUtils.isEmpty(mUsernameView.getText().toString()) &&
                !TextUtils.isEmpty(mPasswordView.getText().toString()) &&
                !TextUtils.isEmpty(mServerAddressView.getText().toString()) &&
                (mVerifyCodeView.getVisibility() == View.GONE || !TextUtils.isEmpty(mVerifyCodeView.getText().toString()));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed gesture needs no action; when the returned result code equals CONFIRN_CODE
        // and carries data, the password from the "key_pwd" extra is filled in and a login starts
        // with the current form values.
        if (requestCode == CONFIRN_CODE && resultCode == RESULT_OK) {
            // 手势确认成功，无需处理
        } else if (resultCode == CONFIRN_CODE && data != null) {
            String pwd = data.getStringExtra("key_pwd");
            mPasswordView.setText(pwd);
            attemptLogin();
        }
    }


    @Override
    public void onBackPressed() {
        // Constants.TOUCH_TIME is static, so the first back press records the time and shows a
        // hint, and a second press within 2000 ms closes the screen.
        if ((System.currentTimeMillis() - Constants.TOUCH_TIME) < 2000) {
            finish();
        } else {
            Constants.TOUCH_TIME = System.currentTimeMillis();
            Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void showLoadingProcess(boolean isShow) {
        if (isShow) {
            showLoadDialog();
        } else {
            hideLoadDialog();
        }
    }


    @Override
    public void showToast(String text) {
        ToastUtil.showToast(this, text);
    }


    @Override
    public void clearPwd() {
        // Focus moves back to the emptied password field, which also fires onHasFocus and requests
        // a fresh verify code.
        mPasswordView.setText("");
        mPasswordView.requestFocus();
    }

    @Override
    public void finishActivity() {
        // The keyboard is hidden through whichever view still has focus after finish is requested.
        finish();
        hideSoftKeyBoard();
    }

    @Override
    public void dismissInputSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses a local InputMethodManager and hides the keyboard from each of the four fields'
        // windows, clearing focus from each one as it goes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (mUsernameView != null) {
            imm.hideSoftInputFromWindow(mUsernameView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mUsernameView.clearFocus();
        }
        if (mPasswordView != null) {
            imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mPasswordView.clearFocus();
        }
        if (mServerAddressView != null) {
            imm.hideSoftInputFromWindow(mServerAddressView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mServerAddressView.clearFocus();
        }
        if (mVerifyCodeView != null) {
            imm.hideSoftInputFromWindow(mVerifyCodeView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mVerifyCodeView.clearFocus();
        }
    }


    @Override
    public void goToChangePwd() {
        // The password change screen is started with CONFIRN_CODE as its request code, so its
        // result also passes through onActivityResult.
        ModifyPwdActivity.launchForResult(this, CONFIRN_CODE);
    }

    public void showLoadDialog() {
        // The dialog is created lazily and reused while shown; hideLoadDialog drops it, so the
        // next show builds a new one.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtil.createWaitingDialog(this);
        }
        mLoadingDialog.show();
    }

    public void hideLoadDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public void showVerifyCode(VerifyCodeResponseBean bean) {
        mVerifyCodeIv.setVisibility(View.VISIBLE);
        mVerifyCodeView.setVisibility(View.VISIBLE);
        // The captcha image arrives as Base64 text and is decoded into a bitmap for the image
        // view.
        Bitmap bitmap = Base64Utils.decode2Bitmap(bean.base64Image);
        mVerifyCodeIv.setImageBitmap(bitmap);
    }

    @Override
    public void hideVerifyCode() {
        mVerifyCodeIv.setVisibility(View.GONE);
        mVerifyCodeView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.verify_code_iv) {
            mLoginPresenter.getVerifyCode(mUsernameView.getText().toString());
        } else if (view.getId() == R.id.log_in_button) {
            if (updateServerInfo()) {
                attemptLogin();
            }
        } else if (view.getId() == R.id.logoIv) {
            // Shifts the ring left by one and stores the new tap time last; e.g. taps at 1000,
            // 1300, 1600, 1900 and 2500 ms give 2500 - 1000 = 1500, under 2000, so debug mode
            // toggles.
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            // Before five taps are recorded the oldest slot still holds 0, so the difference is
            // the full uptime and normally not under 2000.
            if (mHits[mHits.length - 1] - mHits[0] < 2000) {
                //2秒内连续点击5次，切换调试模式
                mHits = new long[5];
                // The ring is cleared first so another toggle needs five fresh taps; the
                // presenter's return value picks the toast.
                if(mLoginPresenter.changeDebugMode()){
                    showToast(getString(R.string.ga_login_open_debug_mode));
                }else{
                    showToast(getString(R.string.ga_login_close_debug_mode));
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit to any of the four watched fields and re-evaluates whether the
        // login button may be used.
        mLoginButton.setEnabled(checkAllEtFill());
    }

    @Override
    public void onHasFocus() {
        // Called when the password field gains focus, requesting a verify code for whatever
        // username is typed at that moment.
        mLoginPresenter.getVerifyCode(mUsernameView.getText().toString());
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyBoard() {
        View localView = getCurrentFocus();
        // The manager is looked up once and cached in the field for later calls.
        if (null == imm) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (null != localView && null != imm) {
            // Nothing happens when no view has focus.
            imm.hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
