package com.tordaria.android.offerwallsdk.message;

import java.util.Map;

/**
 * Something that gives its part of the offerwall request as name/value parameters.
 */
public interface Parameterable {

    Map<String, String> toParameters();
}
