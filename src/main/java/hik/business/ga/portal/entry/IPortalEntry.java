package hik.business.ga.portal.entry;

import android.content.Context;

import hik.business.ga.portal.callback.ProductInfosCallback;
import hik.business.ga.portal.callback.SvrAddressCallback;

import java.util.Map;

/**
 * 门户模块入口.
 */
public interface IPortalEntry {

    /** 平台的产品信息. */
    void getProductInfos(ProductInfosCallback callback);

    /** 打开门户首页. */
    void gotoPortalActivity(Context context);

    /** 已下载的web插件目录，没有时为"". */
    String getDownloadedPluginPath(String webAppName);

    /** 是否开启夏令时显示. */
    boolean needOpenDst();

    /** 平台字典：编码到名称. */
    Map<String, String> getDictionary(String key);

    /** 从平台获取服务地址. */
    void getSvrAddressFromBic(String componentId, String serviceType, String portKey, SvrAddressCallback callback);
}
