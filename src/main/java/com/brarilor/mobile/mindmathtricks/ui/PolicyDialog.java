/*
 * Full-screen dialog that loads one address in a WebView. The address is set by showUrl or
 * showLocalPage before the dialog is shown, and it is read once, when the view is created.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarilor.mobile.mindmathtricks.R;

/**
 * Dialog that shows the privacy policy, the terms of use or another page in a WebView, for devices
 * where links cannot be opened in a browser. Local pages are html files in the assets.
 */
public class PolicyDialog extends androidx.appcompat.app.AppCompatDialog {

    private String url;

    public PolicyDialog(Activity activity) {
        super(activity);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void showUrl(String url) {
        setUrl(url);
    }

    public void showLocalPage(String fileName) {
        // Local pages are served from the app's assets folder; fileName is a path inside that
        // folder.
        setUrl("file:///android_asset/" + fileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to fill the screen; without this the dialog keeps its default size.
        if (getWindow() != null)
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_policy);

        WebView webView = findViewById(R.id.web_view);
        // Links followed from the page stay in the dialog
        webView.setWebViewClient(new WebViewClient());
        // url must be set before onCreate runs, that is, before the first show; a change made
        // after that is not loaded.
        webView.loadUrl(url);
    }
}
