/*
 * Shows one web page in a WebView inside the base activity frame. The launching intent supplies
 * the header text and the URL. The page loads with caching off and JavaScript and DOM storage on,
 * under an IssuingWebViewClient, while the spinner is shown. Pending requests are flagged for
 * restart when this activity is not on top, and onDestroy wipes the WebView history, the cache and
 * all stored cookies.
 */
package fi.obroren.issuing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.base.IssuingBaseActivity;
import app.base.IssuingWebViewClient;
import app.http.ApiResult;
import app.http.ResponseCallback;

import fi.sbusiness.mobiili.release.R;

public class IssuingWebPage extends IssuingBaseActivity implements ResponseCallback {

    public String headerName;
    public String url;

    public static final int UNSET_PAGE = 0;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issuing_web_page_view);
        Intent intent = getIntent();
        // Both values come from the launching intent and are null when the extra is missing.
        this.headerName = intent.getStringExtra("WEB_HEADER_NAME");
        this.url = intent.getStringExtra("WEB_URL");
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new IssuingWebViewClient(this, webView));
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl(url);
        showSpinner();
        setupHeader(headerName);
        lockDrawerHideIcon();
    }

    @Override
    public final void executePendingRequest(int requestCode, String body, String deviceId, String sessionId) {
        // Both paths delegate the same way; the only difference is that restartPending is set
        // first when another activity is on top.
        if (!this.isTopActivity()) {
            restartPending = true;
            super.executePendingRequest(requestCode, body, deviceId, sessionId);
            return;
        }
        super.executePendingRequest(requestCode, body, deviceId, sessionId);
    }

    @Override
    public final void handleResponse(ApiResult result) {
        super.handleResponse(result);
    }

    @Override
    public final void onDestroy() {
        // Runs before super.onDestroy, while the view can still be found. removeAllCookie clears
        // the process-wide CookieManager, so cookies of any other WebView in the app are removed
        // too.
        WebView myWebView = (WebView) findViewById(R.id.web_view);
        myWebView.clearHistory();
        myWebView.clearCache(true);
        CookieManager.getInstance().removeAllCookie();
        super.onDestroy();
    }
}
