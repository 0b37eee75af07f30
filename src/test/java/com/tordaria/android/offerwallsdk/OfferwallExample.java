package com.tordaria.android.offerwallsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.tordaria.android.offerwallsdk.activity.OfferwallActivity;
import com.tordaria.android.offerwallsdk.message.OfferwallRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: does a host app's part under Robolectric. It builds a request from the
 * -Dkey, -Duid, -Dwidget, -DsecretKey and -DsignVersion values, starts OfferwallActivity with it
 * and prints the URL its WebView loads, or the result code when the activity ends.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferwallExample {

    @Test
    public void openOfferwall() {
        OfferwallRequest request = new OfferwallRequest();
        request.setKey(System.getProperty("key"));
        request.setUid(System.getProperty("uid"));
        request.setWidget(System.getProperty("widget"));
        request.setSecretKey(System.getProperty("secretKey"));
        request.setSignVersion(Integer.valueOf(System.getProperty("signVersion", "0")));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferwallActivity.class);
        intent.putExtra(OfferwallActivity.EXTRA_OFFERWALL_REQUEST, request);
        Activity activity = Robolectric.buildActivity(OfferwallActivity.class, intent).setup().get();

        if (activity.isFinishing()) {
            System.out.println("OfferwallActivity ended with result code " + shadowOf(activity).getResultCode());
        } else {
            WebView webView = activity.findViewById(R.id.offerwall_webview);
            System.out.println("OfferwallActivity loads " + shadowOf(webView).getLastLoadedUrl());
        }
    }
}
