/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdValue): the value of a paid ad event,
 * in micros of its currency.
 */
package com.google.android.gms.ads;

public final class AdValue {
    /**
     * No getters for precision or currency, unlike the SDK.
     */
    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
