// Stand-in for the Google Mobile Ads SDK type of this name, which no reachable registry serves.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
