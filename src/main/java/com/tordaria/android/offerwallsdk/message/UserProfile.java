package com.tordaria.android.offerwallsdk.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordaria.android.offerwallsdk.utils.MiscUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Entries about the user that OfferwallRequest merges into its parameters last, under their own
 * keys.
 */
public class UserProfile implements Parameterable, Parcelable {

    /**
     * Sorted by key; putting a key that already exists replaces its value.
     */
    private TreeMap<String, String> values = new TreeMap<String, String>();

    public UserProfile() {

    }

    /**
     * A null key or value is rejected.
     */
    public void putProfileValue(String key, String value) {
        if (key == null || value == null)
            throw new NullPointerException();
        values.put(key, value);
    }

    @Override
    public Map<String, String> toParameters() {
        return new TreeMap<String, String>(values);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(MiscUtils.stringMapToBundle(values));
    }

    protected UserProfile(Parcel in) {
        values = MiscUtils.bundleToStringTreeMap(in.readBundle());
    }

    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }
        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
