/*
 * Drives the login screen: it checks the typed input, sends the username and password login
 * through LoginModel, and turns each result code or thrown error into a toast on the
 * LoginContract.View. A successful password login and a token refresh from patternLogin both
 * continue down one chain: getUserInfo saves the profile, queryMenu saves the menu and marks the
 * user as logged in, product infos are fetched, and then the portal opens and the login activity
 * finishes. Four result codes branch off instead: a token is fetched and the change-password page
 * opens. The presenter keeps the entered credentials and the last verify code id between calls, so
 * a verify code fetched after a failed attempt is sent with the next login. Token requests run on
 * a new thread, and any UI work they trigger afterwards is posted to the main looper.
 */
package hik.business.ga.login.core.presenter;

import android.app.Activity;
import android.content.Context;
import android.net.ParseException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import hik.business.ga.common.base.ActivityManager;
import hik.business.ga.common.bean.BaseResponseBean;
import hik.business.ga.common.bean.BaseServer;
import hik.business.ga.common.exception.GAException;
import hik.business.ga.common.net.AddLogsModel;
import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.common.tools.log.EFLog;
import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.NetServerUtil;
import hik.business.ga.common.utils.RouteManager;
import hik.business.ga.common.utils.SharePrefenceUtil;
import hik.business.ga.common.utils.SystemUtil;
import hik.business.ga.common.utils.ToastUtil;
import hik.business.ga.login.R;
import hik.business.ga.login.core.LoginContract;
import hik.business.ga.login.core.bean.LoginConfigBean;
import hik.business.ga.login.core.bean.LoginResponseBean;
import hik.business.ga.login.core.bean.UserInfosResponseBean;
import hik.business.ga.login.core.bean.VerifyCodeResponseBean;
import hik.business.ga.login.core.model.DebugModeModel;
import hik.business.ga.login.core.model.LoginModel;
import hik.business.ga.login.core.view.LoginActivity;
import hik.business.ga.login.entry.bean.MenuResponseBean;
import hik.business.ga.login.entry.callback.RefreshCallback;
import hik.business.ga.portal.bean.ProductInfo;
import hik.business.ga.portal.callback.ProductInfosCallback;
import hik.business.ga.portal.entry.IPortalEntry;
import hik.common.hi.core.server.client.main.business.HiCoreServerClient;
import hik.common.hi.core.server.client.main.entity.HiAccount;
import hik.common.hi.framework.manager.HiFrameworkApplication;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 登录逻辑的Presenter实现类
 */
public class LoginPresenter implements LoginContract.Presenter {
    /** 门户的Entry */
    private final IPortalEntry mPortalEntry;
    /**
     * 登录的View实现类
     */
    private final LoginContract.View mLoginView;
    /**
     * 登录请求的Model实现类
     */
    private final LoginModel mLoginModel;

    /**
     * Holds the debug flag that changeDebugMode flips; unlike LoginModel, which comes from
     * getInstance(), a new instance is created for each presenter.
     */
    private final DebugModeModel mDebugModeModel;
    /**
     * 上下文
     */
    private final Context mContext;
    /**
     * 用户名
     */
    private String mUsername;
    /**
     * 用户密码
     */
    private String mPassword;
    /**
     * 验证码
     */
    private String mVerifyCode;
    /**
     * 获取验证码时，接口返回的verifyCodeId
     */
    private String mVerifyCodeId = null;
    /**
     * 标识，判断验证码是否已经显示
     */
    private boolean showVerifyCode = false;

    /**
     * 初始化LoginPresenter
     *
     * @param context   上下文
     * @param loginView 登录的View实现类
     */
    public LoginPresenter(Context context, LoginContract.View loginView) {
        // All collaborators are final and set once here; the portal entry is looked up through
        // RouteManager a single time and then reused by queryMenu and goToPortal.
        mLoginModel = LoginModel.getInstance();
        mDebugModeModel = new DebugModeModel();
        mContext = context;
        mLoginView = loginView;
        mPortalEntry = RouteManager.getInstance().getEntry(IPortalEntry.class);
    }

    /**
     * Checks the fields in the order username, password, server address, and shows a toast for the
     * first empty one only. TextUtils.isEmpty treats null and "" alike. serverAddr is only checked
     * for emptiness here and is not passed on to login.
     */
    @Override
    public void attemptLogin(String username, String password, String serverAddr, String verifyCode) {
        if (TextUtils.isEmpty(username)) {
            mLoginView.showToast(mContext.getString(R.string.ga_login_error_invalid_username));
        } else if (TextUtils.isEmpty(password)) {
            mLoginView.showToast(mContext.getString(R.string.ga_login_error_invalid_password));
        } else if (TextUtils.isEmpty(serverAddr)) {
            mLoginView.showToast(mContext.getString(R.string.ga_login_error_invalid_server_address));
        } else {
            // The credentials are stored before the network check, so they are kept even when the
            // attempt stops for lack of a connection.
            mUsername = username;
            mPassword = password;
            mVerifyCode = verifyCode;
            //判断网络连接情况
            if (!NetServerUtil.isConnected(mContext)) {
                // No progress indicator has been shown yet at this point, so returning here leaves
                // nothing to reset on the view.
                ToastUtil.showToast(AppUtil.getContext(), mContext.getString(R.string.ga_login_unconnected_network));
                return;
            }
            //显示登录进度
            mLoginView.showLoadingProcess(true);
            //向服务端请求登录
            login(mUsername, mPassword, mVerifyCode);
        }
    }

    /**
     * A state of 1 adds a fixed toast first. Every state, including 1, then closes all activities
     * except LoginActivity, so the login screen is what remains.
     */
    @Override
    public void handleRelogin(int state) {
        if (state == 1) {
            ToastUtil.showToast(AppUtil.getContext(), "token\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
        }
        HiFrameworkApplication.getInstance().killAllActivityExcept(LoginActivity.class);
    }

    /**
     * The form is hidden first and only shown again on a failure path: no network here, a failed
     * config request, or a failed refresh in autoLogin. With a connection, the login config is
     * loaded, and then autoLogin runs.
     */
    @Override
    public void patternLogin() {
        mLoginView.showLoginForm(false);
        //判断网络连接情况
        if (!NetServerUtil.isConnected(mContext)) {
            ToastUtil.showToast(AppUtil.getContext(), mContext.getString(R.string.ga_login_unconnected_network));
            mLoginView.showLoginForm(true);
            return;
        }
        loginConfig(false);
    }

    /**
     * Returns the new value of the flag, e.g. a flag that is false before the call becomes true
     * and true is returned.
     */
    @Override
    public boolean changeDebugMode() {
        if (mDebugModeModel.isDebugMode()) {
            mDebugModeModel.setDebugMode(false);
            return false;
        } else {
            mDebugModeModel.setDebugMode(true);
            return true;
        }
    }

    /**
     * 获取登录配置参数
     *
     * @param isPwdLogin 是否为用户名密码登录
     */
    private void loginConfig(final boolean isPwdLogin) {
        // pwdEncrypt and pwdLevel from the config are stored on the model before the next login
        // step is started from this callback.
        mLoginModel.requestLoginConfig(new BaseNetCallback<LoginConfigBean>() {
            @Override
            public void onSuccess(LoginConfigBean loginConfigBean) {
                mLoginModel.setPwdEncrypt(loginConfigBean.pwdEncrypt);
                mLoginModel.setPwdLevel(loginConfigBean.pwdLevel);
                if (isPwdLogin) {
                    login(mUsername, mPassword, null);
                } else {
                    autoLogin();
                }
            }

            @Override
            public void onFail(String errorCode, String message) {
                // A config failure is logged as a failed login. It then resets the screen: the
                // progress is hidden and the form is shown again so the user can log in by hand.
                AddLogsModel.addLogs(AddLogsModel.COMPONENT_LOGIN, AddLogsModel.DO_FAILED, AddLogsModel.ACTION_LOGIN, null, null);
                ToastUtil.showToast(AppUtil.getContext(), mContext.getString(R.string.ga_login_get_login_config_fail));
                mLoginView.showLoadingProcess(false);
                mLoginView.showLoginForm(true);
            }

            @Override
            public void onStart(Disposable d) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 登录请求,使用用户名密码
     *
     * @param username   用户名
     * @param password   密码
     * @param verifyCode 验证码
     */
    @Override
    public void login(final String username, String password, String verifyCode) {
        // The current mVerifyCodeId goes out with every attempt. It is null until a verify code
        // has been fetched, and only a later successful fetch replaces it.
        mLoginModel.clientLogin(username, password, verifyCode, mVerifyCodeId, new Observer<BaseResponseBean<LoginResponseBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(final BaseResponseBean<LoginResponseBean> responseBodyBaseResponseBean) {
                // Only the code RESULT_OK_0 counts as success. Every other code falls through to the
                // error mapping below.
                if (BaseServer.RESULT_OK_0.equals(responseBodyBaseResponseBean.code)) {
                    // 保存用户名
                    mLoginModel.saveUserName(username);
                    // A successful login clears the verify code flag and hides the code field, so
                    // the code no longer shows once the login goes through.
                    showVerifyCode = false;
                    mLoginView.hideVerifyCode();
                    // 保存登录信息
                    mLoginModel.saveLoginInfo(responseBodyBaseResponseBean.data);
                    mLoginModel.saveDomainId(String.valueOf(responseBodyBaseResponseBean.data.multiRouteId));
                    // 设置登录信息到Core包
                    HiAccount account = new HiAccount();
                    account.setAccountName(username);
                    // The platform address is SERVER_IP with every occurrence of BaseServer.HTTPS
                    // removed, since String.replace replaces all matches, not just a prefix.
                    account.setPlatformAddress(BaseServer.SERVER_IP.replace(BaseServer.HTTPS, ""));
                    account.setUserIndexCode(responseBodyBaseResponseBean.data.userId);
                    account.setMultiRouteId(String.valueOf(responseBodyBaseResponseBean.data.multiRouteId));
                    account.setCTGT(responseBodyBaseResponseBean.data.ctgt);
                    account.setCoreAddress(responseBodyBaseResponseBean.data.coreAddr);
                    account.setCasAddress(responseBodyBaseResponseBean.data.casAddr);
                    account.setPersonName(responseBodyBaseResponseBean.data.personName);
                    account.setPersonId(responseBodyBaseResponseBean.data.personId);
                    // The account is handed to HiCoreServerClient before the thread below starts
                    // requestClientToken on the same client.
                    HiCoreServerClient.getInstance().setAccountInfo(account);

                    mLoginView.dismissInputSoft();

                    // 在子线程中请求token
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String token = HiCoreServerClient.getInstance().requestClientToken(false, true);
                            EFLog.e("LoginPresenter", "token received: " + !TextUtils.isEmpty(token));
                            // If updateToken reports false, the toast and hiding the progress are
                            // posted to the main looper because this code runs on the worker
                            // thread. The form is not shown again on this path.
                            if (mLoginModel.updateToken(token)) {
                                // 获取用户信息
                                getUserInfo(responseBodyBaseResponseBean.data.userId);
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.ga_login_get_token_fail));
                                        mLoginView.showLoadingProcess(false);
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    // Every result code other than RESULT_OK_0 is logged as a failed login before
                    // a code-specific message is chosen.
                    AddLogsModel.addLogs(AddLogsModel.COMPONENT_LOGIN, AddLogsModel.DO_FAILED, AddLogsModel.ACTION_LOGIN, null, null);
                    // These four codes all lead to the change-password page. The username is saved
                    // and the account is set up as on success, a token is fetched, and only the
                    // toast text differs from code to code.
                    if ("0x0d901010".equals(responseBodyBaseResponseBean.code) || "0x0d901009".equals(responseBodyBaseResponseBean.code)
                            || "0x0d901008".equals(responseBodyBaseResponseBean.code) || "0x0d901011".equals(responseBodyBaseResponseBean.code)) {
                        mLoginModel.saveUserName(username);
                        HiAccount account = new HiAccount();
                        account.setAccountName(username);
                        account.setPlatformAddress(BaseServer.SERVER_IP.replace(BaseServer.HTTPS, ""));
                        account.setUserIndexCode(responseBodyBaseResponseBean.data.userId);
                        account.setMultiRouteId(String.valueOf(responseBodyBaseResponseBean.data.multiRouteId));
                        account.setCTGT(responseBodyBaseResponseBean.data.ctgt);
                        account.setCoreAddress(responseBodyBaseResponseBean.data.coreAddr);
                        account.setCasAddress(responseBodyBaseResponseBean.data.casAddr);
                        account.setPersonName(responseBodyBaseResponseBean.data.personName);
                        account.setPersonId(responseBodyBaseResponseBean.data.personId);
                        HiCoreServerClient.getInstance().setAccountInfo(account);
                        // 请求token
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the success branch, the token result is not checked here.
                                // updateToken and saveLoginInfo always run, and the page change is
                                // posted to the main looper whatever token comes back.
                                String token = HiCoreServerClient.getInstance().requestClientToken(false, true);
                                Log.e("LoginPresenter", "token received: " + !TextUtils.isEmpty(token));
                                mLoginModel.updateToken(token);
                                mLoginModel.saveLoginInfo(responseBodyBaseResponseBean.data);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoginView.showLoadingProcess(false);
                                        mLoginView.goToChangePwd();
                                    }
                                });
                            }
                        }).start();
                        // The toast is shown at once, without waiting for the token thread. Of the
                        // four codes, 0x0d901008 is the one that reaches the final else.
                        if ("0x0d901010".equals(responseBodyBaseResponseBean.code)) {
                            mLoginView.showToast(mContext.getString(R.string.ga_login_first_login));
                        } else if ("0x0d901009".equals(responseBodyBaseResponseBean.code)) {
                            mLoginView.showToast(mContext.getString(R.string.ga_login_password_low));
                        } else if ("0x0d901011".equals(responseBodyBaseResponseBean.code)) {
                            mLoginView.showToast(mContext.getString(R.string.ga_login_pwd_expired));
                        } else {
                            mLoginView.showToast(mContext.getString(R.string.ga_login_paasword_changed));
                        }

                        // Returning here skips clearPwd, setIsLogin(false) and hiding the progress
                        // below. The token thread above has the main thread hide the progress and
                        // open the password change page instead.
                        return;
                    } else if ("0x0d901007".equals(responseBodyBaseResponseBean.code)) {
                        // The codes from here down to the final else only choose a toast. All of
                        // them then fall through to clear the password, mark the user as not
                        // logged in and hide the progress.
                        mLoginView.showToast(mContext.getString(R.string.ga_login_user_not_support_moblie_login));
                    } else if ("0x0d901006".equals(responseBodyBaseResponseBean.code)) {
                        mLoginView.showToast(mContext.getString(R.string.ga_login_auth_type_error));
                    } else if ("0x0d901002".equals(responseBodyBaseResponseBean.code)) {
                        //在接口返回 0x0d901002 错误码时，说明登录失败，在此判断是否需要显示验证码
                        if (responseBodyBaseResponseBean.data == null
                                || responseBodyBaseResponseBean.data.loginFailTimes != responseBodyBaseResponseBean.data.lockTime) {
                            //获取验证码，需要用到本机IP
                            mLoginModel.getVerifyCode(username, SystemUtil.getPhoneIp(), new BaseNetCallback<VerifyCodeResponseBean>() {
                                // This works the same way as getVerifyCode. A non-null response
                                // stores verifyCodeId for the next login and shows the code. A
                                // null response hides it. A failed request is ignored, so the id
                                // stays as it was.
                                @Override
                                public void onSuccess(VerifyCodeResponseBean verifyCodeResponseBean) {
                                    if (verifyCodeResponseBean != null) {
                                        showVerifyCode = true;
                                        mVerifyCodeId = verifyCodeResponseBean.verifyCodeId;
                                        mLoginView.showVerifyCode(verifyCodeResponseBean);
                                    } else {
                                        mLoginView.hideVerifyCode();
                                    }
                                }

                                @Override
                                public void onFail(String errorCode, String message) {
                                }

                                @Override
                                public void onStart(Disposable d) {
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                            // This branch is taken when data is null or loginFailTimes differs
                            // from lockTime, e.g. 3 against 5. Only equal values, e.g. 5 and 5,
                            // take the else branch, which shows the IP-locked toast and fetches no
                            // code.
                            mLoginView.showToast(mContext.getString(R.string.ga_login_username_or_pwd_wrong));
                        } else {
                            mLoginView.showToast(mContext.getString(R.string.ga_login_user_ip_is_locked));
                        }

                    } else if ("0x0d901012".equals(responseBodyBaseResponseBean.code)) {
                        mLoginView.showToast(mContext.getString(R.string.ga_login_user_expired));
                    } else if ("0x0d901022".equals(responseBodyBaseResponseBean.code)) {
                        mLoginView.showToast(mContext.getString(R.string.ga_login_user_forbidden));
                    } else if ("0x06b01006".equals(responseBodyBaseResponseBean.code)) {
                        mLoginView.showToast(mContext.getString(R.string.ga_login_user_not_found));
                    } else if ("0x0d901003".equals(responseBodyBaseResponseBean.code)) {
                        mLoginView.showToast(mContext.getString(R.string.ga_login_ip_forbidden));
                    } else if ("0x0d901004".equals(responseBodyBaseResponseBean.code)) {
                        mLoginView.showToast(mContext.getString(R.string.ga_login_mac_empty));
                    } else if ("0x0d901005".equals(responseBodyBaseResponseBean.code)) {
                        mLoginView.showToast(mContext.getString(R.string.ga_login_mac_forbidden));
                    } else if ("0x0d901016".equals(responseBodyBaseResponseBean.code)) {
                        // 0x0d901016 shares the IP-locked toast with the equal-counts case of
                        // 0x0d901002 above.
                        mLoginView.showToast(mContext.getString(R.string.ga_login_user_ip_is_locked));
                    } else if ("0x0d901013".equals(responseBodyBaseResponseBean.code)) {
                        mLoginView.showToast(mContext.getString(R.string.ga_login_verify_code_wrong));
                    } else if ("0x0d901023".equals(responseBodyBaseResponseBean.code)) {
                        mLoginView.showToast(mContext.getString(R.string.ga_login_code_id_code_overdue));
                    } else {
                        // Any code not listed above shows the server's own msg text unchanged.
                        mLoginView.showToast(responseBodyBaseResponseBean.msg);
                    }
                    // Only the view's password field is cleared; mPassword still holds the last
                    // value that was typed.
                    mLoginView.clearPwd();
                    // queryMenu is the only place here that sets this back to true, after a later
                    // login succeeds.
                    mLoginModel.setIsLogin(false);
                    mLoginView.showLoadingProcess(false);
                }
            }

            // Transport and parse failures map to shared strings from the common module's
            // resources. GAException, HttpException and anything unmatched show their own message.
            // A message equal to 0x06b01006 gets the same user-not-found text as that result code
            // in onNext. Unlike a failed result code, this path keeps the typed password and does
            // not call setIsLogin(false).
            @Override
            public void onError(Throwable throwable) {
                String errorMsg;
                if (throwable instanceof GAException) {
                    errorMsg = throwable.getMessage();
                } else if (throwable instanceof HttpException) {
                    errorMsg = throwable.getMessage();
                } else if (throwable instanceof ConnectTimeoutException || throwable instanceof SocketTimeoutException) {
                    errorMsg = AppUtil.getContext().getString(hik.business.ga.common.R.string.connect_time_out);
                } else if (throwable instanceof ConnectException) {
                    errorMsg = AppUtil.getContext().getString(hik.business.ga.common.R.string.connect_failed);
                } else if (throwable instanceof JsonParseException || throwable instanceof JSONException || throwable instanceof ParseException || throwable instanceof MalformedJsonException) {
                    errorMsg = AppUtil.getContext().getString(hik.business.ga.common.R.string.parse_error);
                } else if (throwable instanceof SSLException) {
                    errorMsg = AppUtil.getContext().getString(hik.business.ga.common.R.string.ssl_error);
                } else if ("0x06b01006".equals(throwable.getMessage())) {
                    errorMsg = AppUtil.getContext().getString(R.string.ga_login_user_not_found);
                } else {
                    errorMsg = throwable.getMessage();
                }
                mLoginView.showToast(errorMsg);
                mLoginView.showLoadingProcess(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Fetches a new verify code for userName, sending the device IP from SystemUtil.getPhoneIp().
     * On success the returned verifyCodeId replaces mVerifyCodeId and goes out with the next login
     * call. A failed request changes nothing and shows nothing.
     */
    @Override
    public void getVerifyCode(String userName) {
        mLoginModel.getVerifyCode(userName, SystemUtil.getPhoneIp(), new BaseNetCallback<VerifyCodeResponseBean>() {
            @Override
            public void onSuccess(VerifyCodeResponseBean verifyCodeResponseBean) {
                if (verifyCodeResponseBean != null) {
                    showVerifyCode = true;
                    mVerifyCodeId = verifyCodeResponseBean.verifyCodeId;
                    mLoginView.showVerifyCode(verifyCodeResponseBean);
                } else {
                    mLoginView.hideVerifyCode();
                }
            }

            @Override
            public void onFail(String errorCode, String message) {

            }

            @Override
            public void onStart(Disposable d) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Logs in without credentials by refreshing the token. It runs from the config callback, so
     * the network is checked again here rather than relying on the earlier check in patternLogin.
     */
    private void autoLogin() {
        //判断网络连接情况
        if (!NetServerUtil.isConnected(mContext)) {
            ToastUtil.showToast(AppUtil.getContext(), mContext.getString(R.string.ga_login_unconnected_network));
            mLoginView.showLoginForm(true);
            return;
        }
        mLoginModel.refreshTokenAsync(new RefreshCallback() {

            @Override
            public void success(String token) {
                // This path uses updateTokens, while password login uses updateToken. getUserInfo
                // gets an empty user id because no login response exists here, and queryMenu later
                // receives the same empty string.
                mLoginModel.updateTokens(token);
                getUserInfo("");
            }

            @Override
            public void failure(String message) {
                // A refresh failure is logged as a failed login and returns the user to the form
                // with a toast asking them to log in again.
                AddLogsModel.addLogs(AddLogsModel.COMPONENT_LOGIN, AddLogsModel.DO_FAILED, AddLogsModel.ACTION_LOGIN, null, null);
                ToastUtil.showToast(AppUtil.getContext(), mContext.getString(R.string.ga_login_pls_reLogin));
                mLoginView.showLoginForm(true);
            }
        });
    }

    /**
     * This is the shared tail of both login paths. Only the first entry of list is saved, and a
     * null or empty list is skipped without failing. Success is logged in either case.
     */
    @Override
    public void getUserInfo(final String userId) {
        mLoginModel.userInfo(userId, new BaseNetCallback<UserInfosResponseBean>() {
            @Override
            public void onSuccess(UserInfosResponseBean userInfosResponseBean) {
                if (userInfosResponseBean.list != null && userInfosResponseBean.list.size() > 0) {
                    mLoginModel.saveUserInfo(userInfosResponseBean.list.get(0));
                }
                AddLogsModel.addLogs(AddLogsModel.COMPONENT_LOGIN, AddLogsModel.DO_SUCCESS, AddLogsModel.ACTION_LOGIN, null, null);
                // queryMenu leads on to the portal. queryWaterMarkType is started right after it,
                // and nothing in the path to the portal depends on its result.
                queryMenu(userId);
                queryWaterMarkType();
            }

            @Override
            public void onFail(String errorCode, String message) {
                // On failure the server message is shown, the form comes back and the progress is
                // hidden, so the user can try again by hand.
                AddLogsModel.addLogs(AddLogsModel.COMPONENT_LOGIN, AddLogsModel.DO_FAILED, AddLogsModel.ACTION_LOGIN, null, null);
                mLoginView.showToast(message);
                mLoginView.showLoginForm(true);
                mLoginView.showLoadingProcess(false);

            }

            @Override
            public void onStart(Disposable d) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Asks for the two watermark settings by key, sending a JSON array that holds both names as
     * the body. Each returned value is stored as an int preference under the same key.
     */
    private void queryWaterMarkType() {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), "[\"common.watermark.page\",\"common.watermark.video\"]");
        mLoginModel.queryWaterMarkType(requestBody, new BaseNetCallback<Object>() {
            @Override
            public void onSuccess(Object waterMarkTypeResponseBean) {
                try {
                    // 响应形如 {key=value, key=value}，逐项解析
                    String str = waterMarkTypeResponseBean.toString().trim();
                    // The response is parsed from its toString text rather than from typed fields.
                    // E.g. {common.watermark.page=1, common.watermark.video=0} loses its first and
                    // last characters, splits on commas, and each trimmed piece splits on '=',
                    // which stores page 1 and video 0.
                    String results = str.substring(1, str.length() - 1);
                    String[] pairs = results.split(",");
                    // Keys other than the two names are skipped. A value that is not an int, or a
                    // piece without '=', throws and ends the loop in the catch, but any value
                    // stored before it stays saved.
                    for (int i = 0; i < pairs.length; i++) {
                        String[] pair = pairs[i].trim().split("=");
                        if ("common.watermark.page".equals(pair[0])) {
                            SharePrefenceUtil.putValue(mContext, "common.watermark.page", Integer.parseInt(pair[1]));
                        }
                        if ("common.watermark.video".equals(pair[0])) {
                            SharePrefenceUtil.putValue(mContext, "common.watermark.video", Integer.parseInt(pair[1]));
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(String errorCode, String message) {
            }

            @Override
            public void onStart(Disposable d) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void queryMenu(String userId) {
        // The menu request carries the default locale's country code, e.g. "CN" for a zh_CN
        // locale, next to the user id.
        mLoginModel.queryMenu(userId, Locale.getDefault().getCountry(), new BaseNetCallback<List<MenuResponseBean>>() {
            @Override
            public void onSuccess(List<MenuResponseBean> menuResponseBeanList) {
                // Only a non-null list moves on. The menu is saved and the user is marked as
                // logged in before product infos are fetched.
                if (menuResponseBeanList != null) {
                    mLoginModel.saveMenu(menuResponseBeanList);
                    mLoginModel.setIsLogin(true);
                    // 获取产品信息
                    mPortalEntry.getProductInfos(new ProductInfosCallback() {
                        @Override
                        public void onSuccess(List<ProductInfo> productInfos) {
                            // Success and error both hide the progress and open the portal, so a
                            // failure to fetch product infos never blocks entry.
                            mLoginView.showLoadingProcess(false);
                            goToPortal();
                        }

                        @Override
                        public void onError(String errorCode, String errorDescription) {
                            mLoginView.showLoadingProcess(false);
                            goToPortal();
                        }
                    });

                }
            }

            @Override
            public void onFail(String errorCode, String message) {
                // A menu failure brings the form back and hides the progress. setIsLogin is not
                // called on this path.
                mLoginView.showLoginForm(true);
                mLoginView.showLoadingProcess(false);
            }

            @Override
            public void onStart(Disposable d) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 跳转到portal页面
     */
    private void goToPortal() {
        // The portal is opened before the login activity is finished, so the app moves straight on
        // to the portal.
        mPortalEntry.gotoPortalActivity(mContext);
        mLoginView.finishActivity();
    }

    private void finishOtherActivity() {
        try {
            Field list = HiFrameworkApplication.class.getDeclaredField("e");
            list.setAccessible(true);
            Object o = list.get(HiFrameworkApplication.getInstance());
            if (o instanceof ArrayList) {
                List<Activity> mActivityList = (List<Activity>) o;
                for (int i = 1; i < mActivityList.size(); i++) {
                    Activity active = mActivityList.get(i);
                    active.finish();
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        //清空列表
        ActivityManager.getActivityManager().clearOtherActivity();
    }
}
