/*
 * Product record with public fields, as returned by PortalApi.products.
 */
package hik.business.ga.portal.bean;

/**
 * 平台产品信息.
 */
public class ProductInfo {
    public String productCode;
    public String productName;
    public String version;
}
