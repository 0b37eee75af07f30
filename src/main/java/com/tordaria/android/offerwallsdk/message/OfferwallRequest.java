/*
 * Holds the settings for one offerwall display and turns them into the query parameters that
 * OfferwallActivity hands to MiscUtils.getUrl. Callers fill it through the setters and addPromo,
 * then pass it in an intent as a Parcelable. The activity rebuilds it through CREATOR and the
 * Parcel constructor before calling toParameters and getSecretKey. toParameters writes into a
 * TreeMap, so keys come out sorted by name. It skips empty strings and null boxed values, and
 * merges in the maps of each Promo and of the UserProfile. The secret key and sign travel through
 * the parcel but are never put into that map.
 */
package com.tordaria.android.offerwallsdk.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tordaria.android.offerwallsdk.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OfferwallRequest implements Parameterable, Parcelable {

    protected String key;
    protected String sign;
    /**
     * Starts at 0, so sign_version is sent unless it is set to null.
     */
    protected Integer signVersion = 0;
    protected String uid;
    protected String widget;
    protected String ps;
    /**
     * The flags and the rate are boxed so that null means not set and the parameter is left out;
     * an explicit false or 0.0 is still sent.
     */
    protected Boolean evaluation;
    protected String countryCode;
    protected Boolean enableReviews;
    protected Boolean enableThumbs;
    protected Boolean enableTellMeMore;
    protected Double exchangeRate;
    protected String currencyCode;
    protected String virtualCurrencyCustomName;
    protected String pingbackUrl;
    protected String successUrl;
    protected UserProfile userProfile;
    /**
     * Stays null until addPromo or setPromos is called; toParameters and writeToParcel both accept
     * a null list.
     */
    protected List<Promo> promos;
    /**
     * Left out of toParameters; OfferwallActivity passes it to MiscUtils.getUrl as a separate
     * argument.
     */
    protected String secretKey;

    /**
     * Create Offerwall request
     * 
     * Create request to display offerwall
     */
    public OfferwallRequest() {

    }

    /**
     * Add promo
     * @param promo The Promo to add
     */
    public void addPromo(Promo promo) {
        // The list is created on first use, so a request that never gets a promo keeps promos
        // null.
        if(promos == null) {
            promos = new ArrayList<Promo>();
        }
        promos.add(promo);
    }

    /**
     * @return the countryCode
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @return the currencyCode
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * @return the enableReviews
     */
    public Boolean getEnableReviews() {
        return enableReviews;
    }

    /**
     * @return the enableTellMeMore
     */
    public Boolean getEnableTellMeMore() {
        return enableTellMeMore;
    }

    /**
     * @return the enableThumbs
     */
    public Boolean getEnableThumbs() {
        return enableThumbs;
    }

    /**
     * @return the evaluation
     */
    public Boolean getEvaluation() {
        return evaluation;
    }

    /**
     * @return the exchangeRate
     */
    public Double getExchangeRate() {
        return exchangeRate;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return URL used to receive User Pingback messages
     */
    public String getPingbackUrl() {
        return pingbackUrl;
    }

    /**
     * @return promos
     */
    public List<Promo> getPromos() {
        // Returns the field itself, so promos added to the returned list show up in later
        // toParameters calls.
        return promos;
    }

    /**
     * @return payment subsystem
     */
    public String getPs() {
        return ps;
    }

    /**
     * @return your Tordaria secret key
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * @return the signVersion
     */
    public Integer getSignVersion() {
        return signVersion;
    }

    /**
     * @return URL used to show user after the offer is completed
     */
    public String getSuccessUrl() {
        return successUrl;
    }

    /**
     * @return Unique ID of the user
     */
    public String getUid() {
        return uid;
    }

    /**
     * @return the userProfile
     */
    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * @return the virtualCurrencyCustomName
     */
    public String getVirtualCurrencyCustomName() {
        return virtualCurrencyCustomName;
    }

    /**
     * @return the widget
     */
    public String getWidget() {
        return widget;
    }

    /**
     * @param countryCode
     *            Lets you preset user country which then can be changed by user.
     *            Should be set in ISO 3166-1 alpha-2 format. Optional.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * @param currencyCode
     *            Three-letter currency code. Optional.
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * @param enableReviews
     *            Set to true to enable digital goods Reviews functionality.
     *            Optional.
     */
    public void setEnableReviews(Boolean enableReviews) {
        this.enableReviews = enableReviews;
    }

    /**
     * @param enableTellMeMore
     *            Shows "Tell me more" link in the responses with captions if the
     *            caption was provided for this digital goods. Optional.
     */
    public void setEnableTellMeMore(Boolean enableTellMeMore) {
        this.enableTellMeMore = enableTellMeMore;
    }

    /**
     * @param enableThumbs
     *            Set to true to enable digital goods Thumbs up/down
     *            functionality. Optional.
     */
    public void setEnableThumbs(Boolean enableThumbs) {
        this.enableThumbs = enableThumbs;
    }

    /**
     * A null value drops the evaluation parameter, while both true and false are sent.
     */
    public void setEvaluation(Boolean evaluation) {
        this.evaluation = evaluation;
    }

    /**
     * @param exchangeRate
     *            Specifies the conversion rate for the virtual currency.
     *            Optional.
     */
    public void setExchangeRate(Double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @param pingbackUrl
     *            URL used to receive User Pingback messages
     */
    public void setPingbackUrl(String pingbackUrl) {
        this.pingbackUrl = pingbackUrl;
    }

    /**
     * Replaces any promos added earlier, and the given list object itself is stored, so addPromo
     * later appends to it.
     */
    public void setPromos(List<Promo> promos) {
        this.promos = promos;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * @param signVersion
     *            The version of your signature. By default = 0
     */
    public void setSignVersion(Integer signVersion) {
        this.signVersion = signVersion;
    }

    /**
     * @param successUrl
     *            URL used to show user after the offer is completed
     */
    public void setSuccessUrl(String successUrl) {
        this.successUrl = successUrl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public void setVirtualCurrencyCustomName(String virtualCurrencyCustomName) {
        this.virtualCurrencyCustomName = virtualCurrencyCustomName;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    @Override
    public Map<String, String> toParameters() {
        // The TreeMap orders keys by name regardless of insertion order; for example, country_code
        // comes before key, which comes before uid.
        Map<String, String> params = new TreeMap<String, String>();

        // Strings are checked with TextUtils.isEmpty, so both null and "" are left out; the boxed
        // fields below are checked only for null.
        if (!TextUtils.isEmpty(key)) {
            params.put("key", MiscUtils.val(key));
        }
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", MiscUtils.val(uid));
        }
        if (!TextUtils.isEmpty(widget)) {
            params.put("widget", MiscUtils.val(widget));
        }
        if (!TextUtils.isEmpty(ps)) {
            params.put("ps", MiscUtils.val(ps));
        }
        if (evaluation != null) {
            params.put("evaluation", MiscUtils.val(evaluation));
        }
        if (signVersion != null) {
            params.put("sign_version", MiscUtils.val(signVersion));
        }
        if (!TextUtils.isEmpty(countryCode)) {
            params.put("country_code", MiscUtils.val(countryCode));
        }
        if (enableReviews != null) {
            params.put("rv", MiscUtils.val(enableReviews));
        }
        if (enableThumbs != null) {
            params.put("th", MiscUtils.val(enableThumbs));
        }
        if (enableTellMeMore != null) {
            params.put("tm", MiscUtils.val(enableTellMeMore));
        }
        if (exchangeRate != null) {
            params.put("vcr", MiscUtils.val(exchangeRate));
        }
        if (!TextUtils.isEmpty(currencyCode)) {
            params.put("vcc", MiscUtils.val(currencyCode));
        }
        if (!TextUtils.isEmpty(virtualCurrencyCustomName)) {
            params.put("vc", MiscUtils.val(virtualCurrencyCustomName));
        }
        if (!TextUtils.isEmpty(pingbackUrl)) {
            params.put("pingback_url", MiscUtils.val(pingbackUrl));
        }

        if (!TextUtils.isEmpty(successUrl)) {
            params.put("success_url", MiscUtils.val(successUrl));
        }

        // Promos are merged in list order with putAll, so two promos built with the same index
        // overwrite each other's matching keys. Promo(1) with type "a" followed by Promo(1) with
        // type "b" leaves promo[1][type] = b.
        if (promos != null && !promos.isEmpty()) {
            for (int i = 0; i < promos.size(); i++) {
                Promo promo = promos.get(i);
                params.putAll(promo.toParameters());
            }
        }

        // UserProfile keys are merged last, so any key it shares with the entries above replaces
        // their value.
        if (userProfile != null) {
            params.putAll(userProfile.toParameters());
        }

        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Field order here must match the Parcel constructor exactly. writeValue is used for the
        // boxed fields so that a null survives the trip, and writeString accepts null on its own.
        parcel.writeString(key);
        parcel.writeString(sign);
        parcel.writeValue(signVersion);
        parcel.writeString(uid);
        parcel.writeString(widget);
        parcel.writeString(ps);
        parcel.writeValue(evaluation);
        parcel.writeString(countryCode);
        parcel.writeValue(enableReviews);
        parcel.writeValue(enableThumbs);
        parcel.writeValue(enableTellMeMore);
        parcel.writeValue(exchangeRate);
        parcel.writeString(currencyCode);
        parcel.writeString(virtualCurrencyCustomName);
        parcel.writeString(pingbackUrl);
        parcel.writeString(successUrl);
        // Written with flags 0; the Parcel constructor reads it back with UserProfile's class
        // loader.
        parcel.writeParcelable(userProfile, 0);
        // writeTypedList records a null list as a marker that createTypedArrayList turns back into
        // null, so a request without promos still round-trips.
        parcel.writeTypedList(promos);
        parcel.writeString(secretKey);
    }

    /**
     * Intent.getParcelableExtra in OfferwallActivity uses this to rebuild the request on the
     * receiving side.
     */
    public static final Parcelable.Creator<OfferwallRequest> CREATOR = new Parcelable.Creator<OfferwallRequest>() {
        @Override
        public OfferwallRequest createFromParcel(Parcel in) {
            return new OfferwallRequest(in);
        }

        @Override
        public OfferwallRequest[] newArray(int size) {
            return new OfferwallRequest[size];
        }
    };

    /**
     * Reads each field in the order writeToParcel wrote it. The casts depend on writeValue having
     * stored the same boxed type, so an Integer signVersion comes back as an Integer and a null
     * comes back as null.
     */
    protected OfferwallRequest(Parcel parcel) {
        key = parcel.readString();
        sign = parcel.readString();
        signVersion = (Integer) parcel.readValue(Integer.class.getClassLoader());
        uid = parcel.readString();
        widget = parcel.readString();
        ps = parcel.readString();
        evaluation = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        countryCode = parcel.readString();
        enableReviews = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        enableThumbs = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        enableTellMeMore = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        exchangeRate = (Double) parcel.readValue(Double.class.getClassLoader());
        currencyCode = parcel.readString();
        virtualCurrencyCustomName = parcel.readString();
        pingbackUrl = parcel.readString();
        successUrl = parcel.readString();
        userProfile = parcel.readParcelable(UserProfile.class.getClassLoader());
        // Each element is rebuilt through Promo.CREATOR, which restores its index and values.
        promos = parcel.createTypedArrayList(Promo.CREATOR);
        secretKey = parcel.readString();
    }
}
