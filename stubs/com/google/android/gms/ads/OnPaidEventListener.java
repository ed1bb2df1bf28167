/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.OnPaidEventListener): told the value
 * an ad earned when it is paid for.
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
