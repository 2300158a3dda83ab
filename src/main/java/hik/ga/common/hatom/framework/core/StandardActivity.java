/*
 * Hosts a web app in a Cordova activity, loading its index.html either from a directory on storage
 * or from the app's assets, as the intent extras choose. onCreate picks the source, reads the web
 * app entry and its icon, adds any route data as a query, loads the URL and then replaces the web
 * view client. That client shows a waiting dialog when a page starts and hides it one second after
 * the page finishes or fails, through a handler whose pending tasks are cleared in onDestroy.
 */
package hik.ga.common.hatom.framework.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import hik.business.ga.common.utils.DialogUtil;
import hik.business.ga.common.widgets.dialog.LoadingDialog;
import hik.ga.common.hatom.framework.entity.WebAppEntry;
import hik.ga.common.hatom.framework.widgets.Dialog.MProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * webApp加载界面入口.
 */
public class StandardActivity extends CordovaActivity {

    //dialog model execute 1000ms
    private final int EXECUTE_DURATION = 1000;
    private static final String TAG = "StandardActivity";
    /**
     * Used for postDelayed tasks; it is created with the activity and so runs them on that
     * thread's looper.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Created lazily by showLoadDialog and set back to null by hideLoadDialog, so a later page
     * start builds a new dialog.
     */
    private LoadingDialog mLoadingDialog;
    private WebAppEntry mWebAppEntry;
    private MProgressDialog mMProgressDialog = null;
    private Drawable mWebAppIcon;
    private String mWebAppName;
    private String mSourcePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a web app name neither branch runs, and loadUrl gets the launchUrl the
        // superclass set.
        mWebAppName = getIntent().getStringExtra("webAppName");
        mSourcePath = getIntent().getStringExtra("source_path");
        if (!TextUtils.isEmpty(mWebAppName)) {
            if (!TextUtils.isEmpty(mSourcePath)) {
                mWebAppEntry = Hatom.webApp().getWebAppEntryFromSD(mSourcePath);
                launchUrl = "file://" + mSourcePath + File.separator + "index.html";
                setWebAppIcon(mSourcePath, false);
            } else {
                mWebAppEntry = Hatom.webApp().getWebAppEntryFromAssets(mWebAppName);
                launchUrl = "file:///android_asset/" + mWebAppName + "/index.html";
                // asset paths are relative to the assets root, not a file:// URL
                setWebAppIcon(mWebAppName, true);
            }
            // The route the entry was given reaches the web app as the launch URL's query.
            Map<?, ?> routeData = (Map<?, ?>) getIntent().getSerializableExtra("routeData");
            if (routeData != null && !routeData.isEmpty()) {
                // For routeType 2 and routeData {id="a b"} this gives "?routeType=2&id=a%20b";
                // keys and values pass through String.valueOf and are percent-encoded, and
                // routeType is 0 when absent.
                StringBuilder query = new StringBuilder("?routeType=" + getIntent().getIntExtra("routeType", 0));
                for (Map.Entry<?, ?> e : routeData.entrySet()) {
                    query.append('&').append(Uri.encode(String.valueOf(e.getKey()))).append('=').append(Uri.encode(String.valueOf(e.getValue())));
                }
                launchUrl += query;
            }
        }
        // Load your application
        loadUrl(launchUrl);
        // appView is set up by loadUrl, so this must follow it; without an app view or its view
        // the client is not replaced.
        setWebView();
    }


    private void setWebView() {

        if (appView != null && appView.getView() != null) {
            SystemWebView systemWebView = (SystemWebView) appView.getView();
            // Extends Cordova's own client and calls super in each callback, so Cordova's handling
            // is kept and only the dialog is added.
            SystemWebViewClient webViewClient = new SystemWebViewClient((SystemWebViewEngine) appView.getEngine()) {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    showLoadDialog();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // handler延迟1s, 再去除loading dialog.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadDialog();
                        }
                    },  EXECUTE_DURATION);

                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request,
                        WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadDialog();
                        }
                    }, EXECUTE_DURATION);

                }

                // Both error callback forms hide the dialog the same way, covering old and new
                // WebView versions.
                @SuppressWarnings("deprecation")
                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                        String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadDialog();
                        }
                    }, EXECUTE_DURATION);

                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler,
                        SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    // super keeps Cordova's handling of the certificate error; the dialog is
                    // hidden as on a failed load.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadDialog();
                        }
                    }, EXECUTE_DURATION);

                }
            };
            systemWebView.setWebViewClient(webViewClient);
        }

    }

    /**
     * Returns early without an entry; otherwise opens the icon file the entry names inside the
     * app's directory, from assets or from storage. A missing or unreadable file leaves
     * mWebAppIcon unchanged and only logs a warning, and an opened stream is closed in finally.
     */
    private void setWebAppIcon(String path, boolean isAssets) {
        if (mWebAppEntry == null) {
            return;
        }
        InputStream inputStream = null;
        try {
            if (isAssets) {
                inputStream = getAssets().open(path + File.separator + mWebAppEntry.getWebApp().getDisplayIcon());
            } else {
                inputStream = new FileInputStream(new File(path + File.separator + mWebAppEntry.getWebApp().getDisplayIcon()));
            }
            mWebAppIcon = Drawable.createFromStream(inputStream, null);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "WebAppIcon failed: " + e.toString());
        } catch (IOException e) {
            Log.w(TAG, "WebAppIcon failed: " + e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showLoadDialog() {
        // A page started again before the hide reuses the dialog already shown.
        if (mLoadingDialog == null) {
            mLoadingDialog =
                    DialogUtil.createWaitingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void hideLoadDialog() {
        if (mLoadingDialog != null) {
            // Clearing the field together with dismissing means a second delayed hide finds null
            // and does nothing.
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

    }

    @Override
    public void onDestroy() {
        if (mMProgressDialog != null) {
            if (!isFinishing()) {
                mMProgressDialog.dismiss();
                mMProgressDialog = null;
            }
        }
        if (mHandler != null) {
            // Drops every pending hide runnable, so none runs after destroy; the dialog is
            // dismissed here instead.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        hideLoadDialog();
        super.onDestroy();
    }


    /**
     * Only posted runnables run on it; handleMessage does nothing with messages.
     */
    static class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

}
