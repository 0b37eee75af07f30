/*
 * Collects the fields of one promo under a numeric index and expands them into request parameters
 * named promo[index][field]. Number values are stored as their String.valueOf text in a TreeMap,
 * so toParameters emits them sorted by field name, and OfferwallRequest merges that map into its
 * own. Index and values travel through a Parcel as an int followed by a Bundle that MiscUtils
 * converts to and from the map.
 */
package com.tordaria.android.offerwallsdk.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tordaria.android.offerwallsdk.utils.MiscUtils;

import java.util.Map;
import java.util.TreeMap;

public class Promo implements Parameterable, Parcelable {

    protected int index;
    /**
     * A repeated key replaces the earlier value, whichever overload stored it.
     */
    private TreeMap<String, String> values = new TreeMap<String, String>();

    /**
     * Leaves index at 0; only subclasses and classes in this package can call it.
     */
    protected Promo() {

    }

    public static String formatPromo(int index, String field) throws Exception {
        if (TextUtils.isEmpty(field))
            throw new Exception("Promo type must be not empty");
        // Index 2 and field "type" give "promo[2][type]".
        return String.format("promo[%s][%s]", String.valueOf(index), field);
    }

    public Promo(int index) {
        this.index = index;
    }

    /**
     * A null key or value is rejected at once; a Double of 2.5 is stored as "2.5".
     */
    public void putPromoValue(String key, Double value) {
        if (key == null || value == null)
            throw new NullPointerException();
        values.put(key, String.valueOf(value));
    }

    public void putPromoValue(String key, Float value) {
        if (key == null || value == null)
            throw new NullPointerException();
        values.put(key, String.valueOf(value));
    }

    public void putPromoValue(String key, Integer value) {
        if (key == null || value == null)
            throw new NullPointerException();
        values.put(key, String.valueOf(value));
    }

    public void putPromoValue(String key, Long value) {
        if (key == null || value == null)
            throw new NullPointerException();
        values.put(key, String.valueOf(value));
    }

	public void putPromoValue(String key, String value) {
        if (key == null || value == null)
            throw new NullPointerException();
        values.put(key, value);
    }


    public void removePromoValue(String key) {
        if (key == null)
            throw new NullPointerException();
        values.remove(key);
    }

    @Override
    public Map<String, String> toParameters() {
        Map<String, String> params = new TreeMap<String, String>();
        for (Map.Entry<String, String> field : values.entrySet()) {
            // Entries with an empty key or value are skipped. Because the key is then non-empty,
            // formatPromo's exception is not reached here. With index 0 and amount 5 stored, the
            // result holds promo[0][amount] = "5".
            if (!TextUtils.isEmpty(field.getKey()) && !TextUtils.isEmpty(field.getValue())) {
                try {
                    String key = formatPromo(index, field.getKey());
                    params.put(key, field.getValue());
                } catch (Exception e) {
                }
            }
        }

        return params;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads it back: index first, then the Bundle
        // of values.
        dest.writeInt(index);
        dest.writeBundle(MiscUtils.stringMapToBundle(values));
    }

    protected Promo(Parcel in) {
        index = in.readInt();
        values = MiscUtils.bundleToStringTreeMap(in.readBundle());
    }

    public static final Parcelable.Creator<Promo> CREATOR = new Parcelable.Creator<Promo>() {
        @Override
        public Promo createFromParcel(Parcel source) {
            return new Promo(source);
        }
        @Override
        public Promo[] newArray(int size) {
            return new Promo[size];
        }
    };
}
