/*
 * Shows an offerwall page in a full-screen WebView, built from an OfferwallRequest passed in the
 * launching intent. onCreate binds the layout views and reads the request. It then builds the page
 * URL with MiscUtils.getUrl from the request's parameters, secret key and sign version. Only when
 * that URL exists does it configure and load the WebView; a missing or unreadable request sets
 * RESULT_ERROR and finishes instead. PwWebViewClient reports page start, stop, error and special
 * links through the LoadingListener callbacks here, which toggle the loading overlay, show the
 * error container or hand links to other apps. Back steps through the WebView history before
 * leaving.
 */
package com.tordaria.android.offerwallsdk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordaria.android.offerwallsdk.R;
import com.tordaria.android.offerwallsdk.message.OfferwallRequest;
import com.tordaria.android.offerwallsdk.utils.MiscUtils;
import com.tordaria.android.offerwallsdk.utils.PwWebViewClient;
import com.tordaria.android.offerwallsdk.views.ProgressWheel;

public class OfferwallActivity extends Activity implements View.OnClickListener,
        PwWebViewClient.LoadingListener {

    public static final String EXTRA_OFFERWALL_REQUEST = "extra_offerwall_request";

    /**
     * Result code that finishWithError sets when the intent has no usable request, so a caller
     * using startActivityForResult can tell that case from a normal close.
     */
    public static final int RESULT_ERROR = 1638;

    /**
     * Stays null when the request could not be read, which makes onCreate skip all WebView setup
     * and makes reloadOfferwall load nothing.
     */
    private String offerwallUrl;
    private OfferwallRequest request;

    protected WebView offerwallView;
    protected LinearLayout refreshButton;
    protected RelativeLayout errorContainer;
    protected PwWebViewClient client;
    protected FrameLayout loadingContainer;
    protected ProgressWheel loadingIcon;
    protected TextView cancelButton;

    private void setErrorVisible(boolean isVisible) {
        errorContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only warns and changes no state; because onResume calls it, the toast comes back each time
     * the screen returns to the foreground while offline.
     */
    private void showNetworkWarning() {
        if (!MiscUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.error_no_internet_message,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void finishWithError() {
        setResult(RESULT_ERROR);
        finish();
    }

    /**
     * The blank page replaces whatever the view shows before the offerwall URL is requested again.
     * The error container is hidden even when the URL is null and nothing is reloaded.
     */
    private void reloadOfferwall() {
        if (offerwallView != null && offerwallUrl != null) {
            offerwallView.loadUrl("about:blank");
            offerwallView.loadUrl(offerwallUrl);
        }
        errorContainer.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        loadingIcon.spin();
    }

    private void hideLoading() {
        loadingIcon.stopSpinning();
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Creates the client on first use with this activity passed to its constructor. If a client
     * already exists, its loading listener is pointed at this activity again so the callbacks
     * below still arrive here.
     */
    public PwWebViewClient getWebViewClient() {
        if (client == null) {
            client = new PwWebViewClient(this);
        } else {
            client.setLoadingListener(this);
        }
        return client;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own page history; the activity closes only when no
        // earlier page remains.
        if (offerwallView != null && offerwallView.canGoBack()) {
            offerwallView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        // Refresh does nothing while the network is unavailable, so the error container stays
        // visible. Cancel closes without setting a result code.
        if (v.getId() == R.id.offerwall_error_refresh) {
            if (MiscUtils.isNetworkAvailable(this)) {
                reloadOfferwall();
            }
        } else if (v.getId() == R.id.offerwall_cancel) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offerwall);

        errorContainer = findViewById(R.id.offerwall_error_container);
        refreshButton = findViewById(R.id.offerwall_error_refresh);
        offerwallView = findViewById(R.id.offerwall_webview);

        loadingContainer = findViewById(R.id.offerwall_loading_container);
        loadingIcon = findViewById(R.id.offerwall_loading_progressbar);
        cancelButton = findViewById(R.id.offerwall_cancel);

        cancelButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // loadRequestFromIntent may already have called finish(), but onCreate still runs to the
        // end; a null offerwallUrl keeps the WebView idle in that case.
        loadRequestFromIntent();
        if (offerwallUrl != null) {
            offerwallView.setWebChromeClient(new WebChromeClient());
            offerwallView.setWebViewClient(getWebViewClient());
            offerwallView.getSettings().setJavaScriptEnabled(true);
            offerwallView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            offerwallView.getSettings().setSupportZoom(true);
            // Downloads are not saved here. The URL is handed to any app that can view it, and
            // when no app can, only a stack trace is printed.
            offerwallView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                        String contentDisposition, String mimetype,
                        long contentLength) {
                    try {
                        Uri downloadURI = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                downloadURI);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // setDisplayZoomControls exists only from Honeycomb on, so it is guarded; the built-in
            // zoom controls below are enabled on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                offerwallView.getSettings().setDisplayZoomControls(true);
            }
            offerwallView.getSettings().setBuiltInZoomControls(true);
            offerwallView.loadUrl(offerwallUrl);

        }

        // From Jelly Bean MR2 the screen locks to whatever orientation it has now. Older versions
        // lack that constant, so portrait is forced instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onReceivedError(WebViewClient client) {
        setErrorVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNetworkWarning();
    }

    @Override
    public void onSpecialLinks(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStartLoading(WebViewClient client) {
        showLoading();
    }

    @Override
    public void onStopLoading(WebViewClient client) {
        hideLoading();
    }

    /**
     * Three paths end in finishWithError: no intent, no request extra, or any exception while
     * unpacking the request or building the URL. A null result from getParcelableExtra, for
     * example, makes request.toParameters throw, and that path ends here too.
     */
    private void loadRequestFromIntent() {
        if (getIntent() != null) {
            Intent reqIntent = getIntent();
            if (reqIntent.hasExtra(EXTRA_OFFERWALL_REQUEST)) {
                try {
                    request = reqIntent.getParcelableExtra(EXTRA_OFFERWALL_REQUEST);
                    offerwallUrl = MiscUtils.getUrl("https://api.tordaria.com/api/", request.toParameters(), request.getSecretKey(), request.getSignVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                    finishWithError();
                }
            } else {
                finishWithError();
            }
        } else {
            finishWithError();
        }

    }
}
