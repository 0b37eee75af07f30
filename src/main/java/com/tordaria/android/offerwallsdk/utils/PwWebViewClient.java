/*
 * Passes WebView page events on to one LoadingListener: page start, finish and error are forwarded
 * as they come, and links are split by scheme so the WebView keeps http and https and the listener
 * gets the rest.
 */
package com.tordaria.android.offerwallsdk.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells its LoadingListener when a page starts and finishes loading or fails, and hands it every
 * link that is not http or https instead of loading it.
 */
public class PwWebViewClient extends WebViewClient {

    public interface LoadingListener {
        void onStartLoading(WebViewClient client);

        void onStopLoading(WebViewClient client);

        void onReceivedError(WebViewClient client);

        void onSpecialLinks(Uri uri);
    }

    /**
     * Every callback calls this without a check, so it must be non-null before the WebView reports
     * any page event.
     */
    private LoadingListener loadingListener;

    public PwWebViewClient(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadingListener.onStartLoading(this);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loadingListener.onStopLoading(this);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loadingListener.onReceivedError(this);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The comparison ignores case, so HTTPS links also stay in the WebView; a URL with no
        // scheme gives null here, fails both checks and goes to the listener.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        loadingListener.onSpecialLinks(uri);
        return true;
    }
}
