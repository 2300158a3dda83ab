/*
 * Runs a screen for setting a new password in one of two modes, chosen by an intent extra. Started
 * through launchForResult, it hides the old-password row, sends mode 1 to the presenter, and
 * returns the accepted password to the caller. Started through launch, it shows all three fields,
 * sends mode 2, and logs out after a successful change. A shared watcher enables the submit button
 * from field emptiness, and a second watcher on the new field rates its strength against the
 * stored user name. The presenter reports back through the View methods here: tips, clearing
 * fields, keyboard control and updateLoginPwd.
 */
package hik.business.ga.login.modify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.SharePrefenceUtil;
import hik.business.ga.common.utils.ToastUtil;
import hik.business.ga.login.R;
import hik.business.ga.login.entry.callback.LogoutCallback;
import hik.business.ga.login.implement.LoginEntry;

/**
 * 设置新密码界面
 */
public class ModifyPwdActivity extends BaseBarActivity
        implements ModifyPwdContact.View {
    /**
     * Same value as the literal result code that updateLoginPwd passes to setResult.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Intent extra key under which the accepted new password is sent back to the caller in result
     * mode.
     */
    public static final String KEY_PWD = "key_pwd";
    /**
     * Sends no RETURN_RESULT extra, so needReturnResult reads as false and the screen asks for the
     * old password.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ModifyPwdActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Private extra key; within this class only launchForResult sets it.
     */
    private static final String RETURN_RESULT = "return_result";

    /**
     * The caller picks requestId; the reply arrives with result code 100 and the password under
     * KEY_PWD.
     */
    public static void launchForResult(Activity activity, int requestId) {
        Intent intent = new Intent();
        intent.setClass(activity, ModifyPwdActivity.class);
        intent.putExtra(RETURN_RESULT, true);
        activity.startActivityForResult(intent, requestId);
    }

    private EditText mEtOldPwd;

    private EditText mEtNewPwd;

    private EditText mEtConfirmPwd;

    private ImageView mIvShowOldPwd;

    /**
     * All three show flags start false, so the first tap on an eye icon reveals the text and the
     * second tap masks it again.
     */
    private boolean mIsShowOldPwd;

    private ImageView mIvShowNewPwd;

    private boolean mIsShowNewPwd;

    private ImageView mIvShowConfirmPwd;

    private boolean mIsShowConfirmPwd;

    private Button mSubmitBtn;

    private TextView mTvPasswordLevel;

    /**
     * Read from shared preferences in initData, empty when nothing is stored; passed to the
     * strength check on every edit of the new password.
     */
    private String mUserName;

    private TextView mOldPwdTv;

    /**
     * Found by the same view id as mIvShowOldPwd, so both fields refer to one view.
     */
    private ImageView mOldPwdShowIv;

    private View mLineOne;

    /**
     * Set once in initData; it chooses field visibility, the submit-enable rule, the mode sent on
     * submit and what happens after success.
     */
    private boolean needReturnResult;

    ModifyPwdContact.Presenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.ga_login_activity_change_password;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // initView must come first, because initData changes the visibility of views that initView
        // finds.
        initView();
        initData();
    }

    private void initData() {
        // Defaults to false when the extra is missing, which is the case for launch.
        needReturnResult = getIntent().getBooleanExtra(RETURN_RESULT, false);
        mPresenter = new ModifyPwdPresenter(this);
        mUserName = SharePrefenceUtil
                .getValue(AppUtil.getContext(), "SP_USER_NAME", "");
        // In result mode the old-password label, field, eye icon and divider are all gone, so only
        // the new and confirm fields take input.
        if (needReturnResult) {
            mEtOldPwd.setVisibility(View.GONE);
            mOldPwdTv.setVisibility(View.GONE);
            mOldPwdShowIv.setVisibility(View.GONE);
            mLineOne.setVisibility(View.GONE);
        } else {
            mEtOldPwd.setVisibility(View.VISIBLE);
            mOldPwdTv.setVisibility(View.VISIBLE);
            mOldPwdShowIv.setVisibility(View.VISIBLE);
            mLineOne.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mTvPasswordLevel = findViewById(R.id.tvPasswordLevel);
        mEtOldPwd = findViewById(R.id.old_pwd_et);
        mOldPwdTv = findViewById(R.id.old_pwd_tv);
        mOldPwdShowIv = findViewById(R.id.old_pwd_show_iv);
        mLineOne = findViewById(R.id.lineOne);
        mEtNewPwd = findViewById(R.id.new_pwd_et);
        mEtConfirmPwd = findViewById(R.id.confirm_pwd_et);
        mSubmitBtn = findViewById(R.id.sure_btn);
        mIvShowOldPwd = findViewById(R.id.old_pwd_show_iv);
        mIvShowNewPwd = findViewById(R.id.new_pwd_show_iv);
        mIvShowConfirmPwd = findViewById(R.id.confirm_pwd_show_iv);
        // Starts disabled; only setSubmitEnable turns it on, after the required fields hold text.
        mSubmitBtn.setEnabled(false);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1：无需旧密码，2：需校验旧密码
                int mode = needReturnResult ? 1 : 2;
                mPresenter.changePwd(mode, mEtOldPwd.getText().toString(),
                        mEtNewPwd.getText().toString(), mEtConfirmPwd.getText().toString());
            }
        });

        // One watcher serves all three fields, so any edit re-checks the full enable rule.
        mEtConfirmPwd.addTextChangedListener(mTextWatcher);
        mEtNewPwd.addTextChangedListener(mTextWatcher);
        //新密码等级变化
        mEtNewPwd.addTextChangedListener(mTextWatcherPwd);
        mEtOldPwd.addTextChangedListener(mTextWatcher);

        mIvShowOldPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the flag, then switches between plain and masked display and the matching
                // icon.
                mIsShowOldPwd = !mIsShowOldPwd;
                if (mIsShowOldPwd) {
                    mEtOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvShowOldPwd.setImageResource(R.drawable.ga_login_show_password_icon);
                } else {
                    mEtOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvShowOldPwd.setImageResource(R.drawable.ga_login_hide_password_icon);
                }
                // Moves the cursor to the end of the text after the display switch.
                mEtOldPwd.setSelection(mEtOldPwd.getText().toString().length());
            }
        });

        mIvShowNewPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsShowNewPwd = !mIsShowNewPwd;
                if (mIsShowNewPwd) {
                    mEtNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvShowNewPwd.setImageResource(R.drawable.ga_login_show_password_icon);
                } else {
                    mEtNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvShowNewPwd.setImageResource(R.drawable.ga_login_hide_password_icon);
                }
                mEtNewPwd.setSelection(mEtNewPwd.getText().toString().length());
            }
        });

        mIvShowConfirmPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsShowConfirmPwd = !mIsShowConfirmPwd;
                if (mIsShowConfirmPwd) {
                    mEtConfirmPwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    mIvShowConfirmPwd.setImageResource(R.drawable.ga_login_show_password_icon);
                } else {
                    mEtConfirmPwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    mIvShowConfirmPwd.setImageResource(R.drawable.ga_login_hide_password_icon);
                }
                mEtConfirmPwd.setSelection(mEtConfirmPwd.getText().toString().length());
            }
        });
        // Sets the bar title and theme provided by the base class.
        setTitleText(getResources().getString(R.string.ga_login_modify_password));
        setWhiteTitleTheme();
    }

    /**
     * 给新密码添加文本变化监听，密码安全等级
     */
    private TextWatcher mTextWatcherPwd = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable pwd) {
            String password = pwd.toString();

            // An empty new password hides the label with INVISIBLE, which keeps its layout space
            // so the views below do not shift.
            if (TextUtils.isEmpty(password)) {
                mTvPasswordLevel.setVisibility(View.INVISIBLE);
            } else {
                // The score is compared with each PasswordStrength value in turn; each known level
                // sets its own text and color.
                int strength = VeritationPanel.vertiation(password, mUserName);
                mTvPasswordLevel.setVisibility(View.VISIBLE);
                if (strength == PasswordStrength.RISK.getVal()) {
                    mTvPasswordLevel.setText(getResources()
                            .getString(R.string.ga_login_modify_pwd_risk));
                    mTvPasswordLevel.setTextColor(getResources().getColor(R.color.darkred));
                } else if (strength == PasswordStrength.WEAK.getVal()) {
                    mTvPasswordLevel.setTextColor(getResources().getColor(R.color.orange));
                    mTvPasswordLevel.setText(getResources()
                            .getString(R.string.ga_login_modify_pwd_weak));
                } else if (strength == PasswordStrength.MID.getVal()) {
                    mTvPasswordLevel.setTextColor(getResources().getColor(R.color.darkorange));
                    mTvPasswordLevel.setText(getResources()
                            .getString(R.string.ga_login_modify_pwd_mid));
                } else if (strength == PasswordStrength.HEIGHT.getVal()) {
                    mTvPasswordLevel.setTextColor(getResources().getColor(R.color.darkgreen));
                    mTvPasswordLevel.setText(getResources()
                            .getString(R.string.ga_login_modify_pwd_high));
                } else {
                    // A score that matches none of the four levels hides the label rather than
                    // showing stale text.
                    mTvPasswordLevel.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * 给密码输入框添加文本变化监听
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            setSubmitEnable();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Only emptiness is checked here, not whether the two new entries match. Example in result
     * mode: new "a" and confirm "" gives disabled; typing "b" into confirm enables it. Outside
     * result mode the old field must hold text too.
     */
    private void setSubmitEnable() {
        if (needReturnResult) {
            if (!TextUtils.isEmpty(mEtNewPwd.getText().toString())
                    && !TextUtils.isEmpty(mEtConfirmPwd.getText().toString())) {
                mSubmitBtn.setEnabled(true);
            } else {
                mSubmitBtn.setEnabled(false);
            }
        } else {
            if (!TextUtils.isEmpty(mEtNewPwd.getText().toString())
                    && !TextUtils.isEmpty(mEtOldPwd.getText().toString())
                    && !TextUtils.isEmpty(mEtConfirmPwd.getText().toString())) {
                mSubmitBtn.setEnabled(true);
            } else {
                mSubmitBtn.setEnabled(false);
            }
        }
    }

    @Override
    public void showPwdUnderPlatformLevelTip() {
        // The tips use the activity as context, while the showToast overloads use the application
        // context.
        ToastUtil.showToast(this, getString(R.string.ga_login_password_under_platfrom_level));
    }

    @Override
    public void showPwdNotSameTip() {
        ToastUtil.showToast(this, getString(R.string.ga_login_password_two_pwd_not_same));
    }

    @Override
    public void updateLoginPwd(String pwd) {
        // Result mode hands the password back with result code 100 and closes, with no toast and
        // no logout.
        if (needReturnResult) {
            Intent intent = new Intent();
            intent.putExtra(KEY_PWD, pwd);
            setResult(100, intent);
            finish();
        } else {
            // Normal mode confirms the change and then logs the user out through LoginEntry.
            ToastUtil.showToast(this, getString(R.string.change_password_success));
            // 修改密码后，需要退出登录
            new LoginEntry().logout(this, new LogoutCallback() {
                @Override
                public void success() {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.ga_login_logout_success));
                }

                @Override
                public void failure(String message) {

                }
            });
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showToast(getApplicationContext(), msg);
    }

    @Override
    public void showToast(int resId) {
        // Resolves the resource id to a string through the application context before showing it.
        ToastUtil.showToast(getApplicationContext(), getApplicationContext().getString(resId));
    }

    @Override
    public void clearNewPassword() {
        // Each setText fires the shared watcher, so clearing these fields also disables the submit
        // button until both are filled again.
        mEtConfirmPwd.setText("");
        mEtNewPwd.setText("");
        // Puts focus back on the new field so the user can retype.
        mEtNewPwd.requestFocus();
    }

    @Override
    public void showKeyboard() {
        // Only changes the window's soft input mode; no field is focused here.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hidden mode is set before the null check, so it applies even when no input manager
        // is returned.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (inputMethodManager == null) {
            return;
        }
        // For each field in turn, the keyboard is hidden using that field's window token and the
        // field loses focus.
        if (mEtNewPwd != null) {
            inputMethodManager.hideSoftInputFromWindow(mEtNewPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mEtNewPwd.clearFocus();
        }
        if (mEtConfirmPwd != null) {
            inputMethodManager
                    .hideSoftInputFromWindow(mEtConfirmPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mEtConfirmPwd.clearFocus();
        }
        if (mEtOldPwd != null) {
            inputMethodManager
                    .hideSoftInputFromWindow(mEtOldPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mEtOldPwd.clearFocus();
        }

    }
}
