/*
 * Describes one network request made by a web app: target URL, method, content type, form
 * parameters or a JSON body for POST, timeout, token, and where a download is saved. The class has
 * getters only; isHttps is its one derived value.
 */
package hik.ga.common.hatom.plugins.netrequestproxy;

import java.util.Map;

/**
 * web应用发起的一个网络请求（由请求参数的JSON解析而来）.
 */
public class NetRequestInfo {
    private String url;
    /** get、download、post */
    private String netMethod;
    private String contentType;
    private Map<String, String> paramMap;
    /** POST JSON的请求体 */
    private String paramJsonObject;
    private int timeOut;
    private String token;
    private String downloadPath;
    private String downloadName;

    public String getUrl() {
        return url;
    }

    public boolean isHttps() {
        return url != null && url.toLowerCase().startsWith("https");
    }

    public String getNetMethod() {
        return netMethod;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public String getParamJsonObject() {
        return paramJsonObject;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public String getToken() {
        return token;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getDownloadName() {
        return downloadName;
    }
}
