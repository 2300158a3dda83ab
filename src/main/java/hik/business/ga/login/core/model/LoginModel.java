/*
 * Singleton that wraps the login module's platform calls and the login state kept in shared
 * preferences. Each request method builds a map body, creates a LoginApi through RetrofitClient,
 * runs it on the io scheduler and delivers the result on the Android main thread to the caller's
 * observer or BaseNetCallback. The saved state is written as plain values or JSON strings: token,
 * user name, login response, user info, menus, login flag and password level. Presenters, the
 * splash screen and LoginEntry read it back. refreshTokenAsync fails unless a login response was
 * saved earlier through saveLoginInfo.
 */
package hik.business.ga.login.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hik.business.ga.common.bean.BaseResponseBean;
import hik.business.ga.common.bean.BaseServer;
import hik.business.ga.common.bean.Constants;
import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.common.net.retrofit.RetrofitClient;
import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.SharePrefenceUtil;
import hik.business.ga.login.core.bean.LoginConfigBean;
import hik.business.ga.login.core.bean.LoginResponseBean;
import hik.business.ga.login.core.bean.UserInfosResponseBean;
import hik.business.ga.login.core.bean.VerifyCodeResponseBean;
import hik.business.ga.login.entry.bean.MenuResponseBean;
import hik.business.ga.login.entry.callback.RefreshCallback;
import hik.common.hi.core.server.client.main.business.HiCoreServerClient;
import hik.common.hi.core.server.client.main.entity.HiAccount;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.RequestBody;

/**
 * 登录数据：平台的登录接口，以及保存的登录状态（用户、会话、token、菜单）.
 */
public class LoginModel {

    /**
     * These keys belong to this model alone; the other keys come from the shared Constants class.
     */
    private static final String SP_DOMAIN_ID = "SP_DOMAIN_ID";

    private static final String SP_MENU = "SP_MENU";

    private static final String SP_IS_LOGIN = "SP_IS_LOGIN";

    /**
     * Created eagerly. The constructor is private, so every caller shares this one object,
     * including its in-memory pwdEncrypt flag.
     */
    private static final LoginModel INSTANCE = new LoginModel();

    private final Gson gson = new Gson();

    /**
     * Kept only in memory, not in preferences, so it starts as false in each new process.
     */
    private boolean pwdEncrypt;

    public static LoginModel getInstance() {
        return INSTANCE;
    }

    private LoginModel() {
    }

    private Context context() {
        return AppUtil.getContext();
    }

    /**
     * Builds the Retrofit service on every call instead of caching it.
     */
    private LoginApi api() {
        return RetrofitClient.create(LoginApi.class);
    }

    /**
     * Subscribes on the io scheduler and observes on the main thread, so every callback below may
     * touch views directly.
     */
    private static <T> Observable<T> onMain(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // ---- platform calls ----

    public void requestLoginConfig(BaseNetCallback<LoginConfigBean> callback) {
        onMain(api().loginConfig()).subscribe(callback);
    }

    /**
     * The result reaches the caller's observer as the whole response envelope, including the
     * failure-count fields of LoginResponseBean.
     */
    public void clientLogin(String userName, String password, String verifyCode, String verifyCodeId,
                            Observer<BaseResponseBean<LoginResponseBean>> observer) {
        Map<String, Object> body = new HashMap<>();
        body.put("userName", userName);
        body.put("password", password);
        body.put("verifyCode", verifyCode);
        body.put("verifyCodeId", verifyCodeId);
        onMain(api().login(body)).subscribe(observer);
    }

    /** 手势页面的密码确认：与clientLogin是同一个登录请求. */
    public void clientLoginForPattern(String userName, String password, String verifyCode, String verifyCodeId,
                                      Observer<BaseResponseBean<LoginResponseBean>> observer) {
        // Delegates unchanged, so gesture-page logins hit the same endpoint with the same body.
        clientLogin(userName, password, verifyCode, verifyCodeId, observer);
    }

    public void getVerifyCode(String userName, String ip, BaseNetCallback<VerifyCodeResponseBean> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("userName", userName);
        body.put("ip", ip);
        onMain(api().verifyCode(body)).subscribe(callback);
    }

    public void userInfo(String userId, BaseNetCallback<UserInfosResponseBean> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("userId", userId);
        onMain(api().userInfo(body)).subscribe(callback);
    }

    public void queryMenu(String userId, String country, BaseNetCallback<List<MenuResponseBean>> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("userId", userId);
        // The country code goes under the key language; for example, a zh_CN default locale sends
        // "CN".
        body.put("language", country);
        onMain(api().menus(body)).subscribe(callback);
    }

    public void queryWaterMarkType(RequestBody keys, BaseNetCallback<Object> callback) {
        onMain(api().settings(keys)).subscribe(callback);
    }

    /**
     * 修改密码.
     *
     * @param mode 1：无需旧密码（首次登录等），2：需校验旧密码
     */
    public void changePwd(int mode, String oldPwd, String newPwd, BaseNetCallback<Object> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("mode", mode);
        // The user name is read from preferences, not passed in, so it is whatever saveUserName
        // last stored, or "" if nothing was stored.
        body.put("userName", getUserName());
        body.put("oldPassword", oldPwd);
        body.put("newPassword", newPwd);
        onMain(api().changePwd(body)).subscribe(callback);
    }

    public void logout(BaseNetCallback<Object> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("userName", getUserName());
        onMain(api().logout(body)).subscribe(callback);
    }

    /** 用保存的会话（CTGT）重新换取token，结果在主线程回调. */
    public void refreshTokenAsync(final RefreshCallback callback) {
        // fromCallable runs this body on the io scheduler, so the blocking token request stays off
        // the main thread. Any exception thrown inside, including the two below, reaches the error
        // consumer instead of success.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                LoginResponseBean info = getLoginInfo();
                if (info == null) {
                    throw new IllegalStateException("no saved session");
                }
                HiAccount account = new HiAccount();
                account.setAccountName(getUserName());
                // The platform address is the server IP with the HTTPS prefix removed.
                account.setPlatformAddress(BaseServer.SERVER_IP.replace(BaseServer.HTTPS, ""));
                account.setUserIndexCode(info.userId);
                // The bean holds multiRouteId as a long, but the account takes a string; for
                // example, 12 becomes "12".
                account.setMultiRouteId(String.valueOf(info.multiRouteId));
                account.setCTGT(info.ctgt);
                // The account is set on the shared client before the token request on the next
                // line, which is made through that same client.
                HiCoreServerClient.getInstance().setAccountInfo(account);
                String token = HiCoreServerClient.getInstance().requestClientToken(false, true);
                // A null or empty token is treated as a refusal and turned into an error.
                if (TextUtils.isEmpty(token)) {
                    throw new IllegalStateException("token refused");
                }
                return token;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String token) {
                callback.success(token);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // Only the message text is passed on, so the caller sees "no saved session",
                // "token refused" or the message of any other thrown error.
                callback.failure(e.getMessage());
            }
        });
    }

    // ---- saved state ----

    /** 保存token；空token不保存并返回false. */
    public boolean updateToken(String token) {
        // Rejects an empty token so it is never stored by mistake; updateTokens("") is the way to
        // clear it.
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        updateTokens(token);
        return true;
    }

    /** 保存token，""清除. */
    public void updateTokens(String token) {
        // Writes whatever it is given, so an empty string clears the token; LoginEntry.logout uses
        // this.
        SharePrefenceUtil.putValue(context(), Constants.SP_TOKEN, token);
    }

    public String getToken() {
        return SharePrefenceUtil.getValue(context(), Constants.SP_TOKEN, "");
    }

    /** 用户名保存在登录页（CURR_USERNAME）和文件目录等（SP_USER_NAME）读取的两个键下. */
    public void saveUserName(String userName) {
        // Both keys get the same value, but getUserName reads only SP_USER_NAME.
        SharePrefenceUtil.putValue(context(), Constants.CURR_USERNAME, userName);
        SharePrefenceUtil.putValue(context(), Constants.SP_USER_NAME, userName);
    }

    public String getUserName() {
        return SharePrefenceUtil.getValue(context(), Constants.SP_USER_NAME, "");
    }

    public void saveLoginInfo(LoginResponseBean info) {
        // Stored as JSON so refreshTokenAsync can rebuild the session later.
        SharePrefenceUtil.putValue(context(), Constants.SP_LOGIN_INFO, gson.toJson(info));
    }

    public LoginResponseBean getLoginInfo() {
        // When nothing has been saved, the default "" parses to null, which callers must check.
        return gson.fromJson(SharePrefenceUtil.getValue(context(), Constants.SP_LOGIN_INFO, ""), LoginResponseBean.class);
    }

    public void saveDomainId(String domainId) {
        SharePrefenceUtil.putValue(context(), SP_DOMAIN_ID, domainId);
    }

    public void saveUserInfo(UserInfosResponseBean.UserInfo userInfo) {
        SharePrefenceUtil.putValue(context(), Constants.SP_USER_INFO, gson.toJson(userInfo));
    }

    /** 最后登录的用户，没有时为null. */
    public UserInfosResponseBean.UserInfo getUserInfo() {
        return gson.fromJson(SharePrefenceUtil.getValue(context(), Constants.SP_USER_INFO, ""), UserInfosResponseBean.UserInfo.class);
    }

    public void saveMenu(List<MenuResponseBean> menus) {
        SharePrefenceUtil.putValue(context(), SP_MENU, gson.toJson(menus));
    }

    public List<MenuResponseBean> getMenu() {
        // The default "[]" makes an unsaved menu come back as an empty list, not null. The
        // TypeToken keeps the element type for Gson.
        return gson.fromJson(SharePrefenceUtil.getValue(context(), SP_MENU, "[]"),
                new TypeToken<List<MenuResponseBean>>() { }.getType());
    }

    public void setIsLogin(boolean isLogin) {
        SharePrefenceUtil.putValue(context(), SP_IS_LOGIN, isLogin);
    }

    public boolean isLogin() {
        return SharePrefenceUtil.getValue(context(), SP_IS_LOGIN, false);
    }

    public void setPwdEncrypt(boolean pwdEncrypt) {
        this.pwdEncrypt = pwdEncrypt;
    }

    public void setPwdLevel(int pwdLevel) {
        // Stored under the shared password-level key. ModifyPwdPresenter writes it from the
        // fetched config and compares password strength against it; when unset, it reads 0, the
        // RISK value.
        SharePrefenceUtil.putValue(context(), Constants.CURRENT_LOGIN_PASSWORD_LEVEL, pwdLevel);
    }

    public int getPwdLevel() {
        return SharePrefenceUtil.getValue(context(), Constants.CURRENT_LOGIN_PASSWORD_LEVEL, 0);
    }
}
