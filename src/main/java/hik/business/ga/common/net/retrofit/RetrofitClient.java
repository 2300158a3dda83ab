/*
 * Supplies Retrofit services that share one OkHttp client. Its interceptor reads the saved token
 * on every request and sends it as the Token header. On an HTTP 401 for a non-empty token, it
 * clears the token and opens the login screen. Services are built fresh on each create call
 * against the current BaseServer.SERVER_IP.
 */
package hik.business.ga.common.net.retrofit;

import android.content.Context;
import android.content.Intent;

import hik.business.ga.common.bean.BaseServer;
import hik.business.ga.common.bean.Constants;
import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.SharePrefenceUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 平台接口的Retrofit客户端：地址为BaseServer.SERVER_IP，请求头Token为登录后保存的token.
 */
public class RetrofitClient {

    public static final String HEADER_TOKEN = "Token";

    private static final String LOGIN_ACTIVITY = "hik.business.ga.login.core.view.LoginActivity";

    /**
     * Both connect and read time out after 15 seconds. The client is shared by every service
     * created below.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Read per request, so a token saved after login applies without rebuilding
                    // the client. A missing value becomes the empty string.
                    String token = SharePrefenceUtil.getValue(AppUtil.getContext(), Constants.SP_TOKEN, "");
                    Request request = chain.request().newBuilder().header(HEADER_TOKEN, token).build();
                    Response response = chain.proceed(request);
                    // An empty token skips relogin, so once the token is cleared, further 401s do
                    // not reopen login.
                    if (response.code() == 401 && !token.isEmpty()) {
                        relogin();
                    }
                    // The 401 response still reaches the caller, where Retrofit's RxJava adapter
                    // reports it as an HttpException.
                    return response;
                }
            })
            .build();

    /** 平台拒绝了保存的token：清除它，回到登录页（ext_relogin=1）. */
    private static void relogin() {
        Context context = AppUtil.getContext();
        SharePrefenceUtil.putValue(context, Constants.SP_TOKEN, "");
        Intent intent = new Intent().setClassName(context, LOGIN_ACTIVITY)
                .putExtra(Constants.EXT_RELOGIN, 1)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** 为当前平台地址创建接口. */
    public static <T> T create(Class<T> service) {
        // A new Retrofit per call picks up a changed SERVER_IP. An unusable address throws
        // IllegalArgumentException here.
        return new Retrofit.Builder()
                .baseUrl(BaseServer.SERVER_IP + "/")
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
