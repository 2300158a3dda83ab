/*
 * Result callback for a product info request: the product list on success, otherwise an error code
 * and its description.
 */
package hik.business.ga.portal.callback;

import hik.business.ga.portal.bean.ProductInfo;

import java.util.List;

public interface ProductInfosCallback {

    void onSuccess(List<ProductInfo> productInfos);

    void onError(String errorCode, String errorDescription);
}
