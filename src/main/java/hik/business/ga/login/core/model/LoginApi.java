/*
 * Declares the login module's platform endpoints as Retrofit calls that return RxJava Observables
 * wrapped in the common response envelope. LoginModel creates each service through RetrofitClient
 * and chooses the threads.
 */
package hik.business.ga.login.core.model;

import hik.business.ga.common.bean.BaseResponseBean;
import hik.business.ga.login.core.bean.LoginConfigBean;
import hik.business.ga.login.core.bean.LoginResponseBean;
import hik.business.ga.login.core.bean.UserInfosResponseBean;
import hik.business.ga.login.core.bean.VerifyCodeResponseBean;
import hik.business.ga.login.entry.bean.MenuResponseBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 登录模块的平台接口.
 */
public interface LoginApi {

    /**
     * The only GET here; it sends no body and returns whether passwords are sent encrypted and the
     * required strength level.
     */
    @GET("api/login/v1/config")
    Observable<BaseResponseBean<LoginConfigBean>> loginConfig();

    @POST("api/login/v1/login")
    Observable<BaseResponseBean<LoginResponseBean>> login(@Body Map<String, Object> body);

    @POST("api/login/v1/verifyCode")
    Observable<BaseResponseBean<VerifyCodeResponseBean>> verifyCode(@Body Map<String, Object> body);

    @POST("api/login/v1/userInfo")
    Observable<BaseResponseBean<UserInfosResponseBean>> userInfo(@Body Map<String, Object> body);

    @POST("api/login/v1/menus")
    Observable<BaseResponseBean<List<MenuResponseBean>>> menus(@Body Map<String, Object> body);

    /**
     * Unlike the other requests, this takes a prepared RequestBody instead of a map, so the caller
     * decides how the keys are serialized.
     */
    @POST("api/login/v1/settings")
    Observable<BaseResponseBean<Object>> settings(@Body RequestBody keys);

    @POST("api/login/v1/changePwd")
    Observable<BaseResponseBean<Object>> changePwd(@Body Map<String, Object> body);

    @POST("api/login/v1/logout")
    Observable<BaseResponseBean<Object>> logout(@Body Map<String, Object> body);
}
