/*
 * Holds one account and at most one cached client token. requestClientToken sends the account's
 * CTGT and user index code as JSON to the platform's client-token path through a blocking OkHttp
 * call and reads the token from the reply. setAccountInfo replaces the account and drops the
 * cached token.
 */
package hik.common.hi.core.server.client.main.business;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hik.common.hi.core.server.client.main.entity.HiAccount;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 平台核心服务客户端：用账号的CTGT向平台换取客户端token（阻塞调用，不可在主线程）.
 */
public class HiCoreServerClient {

    static final String CLIENT_TOKEN_PATH = "/api/cas/v1/clientToken";

    private static final HiCoreServerClient INSTANCE = new HiCoreServerClient();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private HiAccount account;

    private String token;

    public static HiCoreServerClient getInstance() {
        return INSTANCE;
    }

    public void setAccountInfo(HiAccount account) {
        this.account = account;
        this.token = null;
    }

    /**
     * 请求客户端token.
     *
     * @param fromCache   已有token时直接返回它
     * @param saveToCache 把新token留作以后fromCache使用
     * @return token；没有账号或平台拒绝时为null
     */
    public String requestClientToken(boolean fromCache, boolean saveToCache) {
        // With fromCache false the platform is always asked, even if a token is cached.
        if (fromCache && token != null) {
            return token;
        }
        if (account == null || account.getPlatformAddress() == null) {
            return null;
        }
        String address = account.getPlatformAddress();
        if (!address.startsWith("http://") && !address.startsWith("https://")) {
            address = "https://" + address;
        }
        JsonObject body = new JsonObject();
        body.addProperty("CTGT", account.getCTGT());
        body.addProperty("userId", account.getUserIndexCode());
        Request request = new Request.Builder()
                .url(address + CLIENT_TOKEN_PATH)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        try (Response response = client.newCall(request).execute()) {
            JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // The reply must look like {"code":"0","data":{"token":...}}. Any other code gives
            // null, and a missing code or data field throws and ends in the catch.
            if (!"0".equals(json.get("code").getAsString())) {
                return null;
            }
            String newToken = json.getAsJsonObject("data").get("token").getAsString();
            // Without saveToCache the new token is returned, but any older cached token stays.
            if (saveToCache) {
                token = newToken;
            }
            return newToken;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
