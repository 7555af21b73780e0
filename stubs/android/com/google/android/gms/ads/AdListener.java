/*
 * Stand-in for the mobile ads SDK (an ad service, not rebuilt here): the ad events. The
 * stand-in never loads an ad, so none is sent.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
