/*
 * Retrofit declarations for the portal's platform calls: the product list, the dictionaries and a
 * POST lookup of service addresses. Each call wraps its payload in BaseResponseBean and returns an
 * RxJava Observable.
 */
package hik.business.ga.portal.implement;

import hik.business.ga.common.bean.BaseResponseBean;
import hik.business.ga.portal.bean.MpsAddressInfo;
import hik.business.ga.portal.bean.ProductInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 门户模块的平台接口.
 */
public interface PortalApi {

    @GET("api/portal/v1/products")
    Observable<BaseResponseBean<List<ProductInfo>>> products();

    @GET("api/portal/v1/dictionaries")
    Observable<BaseResponseBean<Map<String, Map<String, String>>>> dictionaries();

    @POST("api/portal/v1/serviceAddress")
    Observable<BaseResponseBean<List<MpsAddressInfo>>> serviceAddress(@Body Map<String, String> body);
}
