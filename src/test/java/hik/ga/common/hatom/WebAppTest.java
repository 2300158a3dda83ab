/*
 * Runs web apps in StandardActivity and drives HttpUtil against an HTTP server inside the test
 * process. Before each test, setUp starts the server on a free loopback port. Its one handler
 * overwrites the got list with the latest request and answers with a short text naming the method,
 * so a test can check both what was sent and what came back. Answer catches the PluginResult that
 * HttpUtil hands to its callback. The web-app tests open activities through TestPlatform and read
 * their private launch fields by reflection.
 */
package hik.ga.common.hatom;

import static hik.business.ga.testsupport.TestPlatform.context;
import static hik.business.ga.testsupport.TestPlatform.open;
import static hik.business.ga.testsupport.TestPlatform.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.google.gson.Gson;

import hik.business.ga.common.utils.RouteManager;
import hik.business.ga.portal.entry.IPortalEntry;
import hik.business.ga.portal.implement.PortalEntry;
import hik.business.ga.webapp.entry.IWebAppEntry;
import hik.ga.common.hatom.framework.core.StandardActivity;
import hik.ga.common.hatom.plugins.netrequestproxy.HttpUtil;
import hik.ga.common.hatom.plugins.netrequestproxy.NetRequestInfo;
import hik.ga.common.hatom.plugins.netrequestproxy.UploadFileInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Web apps in StandardActivity, and HttpUtil's requests against a local server. */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {

    /**
     * Each test gets a fresh directory for its download target and upload sources, and the
     * directory is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;

    /**
     * Scheme, loopback host and bound port. It can only be built after the server has started and
     * holds its port. Request URLs are this value plus a path.
     */
    private String base;

    /** what the server got last: method, path and query, token, content type, body */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so no fixed port is needed, and a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read before got is cleared, and got is cleared on every request, so
            // indexes 0 to 4 always describe the latest request only.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            got.clear();
            got.addAll(Arrays.asList(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders().getFirst("token"), exchange.getRequestHeaders().getFirst("Content-Type"), body));
            // The reply depends only on the method, so a download made with GET saves the text
            // "answer to GET" as the file's content.
            byte[] answer = ("answer to " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            // Only the path /fail answers 500 and every other path answers 200. getPath leaves out
            // the query, so query parameters never change the status.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, and the next test's setUp binds a new one.
        server.stop(0);
    }

    /** Collects what HttpUtil answers to the web app. */
    private static class Answer extends CallbackContext {
        /**
         * Holds only the latest result, because each call to sendPluginResult overwrites it.
         */
        PluginResult result;

        Answer() {
            // The callback id is not checked here and no web view is given. sendPluginResult is
            // overridden below, so results stop in this object.
            super("1", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }
    }

    /**
     * Gson reads lenient JSON here, with single quotes and unquoted keys, which keeps the inline
     * test inputs short.
     */
    private static NetRequestInfo request(String json) {
        return new Gson().fromJson(json, NetRequestInfo.class);
    }

    /**
     * Reads a field declared on cls, which can be a superclass of the activity, and returns its
     * text form. A null value becomes the string "null", and the icon assertions compare against
     * that.
     */
    private static String field(Activity activity, Class<?> cls, String name) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return String.valueOf(f.get(activity));
    }

    @Test
    public void aPluginFolderWebAppOpensWithItsIconAndItsLoadingDialog() throws Exception {
        // The plugin folder is files/PLUGIN_DIR/ivehicle, and the next lines expect
        // getDownloadedPluginPath to return exactly this path.
        File dir = new File(new File(context().getFilesDir(), PortalEntry.PLUGIN_DIR), "ivehicle");
        dir.mkdirs();
        // The manifest names the icon file, which the activity then loads into mWebAppIcon.
        Files.write(new File(dir, "manifest.json").toPath(), "{\"webApp\":{\"displayIcon\":\"app.png\"}}".getBytes());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "app.png"))) {
            // A real 8x8 PNG is written so that the icon can be decoded.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String path = RouteManager.getInstance().getEntry(IPortalEntry.class).getDownloadedPluginPath("ivehicle");
        assertEquals(dir.getAbsolutePath(), path);
        // Any activity can serve as the caller. The activity it starts next is the web app.
        Activity caller = open(hik.business.ga.portal.setting.views.activity.VersionInfoActivity.class);
        RouteManager.getInstance().getEntry(IWebAppEntry.class).gotoDownloadPlugin(caller, "ivehicle", path, 0, new HashMap<String, String>());
        StandardActivity web = open(shadowOf(caller).getNextStartedActivity());
        assertEquals("file://" + path + "/index.html", field(web, org.apache.cordova.CordovaActivity.class, "launchUrl"));
        assertTrue(!"null".equals(field(web, StandardActivity.class, "mWebAppIcon")));

        // The test has no direct handle on the WebView, so it is found by walking the decor view.
        WebView view = findWebView(web.getWindow().getDecorView());
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        // a redirect starts the page twice before it finishes
        client.onPageStarted(view, "file://" + path + "/index.html", null);
        client.onPageStarted(view, "file://" + path + "/index.html", null);
        // After two starts, a single finish must be enough to close the loading dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(view, "file://" + path + "/index.html");
        // The closed state is checked through waitFor rather than asserted once right away.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Every dialog shown during the two starts must be closed, so a second dialog left open by
        // the repeated start fails here.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anAssetsWebAppOpensWithoutAFolder() throws Exception {
        // An empty source_path selects the web app bundled in assets under its name, with no
        // folder on disk.
        Intent intent = new Intent(context(), StandardActivity.class).putExtra("webAppName", "ivehicle").putExtra("source_path", "");
        StandardActivity web = open(intent);
        assertEquals("file:///android_asset/ivehicle/index.html", field(web, org.apache.cordova.CordovaActivity.class, "launchUrl"));
        assertTrue(!"null".equals(field(web, StandardActivity.class, "mWebAppIcon")));
    }

    @Test
    public void getSendsItsParamsAndTokenAndDownloadWritesTheFile() throws Exception {
        Answer answer = new Answer();
        // paramMap values are URL-encoded into the query, so "a b" arrives as "a+b", and the token
        // is sent as a header.
        HttpUtil.requestGet(request("{url:'" + base + "/q',netMethod:'get',contentType:'text/plain',timeOut:5000,"
                + "token:'t1',paramMap:{k:'a b'}}"), answer, null);
        // Only the method, URI and token are compared; the content type and body of the GET are
        // not checked.
        assertEquals(Arrays.asList("GET", "/q?k=a+b", "t1"), got.subList(0, 3));
        assertEquals("answer to GET", answer.result.getStrMessage());

        File dir = new File(tmp.getRoot(), "dl");
        // The dl folder does not exist yet. Reading f.txt below shows that the download created
        // the folder and wrote the reply into it.
        HttpUtil.requestGet(request("{url:'" + base + "/file',netMethod:'download',contentType:'text/plain',timeOut:5000,"
                + "downloadPath:'" + dir + "',downloadName:'f.txt'}"), new Answer(), null);
        assertEquals("answer to GET", new String(Files.readAllBytes(new File(dir, "f.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void postsAFormJsonAndAMultipartWithAFileAndABase64Image() throws Exception {
        Answer answer = new Answer();
        // The default post sends paramMap as a URL-encoded form body.
        HttpUtil.requestPostByDefault(request("{url:'" + base + "/form',timeOut:5000,paramMap:{a:'1'}}"), answer, null);
        assertEquals("a=1", got.get(4));
        assertTrue(got.get(3).startsWith("application/x-www-form-urlencoded"));
        // getStatus returns an int, so the status is compared by its ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), answer.result.getStatus());

        // paramJsonObject is a string holding JSON, and it arrives as the body unchanged.
        HttpUtil.requestPostByJson(request("{url:'" + base + "/json',timeOut:5000,paramJsonObject:'{\"x\":2}'}"), new Answer(), null);
        assertEquals("{\"x\":2}", got.get(4));
        assertTrue(got.get(3).startsWith("application/json"));

        File text = tmp.newFile("note.txt");
        Files.write(text.toPath(), "hello file".getBytes());
        File image = tmp.newFile("pic.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        List<UploadFileInfo> files = Arrays.asList(
                new Gson().fromJson("{uploadFileKey:'doc',uploadFileUrl:'" + text + "',uploadMediaType:'text/plain'}", UploadFileInfo.class),
                new Gson().fromJson("{uploadFileKey:'img',uploadFileUrl:'file://" + image + "',uploadMediaType:'image/jpeg',"
                        + "uploadBase64:true,uploadBase64ParamName:'imgData'}", UploadFileInfo.class));
        HttpUtil.requestPostByFormData(request("{url:'" + base + "/upload',timeOut:5000,paramMap:{who:'me'}}"), new Answer(), null, files);
        String body = got.get(4);
        assertTrue(got.get(3).startsWith("multipart/form-data; boundary="));
        assertTrue(body.contains("name=\"who\"\r\n\r\nme\r\n"));
        assertTrue(body.contains("name=\"doc\";filename=\"note.txt\"\r\nContent-Type: text/plain\r\n\r\nhello file\r\n"));
        // "AQID" is the base64 of the three bytes 1, 2, 3 written above: 000000 010000 001000
        // 000011 gives A, Q, I, D.
        assertTrue(body.contains("name=\"imgData\"\r\n\r\nAQID\r\n"));
    }

    @Test
    public void aFailedStatusAndABadUrlAreReportedAsErrors() {
        Answer answer = new Answer();
        HttpUtil.requestGet(request("{url:'" + base + "/fail',netMethod:'get',timeOut:5000}"), answer, null);
        // A reply other than 200, here 500, gives an ERROR result whose message is the status code
        // as text.
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer.result.getStatus());
        assertEquals("500", answer.result.getMessage());
        // The same Answer is reused, and this call replaces its result. A URL that cannot be
        // parsed gives an error text starting with "Exception".
        HttpUtil.requestPostByJson(request("{url:'not a url',timeOut:5000,paramJsonObject:'{}'}"), answer, null);
        assertTrue(answer.result.getStrMessage().startsWith("Exception"));
    }
}
