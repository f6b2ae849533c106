// Stand-in for the Google Mobile Ads SDK class of this name, which no reachable registry serves.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
