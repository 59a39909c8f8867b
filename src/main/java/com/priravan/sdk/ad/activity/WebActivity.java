package com.priravan.sdk.ad.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.priravan.sdk.ad.control.ApkDownloader;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.widget.WebContainerView;

public class WebActivity extends BaseActivity {
    private String url;
    private WebContainerView webContainer;
    private WebView webView;
    /**
     * Set true when a page starts and false when a load error is reported, so after a failed load
     * it reads false until the next page starts.
     */
    public boolean webError;
    protected ProgressBar progressBar;
    /**
     * Last error code from onReceivedError; loadPage resets it to 0 before each load.
     */
    protected int errorCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("LOAD_URL");
        webContainer = new WebContainerView(this);
        progressBar = webContainer.getProgressBar();
        webView = webContainer.getWebView();
        webContainer.setTvTitle("详情");
        setContentView(webContainer);
        // The bridge object is exposed to page scripts only when a subclass returns one; by
        // default getJsCallJavaInterface returns null and nothing is added.
        if (getJsCallJavaInterface() != null) {
            webView.addJavascriptInterface(getJsCallJavaInterface(), "anzhiSDk");
        }
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new ApkDownloadListener());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        settingWeb(webView.getSettings());
        loadPage();
    }

    /**
     * 加载页面
     */
    protected void loadPage() {
        Logger.i("webview load url: " + url);
        errorCode = 0;
        webView.loadUrl(url);
    }

    public void settingWeb(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode
                && webView.getVisibility() == View.VISIBLE
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // Message 2 comes from the chrome client's openFileChooser; the message 0 sent by
        // handleLoadError is not acted on here, so a subclass must override this to react to load
        // errors.
        if (msg.what == 2) {
            onReloadRequested();
        }
    }

    protected void onReloadRequested() {
    }

    private class ApkDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength) {
            if ("application/vnd.android.package-archive".equals(mimetype)) { //下载事件为apk时才进行转接
                new ApkDownloader(WebActivity.this).checkAndDown(url);
            }
        }
    }

    protected void handleLoadError(String failingUrl) {
        Logger.e("berRollbackfailingUrl----" + failingUrl);
        // Passes the failing URL to the Handler as message 0, so any reaction runs through
        // onHandlerMessage on the handler's thread.
        sendMessage(0, failingUrl);
    }

    protected WebChromeClient chromeClient = new WebChromeClient() {
        boolean firstPass = true;

        // These openFileChooser overloads carry no @Override; all three end here, storing the
        // callback in filePathCallback and sending message 2.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            filePathCallback = uploadMsg;
            sendMessage(2);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is updated only below 100 and only while it is visible.
            if (newProgress < 100 && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(newProgress);
            }
            // From 70 onward every progress callback posts another hide 100 ms later, so the bar
            // vanishes before the page finishes; progress of 70, 85 and 100 queues three hides.
            if (newProgress >= 70) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if (firstPass) {
                            firstPass = false;
                        }
                    }
                }, 100);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
            // Each JS dialog goes to a subclass hook first; a true return means the hook handled
            // the JsResult, otherwise the default WebChromeClient behaviour applies.
            if (onJsCallConfirm(webView, url, message, result)) return true;
            return super.onJsConfirm(webView, url, message, result);
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            if (onJsCallAlert(webView, url, message, result)) return true;
            return super.onJsAlert(webView, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
            if (onJsCallPrompt(webView, url, message, defaultValue, result)) return true;

            return super.onJsPrompt(webView, url, message, defaultValue, result);
        }
    };

    public Object getJsCallJavaInterface() {
        return null;
    }

    public boolean onJsCallAlert(WebView webView, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsCallConfirm(WebView webView, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsCallPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    protected WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String _url, Bitmap favicon) {
            webError = true;
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageFinished(WebView webView, String _url) {
            super.onPageFinished(webView, _url);
            Logger.e("onPageFinished url  " + _url);
            progressBar.setVisibility(View.GONE);
            webContainer.setTvTitle(WebActivity.this.webView.getTitle());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.e("onReceivedError:" + errorCode + "," + description + "," + failingUrl);
            webError = false;
            WebActivity.this.errorCode = errorCode;
            handleLoadError(failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            Logger.e("https onReceivedSslError, request cancelled");
            // Cancelling aborts the request on any certificate error, so the page fails instead of
            // loading.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String _url) {
            Logger.i("WebView shouldOverrideUrlLoading " + _url);
            // Web links reload in this same WebView with whatever addRedirectParams returns
            // appended verbatim; the default returns null, so the URL stays unchanged.
            if ((_url.startsWith("http://") || _url.startsWith("https://"))) {
                String extParam = addRedirectParams(_url);
                if (!TextUtils.isEmpty(extParam)) _url += extParam;
                // webView here is the activity field, not the callback's view parameter.
                if (null != webView) {
                    webView.loadUrl(_url);
                    Logger.i("WebView shouldOverrideUrlLoading_1 " + _url);
                }
            } else {
                if (_url.startsWith("intent://")) {
                    try {
                        String[] tmpARR = _url.split("#");
                        String[] paramARR = tmpARR[1].split(";");
                        String scheme = paramARR[1].substring("scheme=".length());
                        String pkg = paramARR[2].substring("package=".length());
                        Intent intent = new Intent();
                        String uriStr = tmpARR[0].replace("intent://", scheme + "://");
                        Logger.e("pkg= " + pkg + ", uriStr= " + uriStr);
                        intent.setData(Uri.parse(uriStr));
                        intent.setPackage(pkg);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.e("", e);
                    }
                } else {
                    // Other schemes go to whichever app handles ACTION_VIEW; if starting fails it
                    // is retried once with FLAG_ACTIVITY_NEW_TASK, and a second failure is only
                    // logged.
                    Uri uri = Uri.parse(_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (Throwable e) {
                        Logger.e("", e);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (Throwable e1) {
                            Logger.e("", e);
                        }
                    }
                }
            }

            // Always returns true, so the WebView never follows a link itself; the branches above
            // perform or drop every navigation.
            return true;
        }
    };

    /**
     * Hook for a suffix appended to http and https navigations; null or an empty string appends
     * nothing.
     */
    public String addRedirectParams(String uri) {
        return null;
    }

    /**
     * Written by openFileChooser and not read in this class.
     */
    ValueCallback<Uri> filePathCallback;

}
