package com.tordaria.android.offerwallsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class MiscUtils {

    /**
     * The parameter text of a value: String.valueOf, e.g. true becomes "true" and 0 becomes "0".
     */
    public static String val(Object value) {
        return String.valueOf(value);
    }

    public static Bundle stringMapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    public static TreeMap<String, String> bundleToStringTreeMap(Bundle bundle) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.getString(key));
        }
        return map;
    }

    /**
     * Returns url?name=value&...&sign=signature with the parameters in the map's order. The
     * signature is the lowercase hex digest of every unencoded name=value pair, joined with
     * nothing between them, followed by the secret key: SHA-256 for sign version 3, MD5 for any
     * other. Nothing can be signed without a secret key, so a null or empty one throws.
     */
    public static String getUrl(String url, Map<String, String> params, String secretKey,
            Integer signVersion) throws Exception {
        if (TextUtils.isEmpty(secretKey))
            throw new Exception("Secret key must be not empty");
        StringBuilder query = new StringBuilder();
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
            signed.append(param.getKey()).append('=').append(param.getValue());
        }
        signed.append(secretKey);
        String algorithm = Integer.valueOf(3).equals(signVersion) ? "SHA-256" : "MD5";
        byte[] digest = MessageDigest.getInstance(algorithm).digest(signed.toString().getBytes("UTF-8"));
        StringBuilder sign = new StringBuilder();
        for (byte b : digest) {
            sign.append(String.format("%02x", b));
        }
        return url + "?" + query + "sign=" + sign;
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
