package com.google.android.gms.ads.formats;

/** Stand-in for play-services-ads' native ad (not served): only what AppUtils reads. */
public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getCallToAction();
}
