/*
 * Checks OfferwallRequest's parameter map, its promo and user-profile entries, its Parcel round
 * trip, and how MiscUtils.getUrl signs a URL. Each check compares against a literal map or string.
 * The map helper builds its expectations in a TreeMap, so comparing maps does not depend on
 * insertion order, and the order of keys is checked separately.
 */
package com.tordaria.android.offerwallsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import com.tordaria.android.offerwallsdk.message.OfferwallRequest;
import com.tordaria.android.offerwallsdk.message.Promo;
import com.tordaria.android.offerwallsdk.message.UserProfile;
import com.tordaria.android.offerwallsdk.utils.MiscUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters, promos, user profile, Parcel round trip and the signed URL.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferwallRequestTest {

    /**
     * Takes keys and values in turn; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new TreeMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void requestParametersUseApiNamesInKeyOrderAndLeaveOutEmptyValues() {
        OfferwallRequest request = new OfferwallRequest();
        // A fresh request must give only sign_version "0", so every other field is left out while
        // unset.
        assertEquals(map("sign_version", "0"), request.toParameters());

        request.setKey("k");
        request.setUid("u");
        request.setWidget("w");
        // Empty strings and nulls are expected to be left out, while false and 0.0 are kept as
        // text; ps, tell-me-more and the custom currency name are missing from the expected map.
        request.setPs("");
        request.setEvaluation(false);
        request.setCountryCode("DE");
        request.setEnableReviews(true);
        request.setEnableThumbs(false);
        request.setEnableTellMeMore(null);
        request.setExchangeRate(0.0);
        request.setCurrencyCode("EUR");
        request.setVirtualCurrencyCustomName(null);
        request.setPingbackUrl("https://host/pb");
        request.setSuccessUrl("https://host/ok");
        // The secret key is set here, yet it must not appear among the parameters.
        request.setSecretKey("secret");

        Map<String, String> params = request.toParameters();
        assertEquals(map("country_code", "DE", "evaluation", "false", "key", "k",
                "pingback_url", "https://host/pb", "rv", "true", "sign_version", "0",
                "success_url", "https://host/ok", "th", "false", "uid", "u", "vcc", "EUR",
                "vcr", "0.0", "widget", "w"), params);
        // Keys must come out sorted, and getUrl writes and signs them in that order.
        assertEquals(Arrays.asList("country_code", "evaluation", "key", "pingback_url", "rv",
                "sign_version", "success_url", "th", "uid", "vcc", "vcr", "widget"),
                new ArrayList<String>(params.keySet()));
    }

    @Test
    public void promosAddIndexedEntriesAndRefuseNullsAndEmptyFields() throws Exception {
        Promo first = new Promo(2);
        first.putPromoValue("type", "bonus");
        // Expected as text: int 5 gives "5", long 7 gives "7", float 1.5f gives "1.5" and double
        // 0.25 gives "0.25".
        first.putPromoValue("amount", 5);
        first.putPromoValue("total", 7L);
        first.putPromoValue("rate", 1.5f);
        first.putPromoValue("share", 0.25);
        first.putPromoValue("gone", "x");
        first.removePromoValue("gone");
        // An entry under an empty key must be dropped, and a removed key must not come back.
        first.putPromoValue("", "skipped");
        Promo second = new Promo(3);
        second.putPromoValue("type", "sale");

        OfferwallRequest request = new OfferwallRequest();
        request.setPromos(new ArrayList<Promo>(Arrays.asList(first)));
        // addPromo adds to the list given to setPromos; each promo's entries are keyed
        // promo[index][name], using the index passed to its constructor.
        request.addPromo(second);

        Map<String, String> params = request.toParameters();
        params.remove("sign_version");
        assertEquals(map("promo[2][amount]", "5", "promo[2][rate]", "1.5",
                "promo[2][share]", "0.25", "promo[2][total]", "7", "promo[2][type]", "bonus",
                "promo[3][type]", "sale"), params);

        assertThrows(NullPointerException.class, () -> first.putPromoValue("type", (String) null));
        assertThrows(NullPointerException.class, () -> first.putPromoValue(null, 1));
        // formatPromo must throw for an empty name.
        assertThrows(Exception.class, () -> Promo.formatPromo(1, ""));
    }

    @Test
    public void userProfileEntriesAreMergedLast() {
        UserProfile profile = new UserProfile();
        profile.putProfileValue("age", "30");
        // The profile's uid must replace the request's own uid, because profile entries are merged
        // after the request fields.
        profile.putProfileValue("uid", "from-profile");
        OfferwallRequest request = new OfferwallRequest();
        request.setUid("from-request");
        request.setUserProfile(profile);

        assertEquals(map("age", "30", "sign_version", "0", "uid", "from-profile"),
                request.toParameters());
        assertThrows(NullPointerException.class, () -> profile.putProfileValue("age", null));
    }

    @Test
    public void requestSurvivesParcelRoundTripWithNullsKept() {
        OfferwallRequest request = new OfferwallRequest();
        request.setKey("k");
        request.setSign("s");
        // A null sign version must come back from the Parcel as null, not as 0.
        request.setSignVersion(null);
        request.setEvaluation(true);
        request.setExchangeRate(2.5);
        request.setSecretKey("secret");
        Promo promo = new Promo(1);
        promo.putPromoValue("type", "bonus");
        request.addPromo(promo);
        UserProfile profile = new UserProfile();
        profile.putProfileValue("age", "30");
        request.setUserProfile(profile);

        Parcel parcel = Parcel.obtain();
        // writeParcelable records the class so that readParcelable can find CREATOR;
        // setDataPosition(0) rewinds the Parcel before reading.
        parcel.writeParcelable(request, 0);
        parcel.setDataPosition(0);
        OfferwallRequest copy = parcel.readParcelable(OfferwallRequest.class.getClassLoader());
        parcel.recycle();

        assertEquals(request.toParameters(), copy.toParameters());
        assertNull(copy.getSignVersion());
        assertNull(copy.getUid());
        assertNull(copy.getEnableThumbs());
        // The secret key must also cross the Parcel, because the parameter comparison above does
        // not cover it.
        assertEquals("secret", copy.getSecretKey());

        Parcel empty = Parcel.obtain();
        // An empty request is written and read through CREATOR directly; its absent promos and
        // profile must come back null, not empty.
        new OfferwallRequest().writeToParcel(empty, 0);
        empty.setDataPosition(0);
        OfferwallRequest emptyCopy = OfferwallRequest.CREATOR.createFromParcel(empty);
        empty.recycle();
        assertNull(emptyCopy.getPromos());
        assertNull(emptyCopy.getUserProfile());
    }

    @Test
    public void urlIsSignedWithMd5OrSha256AndNeedsSecretKey() throws Exception {
        // Query values are URL-encoded, so "u 1&" becomes "u+1%26", while the signed text uses
        // them raw: key=k1sign_version=0uid=u 1&S, hashed with MD5 because the sign version is 0.
        assertEquals("https://host/api/?key=k1&sign_version=0&uid=u+1%26"
                        + "&sign=9655cac575257764caffc57eea081cea",
                MiscUtils.getUrl("https://host/api/",
                        map("key", "k1", "sign_version", "0", "uid", "u 1&"), "S", 0));
        // Sign version 3 switches the digest to SHA-256, which gives 64 hex digits instead of 32.
        assertEquals("https://host/api/?key=k1&sign_version=3&uid=u1"
                        + "&sign=88692abd2f26a6bf90f4998a5b8b18d8782b8210fbe7ab42eda5c872dea07238",
                MiscUtils.getUrl("https://host/api/",
                        map("key", "k1", "sign_version", "3", "uid", "u1"), "S", 3));
        // A null secret key must throw before anything is signed.
        assertThrows(Exception.class,
                () -> MiscUtils.getUrl("https://host/api/", map("key", "k1"), null, 0));
    }
}
