/*
 * Drives an IssuingWebPage's WebView. A failure to load the main page, or an SSL error, hides the
 * view and shows a help-not-available text. A finished load hides the page's spinner, and mailto
 * or tel links are kept out of the view.
 */
package app.base;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fi.obroren.issuing.IssuingWebPage;
import fi.sbusiness.mobiili.release.R;

public final class IssuingWebViewClient extends WebViewClient {

    public final IssuingWebPage page;
    public final WebView webView;

    public IssuingWebViewClient(IssuingWebPage page, WebView webView) {

        this.page = page;
        this.webView = webView;
    }

    public void showUnavailableMessage() {

        webView.setVisibility(View.GONE);
        page.findViewById(R.id.help_not_available_text).setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        // Only the page itself failing hides it; a failed image or other sub-resource does not.
        if (request.isForMainFrame()) {
            showUnavailableMessage();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        // This older callback carries no request, so every error it reports hides the page.
        showUnavailableMessage();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        showUnavailableMessage();
    }

    /**
     * HTTP error statuses such as 404 change nothing here; the server's error page stays shown.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

        page.hideSpinner();
    }

    /*
        mailto and tel links are not loaded in the web view.
    */

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true stops the WebView from loading the link, and nothing here opens it
        // elsewhere; other URLs return false and load in the view.
        return url.startsWith("mailto") || url.startsWith("tel");
    }
}
