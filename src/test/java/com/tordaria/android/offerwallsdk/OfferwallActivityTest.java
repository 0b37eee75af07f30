/*
 * Drives OfferwallActivity under Robolectric and checks what it does: the signed URL it loads or
 * the error result it ends with, its loading and error overlays, its network check, where links
 * and downloads go, and how back and cancel end it. Each test starts a fresh activity through
 * start. It then calls the WebView client's callbacks directly, as if a page had started, finished
 * or failed, and reads the results from Robolectric shadows.
 */
package com.tordaria.android.offerwallsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordaria.android.offerwallsdk.activity.OfferwallActivity;
import com.tordaria.android.offerwallsdk.message.OfferwallRequest;
import com.tordaria.android.offerwallsdk.views.ProgressWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * OfferwallActivity, started as a host app starts it, with the page events driven
 * through the client its WebView holds.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferwallActivityTest {

    /**
     * Expected URL for request("S"): the three parameters in key order, then a 32-hex-digit sign,
     * which is the MD5 form getUrl uses when sign_version is 0.
     */
    private static final String SIGNED_URL = "https://api.tordaria.com/api/?key=k1&sign_version=0"
            + "&uid=u1&sign=8cb625ca70072ce0ecaa81d4fbf72784";

    /**
     * Key and uid are fixed, so only the secret key changes between tests; null exercises the
     * error path.
     */
    private static OfferwallRequest request(String secretKey) {
        OfferwallRequest request = new OfferwallRequest();
        request.setKey("k1");
        request.setUid("u1");
        request.setSecretKey(secretKey);
        return request;
    }

    /**
     * setup() runs create, start and resume, so everything the activity does on opening has
     * happened by the time this returns; a null request leaves the extra out entirely.
     */
    private static Activity start(OfferwallRequest request) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferwallActivity.class);
        if (request != null) {
            intent.putExtra(OfferwallActivity.EXTRA_OFFERWALL_REQUEST, request);
        }
        return Robolectric.buildActivity(OfferwallActivity.class, intent).setup().get();
    }

    /**
     * Offline sets no active network, which MiscUtils.isNetworkAvailable reads as unavailable;
     * online sets a connected Wi-Fi network.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.offerwall_webview);
    }

    /**
     * The client installed on the WebView; tests call its callbacks in place of real page loads.
     */
    private static WebViewClient client(Activity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    /** The start angles of the arcs the wheel draws in two frames. */
    private static List<Float> drawTwoFrames(ProgressWheel wheel) {
        // Each call uses a new canvas, so the arc history holds only these two frames; layout
        // gives the wheel a 64 by 64 area to draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        wheel.layout(0, 0, 64, 64);
        wheel.draw(canvas);
        wheel.draw(canvas);
        List<Float> angles = new ArrayList<Float>();
        // A spinning wheel records one arc per draw and a stopped one none, so the list has either
        // two entries or none.
        for (int i = 0; i < shadowOf(canvas).getArcPaintHistoryCount(); i++) {
            angles.add(shadowOf(canvas).getDrawnArc(i).startAngle);
        }
        return angles;
    }

    @Test
    public void opensOfferwallWithSignedUrlOrEndsWithError() {
        Activity activity = start(request("S"));
        assertFalse(activity.isFinishing());
        assertEquals(SIGNED_URL, shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());

        // Without the request extra, and with a null secret key, the activity must finish at once
        // with RESULT_ERROR; with the null key it must also load no URL.
        Activity noExtra = start(null);
        assertTrue(noExtra.isFinishing());
        assertEquals(OfferwallActivity.RESULT_ERROR, shadowOf(noExtra).getResultCode());

        Activity noSecret = start(request(null));
        assertTrue(noSecret.isFinishing());
        assertEquals(OfferwallActivity.RESULT_ERROR, shadowOf(noSecret).getResultCode());
        assertNull(shadowOf(webView(noSecret)).getLastLoadedUrl());
    }

    @Test
    public void loadingOverlayShowsWithSpinningWheelWhilePageLoads() {
        Activity activity = start(request("S"));
        View loading = activity.findViewById(R.id.offerwall_loading_container);
        ProgressWheel wheel = activity.findViewById(R.id.offerwall_loading_progressbar);

        client(activity).onPageStarted(webView(activity), SIGNED_URL, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The two frames must start at different angles, which shows the wheel turned between
        // them.
        List<Float> angles = drawTwoFrames(wheel);
        assertEquals(2, angles.size());
        assertNotEquals(angles.get(0), angles.get(1));

        client(activity).onPageFinished(webView(activity), SIGNED_URL);
        assertEquals(View.GONE, loading.getVisibility());
        // Once the page has finished the wheel is stopped, so it draws nothing.
        assertTrue(drawTwoFrames(wheel).isEmpty());
    }

    @Test
    public void errorOverlayShowsAndRefreshHidesItOnlyWhenOnline() {
        Activity activity = start(request("S"));
        View error = activity.findViewById(R.id.offerwall_error_container);
        View refresh = activity.findViewById(R.id.offerwall_error_refresh);

        client(activity).onReceivedError(webView(activity), WebViewClient.ERROR_CONNECT,
                "failed", SIGNED_URL);
        assertEquals(View.VISIBLE, error.getVisibility());

        // Marks the last loaded URL, so a refresh that does not reload leaves about:blank in
        // place.
        webView(activity).loadUrl("about:blank");
        setOnline(false);
        // Offline, refresh must keep the error overlay and load nothing; online, it hides the
        // overlay and reloads the signed URL.
        refresh.performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("about:blank", shadowOf(webView(activity)).getLastLoadedUrl());

        setOnline(true);
        refresh.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(SIGNED_URL, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void resumeWithoutNetworkShowsToast() {
        // Set before start, so the network check made while the activity opens already sees no
        // network.
        setOnline(false);
        Activity activity = start(request("S"));
        assertEquals(activity.getString(R.string.error_no_internet_message),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void specialLinksGoToViewIntentAndHttpLinksStay() {
        Activity activity = start(request("S"));
        // An https link returns false so the WebView loads it, and no activity is started.
        assertFalse(client(activity).shouldOverrideUrlLoading(webView(activity),
                "https://api.tordaria.com/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A non-web scheme is consumed and opened through an ACTION_VIEW intent that carries the
        // same Uri.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity),
                "market://details?id=app"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=app"), started.getData());

        // From here on Robolectric fails startActivity when no activity resolves the intent;
        // tel:123 must still be consumed, and the activity must not finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), "tel:123"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void downloadStartsViewIntent() {
        Activity activity = start(request("S"));
        // A download is handed to an ACTION_VIEW intent for its URL.
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart(
                "https://host/file.apk", "agent", "attachment", "application/octet-stream", 10);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://host/file.apk"), started.getData());
    }

    @Test
    public void backWalksWebViewHistoryThenCancels() {
        Activity activity = start(request("S"));
        // Two history entries let the WebView go back once: the first back press must step back,
        // and the second, with no history left, must cancel.
        shadowOf(webView(activity)).pushEntryToHistory(SIGNED_URL);
        shadowOf(webView(activity)).pushEntryToHistory("https://api.tordaria.com/next");

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelButtonEndsWithCanceled() {
        Activity activity = start(request("S"));
        activity.findViewById(R.id.offerwall_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
