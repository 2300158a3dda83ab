/*
 * Implements the portal module entry. Product infos, service addresses and the dictionary set come
 * from a PortalApi proxy built by RetrofitClient; each request runs on the io scheduler and
 * reports on the Android main thread. All dictionaries are cached together as one JSON string in
 * shared preferences under SP_DICTIONARIES. loadDictionaries writes that cache and getDictionary
 * reads it, so getDictionary returns empty maps until a load has succeeded. The entry also opens
 * the portal home page, resolves the local directory of a downloaded web plugin and reports the
 * DST open flag held by DSTModel.
 */
package hik.business.ga.portal.implement;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.common.net.retrofit.RetrofitClient;
import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.SharePrefenceUtil;
import hik.business.ga.portal.bean.MpsAddressInfo;
import hik.business.ga.portal.bean.ProductInfo;
import hik.business.ga.portal.callback.ProductInfosCallback;
import hik.business.ga.portal.callback.SvrAddressCallback;
import hik.business.ga.portal.dst.DSTModel;
import hik.business.ga.portal.entry.IPortalEntry;
import hik.business.ga.portal.home.PortalHomeActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门户模块入口的实现.
 */
public class PortalEntry implements IPortalEntry {

    /**
     * Shared-preferences key holding every dictionary as one JSON object of dictionary key to
     * (code to label) map.
     */
    private static final String SP_DICTIONARIES = "SP_PORTAL_DICTIONARIES";

    /** 已下载的web插件所在目录（应用files目录下） */
    public static final String PLUGIN_DIR = "plugins";

    /**
     * Builds a new proxy through RetrofitClient.create on each call; no proxy is kept between
     * requests.
     */
    private static PortalApi api() {
        return RetrofitClient.create(PortalApi.class);
    }

    @Override
    public void getProductInfos(final ProductInfosCallback callback) {
        // Success and failure go to the caller's callback on the main thread; the start and finish
        // hooks are emptied by the private Callback base.
        api().products().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Callback<List<ProductInfo>>() {
                    @Override
                    public void onSuccess(List<ProductInfo> data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFail(String errorCode, String message) {
                        callback.onError(errorCode, message);
                    }
                });
    }

    @Override
    public void gotoPortalActivity(Context context) {
        context.startActivity(new Intent(context, PortalHomeActivity.class));
    }

    @Override
    public String getDownloadedPluginPath(String webAppName) {
        // Resolves to <files dir>/plugins/<webAppName>, e.g. "map" gives ".../files/plugins/map".
        File dir = new File(new File(AppUtil.getContext().getFilesDir(), PLUGIN_DIR), webAppName);
        // Returns an empty string, not null, when nothing exists there or a plain file has that
        // name.
        return dir.isDirectory() ? dir.getAbsolutePath() : "";
    }

    @Override
    public boolean needOpenDst() {
        return DSTModel.getInstance().getDstOpen();
    }

    /** 登录后的字典缓存中的一个字典，没有时为空. */
    @Override
    public Map<String, String> getDictionary(String key) {
        // With no cached value the "{}" default parses to an empty map, so every key falls through
        // to the empty result below; the cache is parsed again on every call.
        Map<String, Map<String, String>> all = new Gson().fromJson(
                SharePrefenceUtil.getValue(AppUtil.getContext(), SP_DICTIONARIES, "{}"),
                new TypeToken<Map<String, Map<String, String>>>() { }.getType());
        Map<String, String> dictionary = all.get(key);
        // A missing key yields a fresh empty HashMap, so callers can iterate without a null check.
        return dictionary == null ? new HashMap<String, String>() : dictionary;
    }

    /** 从平台取全部字典存入缓存（登录后由门户首页调用）. */
    public void loadDictionaries() {
        api().dictionaries().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Callback<Map<String, Map<String, String>>>() {
                    @Override
                    public void onSuccess(Map<String, Map<String, String>> data) {
                        // Overwrites the whole cached JSON, so dictionaries absent from the new
                        // response are dropped from the cache.
                        SharePrefenceUtil.putValue(AppUtil.getContext(), SP_DICTIONARIES, new Gson().toJson(data));
                    }

                    // A failed load is ignored and the previously cached dictionaries stay in
                    // place.
                    @Override
                    public void onFail(String errorCode, String message) {
                    }
                });
    }

    @Override
    public void getSvrAddressFromBic(String componentId, String serviceType, String portKey, final SvrAddressCallback callback) {
        // The three arguments go into the request body as given, null values included.
        Map<String, String> body = new HashMap<>();
        body.put("componentId", componentId);
        body.put("serviceType", serviceType);
        body.put("portKey", portKey);
        api().serviceAddress(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Callback<List<MpsAddressInfo>>() {
                    @Override
                    public void onSuccess(List<MpsAddressInfo> data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFail(String errorCode, String message) {
                        callback.onError(errorCode, message);
                    }
                });
    }

    /**
     * Empties BaseNetCallback's onStart and onFinish, so each request above implements only
     * onSuccess and onFail.
     */
    private abstract static class Callback<T> extends BaseNetCallback<T> {
        @Override
        public void onStart(Disposable d) {
        }

        @Override
        public void onFinish() {
        }
    }
}
