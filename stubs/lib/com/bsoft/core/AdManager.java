package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;
import java.util.List;

/** Stand-in for the vendor's ad library: serves no ads. */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Always empty, never null. */
    public List<UnifiedNativeAd> getNativeAds() {
        return Collections.emptyList();
    }
}
