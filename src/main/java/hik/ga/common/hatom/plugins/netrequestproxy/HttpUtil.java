/*
 * Performs HTTP requests for a Cordova plugin and reports each outcome to a CallbackContext: GET
 * (optionally saving the body to a file), form-urlencoded POST, JSON POST and multipart POST with
 * file uploads. Each public method reads the URL, timeout, token and parameters from a
 * NetRequestInfo and opens an HttpURLConnection. For HTTPS it first calls trustAllHosts to install
 * the platform trust manager as the default socket factory. It then sets shared headers, including
 * a Content-Language from getLocalLanguage, writes the body, and sends a 200 response body as text
 * from streamToString to success; any other status code goes to error. Exceptions are logged and
 * turned into an error string, and an opened connection is disconnected in finally. All four
 * public methods are static synchronized on the class, so only one request through this class runs
 * at a time, on whatever thread calls it.
 */
package hik.ga.common.hatom.plugins.netrequestproxy;

import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import hik.business.ga.common.net.retrofit.SSLSocketFactoryCompat;
import hik.ga.common.hatom.utils.HatomFileUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;

/**
 *  网络请求网络提供
 */
public class HttpUtil
{
    private static final String TAG = "HttpUtil";
    private static final String CLIENT_AGREEMENT = "TLS";
    /**
     * 1 MiB (1 * 1024 * 1024 = 1,048,576 bytes) buffer used for each read when copying a download
     * to disk or a file into a multipart body.
     */
    private static final int BUFFER_SIZE = 1 * 1024 * 1024;
    private static final String ENCODE_FORMAT = "UTF-8";
    /**
     * Multipart delimiter declared in the Content-Type header of requestPostByFormData; every part
     * starts with PREFIX_FLAG plus this value on its own line.
     */
    private static final String BOUNDARY_FLAG = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
    private static final String PREFIX_FLAG = "--";
    private static final String LINE_END_FLAG = "\r\n";
    /**
     * Closing delimiter written after the last multipart part: CRLF, then "--", the boundary, and
     * a trailing "--" that marks the end of the body.
     */
    private static final String END_TAG_FLAG = LINE_END_FLAG + PREFIX_FLAG + BOUNDARY_FLAG + PREFIX_FLAG;

    private HttpUtil()
    {

    }


    /**
     * http get请求
     *
     * @param netRequestInfo  请求信息
     * @param callbackContext 回调
     * @param cordova         cordova 对象
     */
    public static synchronized void requestGet(final NetRequestInfo netRequestInfo, final CallbackContext callbackContext,final CordovaInterface cordova)
    {
        // 定义 HTTP 请求变量
        HttpURLConnection httpUrlConnection = null;
        // Declared outside try so finally can close it after a 200 response, whether or not it was
        // copied to a file.
        InputStream inputStream = null;

        // 提交数据
        try{
            // 拼接参数
            String paramStr = "";
            // A null map leaves paramStr empty, so no query string is added. Values are
            // URL-encoded as UTF-8 but keys are appended as given, and pairs follow the map's
            // iteration order, e.g. {a=1 2, b=x} gives a=1+2&b=x.
            if (netRequestInfo.getParamMap() != null) {
                StringBuilder stringBuilder = new StringBuilder();
                int size = 0;
                for (String key : netRequestInfo.getParamMap().keySet()) {
                    // size counts the pairs already written, so '&' goes only between pairs and
                    // never before the first.
                    if (size > 0) {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(String.format("%s=%s", key, URLEncoder.encode(netRequestInfo.getParamMap().get(key), ENCODE_FORMAT)));
                    size++;
                }
                paramStr = stringBuilder.toString();
            }

            // 创建 HTTP 连接对象
            String url = netRequestInfo.getUrl();
            // An empty map also yields an empty string, so the URL is then used unchanged, without
            // a dangling '?'.
            if(!TextUtils.isEmpty(paramStr))
                url += "?" + paramStr;
            URL url1 = new URL(url);
            if (!netRequestInfo.isHttps()) {
                httpUrlConnection = (HttpURLConnection) url1.openConnection();
            } else {
                // Must run before openConnection, because an HttpsURLConnection takes the default
                // socket factory when it is created. If isHttps is set for a plain http URL, the
                // cast throws ClassCastException, which the generic catch reports through error.
                trustAllHosts();
                httpUrlConnection = (HttpsURLConnection) url1.openConnection();
            }

            // 构建 HTTP 请求
            if (httpUrlConnection == null)
            {
                // Returns without calling success or error, so the caller's callback is not
                // invoked in this case.
                return;
            }

            // 发送 GET 请求
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setRequestMethod("GET");
            // The same value bounds both connecting and each read, in milliseconds; 0 means no
            // timeout.
            httpUrlConnection.setConnectTimeout(netRequestInfo.getTimeOut());
            httpUrlConnection.setReadTimeout(netRequestInfo.getTimeOut());
            httpUrlConnection.setUseCaches(true);
            // Unlike the POST methods, the Content-Type here comes from the request info, with a
            // UTF-8 charset appended.
            httpUrlConnection.setRequestProperty("Content-Type", netRequestInfo.getContentType() + "; charset=utf-8");
            httpUrlConnection.setRequestProperty("Accept", "*/*");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Content-Language", getLocalLanguage());
            httpUrlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
            // The token header is sent only when a non-empty token is supplied.
            if(!TextUtils.isEmpty(netRequestInfo.getToken()))
                httpUrlConnection.setRequestProperty("token", netRequestInfo.getToken());
            httpUrlConnection.connect();

            // 获取请求结果返回
            int code = httpUrlConnection.getResponseCode();
            // Only 200 counts as success; any other code, including other 2xx codes, is passed to
            // error as the bare number.
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = httpUrlConnection.getInputStream();
                // Download mode is chosen case-insensitively from the net method, e.g. "Download"
                // or "DOWNLOAD". It writes the body to downloadPath/downloadName, creating the
                // directory if needed, before success is called.
                if("download".equals(netRequestInfo.getNetMethod().toLowerCase())){
                    // 创建文件夹
                    if(!HatomFileUtil.isDirExist(netRequestInfo.getDownloadPath()))
                        HatomFileUtil.createDir(netRequestInfo.getDownloadPath());

                    // 创建下载文件
                    File file = new File(netRequestInfo.getDownloadPath(), netRequestInfo.getDownloadName());
                    if(file.exists())
                        file.delete();

                    // 输入流读取
                    BufferedInputStream bis = new BufferedInputStream(inputStream);

                    // 创建输出流
                    OutputStream fos = new FileOutputStream(file);

                    // 读取文件流
                    byte[] buffer=new byte[BUFFER_SIZE];

                    // 输出写入本地文件
                    int readCount = 0;
                    // Reads up to BUFFER_SIZE bytes at a time until read returns -1. The file
                    // stream is closed in finally even when a read or write fails, and that
                    // failure then reaches the IOException catch.
                    try {
                        while ((readCount = bis.read(buffer)) != -1){
                            fos.write(buffer, 0, readCount);
                        }
                        fos.flush();
                    } finally {
                        close(fos);
                    }
                }
                // streamToString closes the stream itself; the finally block closes it again
                // through close, which ignores errors.
                callbackContext.success(streamToString(inputStream));
            }
            else
            {
                //获取返回失败信息
                callbackContext.error(code);
            }
        }
        catch (MalformedURLException e)
        {
            // MalformedURLException has to be caught before IOException, its superclass. All three
            // catches log and report "Exception" followed by the message with no separator, e.g.
            // "Exceptionconnect timed out".
            Log.e(TAG, "requestGet():: e is " + e);
            callbackContext.error("Exception" + e.getMessage());
        }
        catch (IOException e)
        {
            Log.e(TAG, "requestGet():: e is " + e);
            callbackContext.error("Exception" + e.getMessage());
        }
        catch (Exception e)
        {
            Log.e(TAG, "requestGet():: e is " + e);
            callbackContext.error("Exception" + e.getMessage());
        }
        finally
        {
            // 断开 HTTP 连接
            if (httpUrlConnection != null)
            {
                // disconnect releases the connection; inputStream is then closed by close, which
                // accepts null when no 200 response was read.
                httpUrlConnection.disconnect();
            }
            close(inputStream);
        }
    }

    /**
     * 发送POST请求（字符串传输,请求类型是：Content-Type:  application/x-www-form-urlencoded; charset=utf-8）
     * @param netRequestInfo
     * @param callbackContext
     */
    public static synchronized void requestPostByDefault(final NetRequestInfo netRequestInfo, final CallbackContext callbackContext,final CordovaInterface cordova)
    {
        // 定义 HTTP 请求变量
        HttpURLConnection httpUrlConnection = null;
        try
        {
            // 拼接参数
            String paramStr = "";
            // Same encoding as the GET query: {a=1, b=x y} becomes the body a=1&b=x+y, and a null
            // map sends an empty body.
            if (netRequestInfo.getParamMap() != null) {
                StringBuilder stringBuilder = new StringBuilder();
                int size = 0;
                for (String key : netRequestInfo.getParamMap().keySet()) {
                    if (size > 0) {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(String.format("%s=%s", key, URLEncoder.encode(netRequestInfo.getParamMap().get(key), ENCODE_FORMAT)));
                    size++;
                }
                paramStr = stringBuilder.toString();
            }
            // getBytes uses the platform default charset, which on Android is UTF-8.
            byte[] data = paramStr.getBytes();

            // 创建 HTTP 连接对象
            URL url = new URL(netRequestInfo.getUrl());
            if (!netRequestInfo.isHttps()) {
                httpUrlConnection = (HttpURLConnection) url.openConnection();
            } else {
                trustAllHosts();
                httpUrlConnection = (HttpsURLConnection) url.openConnection();
            }

            // 构建 HTTP 请求
            if (httpUrlConnection == null)
            {
                return;
            }
            //设置属性
            httpUrlConnection.setConnectTimeout(netRequestInfo.getTimeOut());
            httpUrlConnection.setReadTimeout(netRequestInfo.getTimeOut());
            httpUrlConnection.setDoInput(true);
            // Output must be enabled before getOutputStream, otherwise that call throws
            // ProtocolException.
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("POST");

            httpUrlConnection.setInstanceFollowRedirects(true);

            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            httpUrlConnection.setRequestProperty("Accept", "*/*");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Content-Language", getLocalLanguage());
            httpUrlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
            if(!TextUtils.isEmpty(netRequestInfo.getToken()))
                httpUrlConnection.setRequestProperty("token", netRequestInfo.getToken());

            //往服务器里面发送数据
            DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream());
            dos.write(data);
            dos.flush();
            dos.close();
            httpUrlConnection.connect();
            // 获取请求结果返回
            int code = httpUrlConnection.getResponseCode();
            // Only 200 is success. The body is converted by streamToString, which returns null on
            // a read failure, and that null is what success then receives.
            if (code == HttpURLConnection.HTTP_OK) {

                callbackContext.success(streamToString(httpUrlConnection.getInputStream()));
            }
            else
            {
                //获取返回失败信息
                callbackContext.error(code);
            }
        }
        catch (MalformedURLException e)
        {
            Log.e(TAG, "requestPostByDefault():: e is " + e);
            callbackContext.error("Exception" + e.getMessage());
        }
        catch (IOException e)
        {
            Log.e(TAG, "requestPostByDefault():: e is " + e);
            callbackContext.error("Exception" + e.getMessage());
        }
        catch (Exception e)
        {
            Log.e(TAG, "requestPostByDefault():: e is " + e);
            callbackContext.error("Exception" + e.getMessage());
        }
        finally
        {
            // 断开 HTTP 连接
            if (httpUrlConnection != null)
            {
                httpUrlConnection.disconnect();
            }
        }
    }


    /**
     * 发送POST请求（json字符串传输,请求类型是：Content-Type: application/json; charset=utf-8）
     * @param netRequestInfo
     * @param callbackContext
     */
    public static synchronized void requestPostByJson(final NetRequestInfo netRequestInfo, final CallbackContext callbackContext, final CordovaInterface cordova)
    {
        // 定义 HTTP 请求变量
        HttpURLConnection httpUrlConnection = null;
        try
        {
            // The JSON text is sent as supplied, without validation; a null value throws
            // NullPointerException here, which the generic catch reports.
            byte[] data = netRequestInfo.getParamJsonObject().getBytes();

            // 创建 HTTP 连接对象
            URL url = new URL(netRequestInfo.getUrl());
            if (!netRequestInfo.isHttps()) {
                httpUrlConnection = (HttpURLConnection) url.openConnection();
            } else {
                trustAllHosts();
                httpUrlConnection = (HttpsURLConnection) url.openConnection();
            }

            // 构建 HTTP 请求
            if (httpUrlConnection == null)
            {
                return;
            }

            //设置属性
            httpUrlConnection.setConnectTimeout(netRequestInfo.getTimeOut());
            httpUrlConnection.setReadTimeout(netRequestInfo.getTimeOut());
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setInstanceFollowRedirects(true);

            httpUrlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            httpUrlConnection.setRequestProperty("Accept", "*/*");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Content-Language", getLocalLanguage());
            httpUrlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
            if(!TextUtils.isEmpty(netRequestInfo.getToken()))
                httpUrlConnection.setRequestProperty("token", netRequestInfo.getToken());

            //往服务器里面发送数据
            DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream());
            dos.write(data);
            dos.flush();
            dos.close();
            httpUrlConnection.connect();

            // 获取请求结果返回
            int code = httpUrlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                callbackContext.success(streamToString(httpUrlConnection.getInputStream()));
            }
            else
            {
                //获取返回失败信息
                callbackContext.error(code);
            }
        }
        catch (MalformedURLException e)
        {
            Log.e(TAG, "requestPost():: e is " + e);
            callbackContext.error("Exception" + e.getMessage());
        }
        catch (IOException e)
        {
            Log.e(TAG, "requestPost():: e is " + e);
            callbackContext.error("Exception" + e.getMessage());
        }
        catch (Exception e)
        {
            Log.e(TAG, "requestPost():: e is " + e);
            callbackContext.error("Exception" + e.getMessage());
        }
        finally
        {
            // 断开 HTTP 连接
            if (httpUrlConnection != null)
            {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * 发送POST表单请求(含文件上传, 文件请求类型是：Content-Type: multipart/form-data)
     * @param netRequestInfo
     * @param callbackContext
     * @param cordova
     */
    public static synchronized void requestPostByFormData(final NetRequestInfo netRequestInfo, final CallbackContext callbackContext, final CordovaInterface cordova, List<UploadFileInfo> uploadFileInfoList)
    {
        // 定义 HTTP 请求变量
        HttpURLConnection httpUrlConnection = null;
        try
        {
            // 创建 HTTP 连接对象
            URL url = new URL(netRequestInfo.getUrl());
            if (!netRequestInfo.isHttps()) {
                httpUrlConnection = (HttpURLConnection) url.openConnection();
            } else {
                trustAllHosts();
                httpUrlConnection = (HttpsURLConnection) url.openConnection();
            }

            // 构建 HTTP 请求
            if (httpUrlConnection == null){
                return;
            }

            //设置属性
            httpUrlConnection.setConnectTimeout(netRequestInfo.getTimeOut());
            httpUrlConnection.setReadTimeout(netRequestInfo.getTimeOut());
            httpUrlConnection.setRequestMethod("POST");

            httpUrlConnection.setRequestProperty("Accept", "*/*");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Content-Language", getLocalLanguage());
            httpUrlConnection.setRequestProperty("Charsert", "UTF-8");
            httpUrlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
            if(!TextUtils.isEmpty(netRequestInfo.getToken()))
                httpUrlConnection.setRequestProperty("token", netRequestInfo.getToken());
            // The boundary named here must match the delimiters written by paramMapParse,
            // uploadFileParse and END_TAG_FLAG, which all use BOUNDARY_FLAG.
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY_FLAG);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);

            //往服务器里面发送数据
            OutputStream out = new DataOutputStream(httpUrlConnection.getOutputStream());

            //文本格式数据
            if (netRequestInfo.getParamMap() != null){
                // Text fields go first, each as its own part; a null map writes no text parts.
                out.write(paramMapParse(netRequestInfo.getParamMap()).getBytes());
            }

            //文件格式数据
            if(uploadFileInfoList != null && uploadFileInfoList.size() > 0){

                // Parts are written in list order; a null or empty list sends only the text parts
                // and the closing delimiter.
                for (UploadFileInfo uploadFileInfo : uploadFileInfoList){
                    // 文件请求支持base64 格式
                    if(uploadFileInfo.getUploadMediaType().toLowerCase().startsWith("image")){

                        // 获取图片文件流
                        InputStream imageStream = HatomFileUtil.getInputStreamByFile(uploadFileInfo.getUploadFileUrl(), cordova);
                        if(imageStream == null)
                            continue;

                        // 图片流转base64
                        if(uploadFileInfo.isUploadBase64()){
                            Map<String, String> base64ParamMap = new HashMap<>();
                            base64ParamMap.put(uploadFileInfo.getUploadBase64ParamName(), HatomFileUtil.fileToBase64(imageStream));
                            out.write(paramMapParse(base64ParamMap).getBytes());
                            continue;
                        }
                        // The file itself is sent below, so this stream is not needed.
                        close(imageStream);
                    }

                    // A null File skips this entry before anything is written, so no partial part
                    // is left in the body.
                    File file = HatomFileUtil.createFile(uploadFileInfo.getUploadFileUrl());
                    if(file == null)
                        continue;
                    // The part header goes first, then the raw file bytes copied in BUFFER_SIZE
                    // chunks, then CRLF to end the part's content before the next delimiter.
                    out.write(uploadFileParse(uploadFileInfo, file.getName()).getBytes());
                    DataInputStream in = new DataInputStream(new FileInputStream(file));
                    int bytes = 0;
                    byte[] bufferOut = new byte[BUFFER_SIZE];
                    try {
                        while ((bytes = in.read(bufferOut)) != -1) {
                            out.write(bufferOut, 0, bytes);
                        }
                        out.write(LINE_END_FLAG.getBytes());
                    } finally {
                        close(in);
                    }
                }
            }

            // For one text field a=1 and one file, the body is: --boundary, the disposition for a,
            // a blank line, 1, CRLF; --boundary, the disposition with filename, Content-Type, a
            // blank line, the bytes, CRLF; then CRLF--boundary--.
            out.write(END_TAG_FLAG.getBytes());
            out.flush();
            // Closing the stream completes the body before the response code is requested.
            close(out);
            httpUrlConnection.connect();

            // 获取请求结果返回
            int code = httpUrlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                callbackContext.success(streamToString(httpUrlConnection.getInputStream()));
            }
            else
            {
                //获取返回失败信息
                callbackContext.error(code);
            }
        }
        catch (MalformedURLException e)
        {
            Log.e(TAG, "requestPostByFormData():: e is " + e);
            callbackContext.error("Exception" + e.getMessage());
        }
        catch (IOException e)
        {
            Log.e(TAG, "requestPostByFormData():: e is " + e);
            callbackContext.error("Exception" + e.getMessage());
        }
        catch (Exception e)
        {
            Log.e(TAG, "requestPostByFormData():: e is " + e);
            callbackContext.error("Exception" + e.getMessage());
        }
        finally
        {
            // 断开 HTTP 连接
            if (httpUrlConnection != null){
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * 解析表单信息文件
     * @param paramMap
     * @return
     */
    private static String paramMapParse(Map<String, String> paramMap){
        // Builds one multipart text part per entry, in map order: {a=1} gives --boundary CRLF
        // Content-Disposition: form-data;name="a" CRLF CRLF 1 CRLF. Values are written as given, a
        // null value becomes the text "null", and an empty map gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (String k : paramMap.keySet()) {
            sb.append(PREFIX_FLAG + BOUNDARY_FLAG + LINE_END_FLAG);
            sb.append("Content-Disposition: form-data;");
            sb.append("name=\""+k +"\"");
            sb.append(LINE_END_FLAG+LINE_END_FLAG);
            sb.append(paramMap.get(k) + LINE_END_FLAG);
        }
        return sb.toString();
    }

    /**
     * 解析文件上传内容
     * @param uploadFileInfo
     * @param fileName
     * @return
     */
    private static String uploadFileParse(UploadFileInfo uploadFileInfo, String fileName){
        // Builds the header of a file part. For key file, name x.jpg and type image/jpeg it yields
        // --boundary CRLF Content-Disposition: form-data;name="file";filename="x.jpg" CRLF
        // Content-Type: image/jpeg CRLF CRLF, after which the caller writes the bytes.
        String uploadType = "name=" + "\""+uploadFileInfo.getUploadFileKey()+"\"" + ";";
        String uploadName = "filename="+"\""+fileName+"\""+LINE_END_FLAG;
        String mediaType = "Content-Type: "+uploadFileInfo.getUploadMediaType();
        return PREFIX_FLAG+BOUNDARY_FLAG+LINE_END_FLAG+"Content-Disposition: form-data;"+uploadType+uploadName+mediaType+LINE_END_FLAG+LINE_END_FLAG;
    }

    /**
     * 关闭输入流
     *
     * @param closeable 可关闭的数据类型
     */
    private static void close(Closeable closeable)
    {
        // Accepts null and swallows any exception from close, so it can run in finally blocks
        // without replacing an earlier error with a new one.
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (Exception e)
            {
                // 忽略
            }
        }
    }

    /**
     * 设置默认 SSLSocketFactory，使用系统默认证书校验
     */
    private static void trustAllHosts()
    {
        // Install the platform default trust manager
        try
        {
            // Uses the platform default algorithm; init with a null KeyStore loads the system's
            // default trusted certificates.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers())
            {
                if (trustManager instanceof X509TrustManager)
                {
                    // The first X509TrustManager found is wrapped in SSLSocketFactoryCompat and
                    // installed as the process-wide default for HttpsURLConnection. This affects
                    // every HTTPS connection created afterwards, and any later managers are
                    // ignored.
                    HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketFactoryCompat((X509TrustManager) trustManager));
                    return;
                }
            }
        }
        catch (Exception e)
        {
            // On failure the default factory is left as it was, and the request goes on with it.
            e.printStackTrace();
        }
    }

    /**
     * InputStream to String
     *
     * @param is
     * @return
     */
    private static String streamToString(InputStream is)
    {
        try
        { // 将Stream 装换成Byte[]
            // Collects the whole body in memory in 1 KiB reads, so a large response is held
            // completely before conversion.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1)
            {
                baos.write(buffer, 0, len);
            }
            baos.close();
            // The stream is closed here only on success; on an exception null is returned and
            // closing is left to the caller.
            is.close();

            // Decoded with the platform default charset, which is UTF-8 on Android.
            return new String(baos.toByteArray());
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * 获取本地语言
     *
     * @return 本地语言
     */
    private static String getLocalLanguage()
    {

        Locale locale;
        // From API 24 (N) the first entry of the user's locale list is used; older versions fall
        // back to Locale.getDefault.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            locale = LocaleList.getDefault().get(0);
        }
        else
        {
            locale = Locale.getDefault();
        }
        // Any English locale maps to en_US, e.g. en_GB gives en_US. Other locales give
        // language_country, e.g. zh_CN, or a trailing underscore such as fr_ when no country is
        // set. A null locale gives an empty header value.
        return locale == null ? "" : "en".equals(locale.getLanguage()) ? locale.getLanguage() + "_US" : locale.getLanguage() + "_" + locale
            .getCountry();
    }
}
