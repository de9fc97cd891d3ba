package com.bsoft.core;

import android.app.Activity;

/** Stand-in for the vendor's interstitial ad: the builder calls return itself; load and show do nothing, no ad is served. */
public class u {
    public static u a(Activity activity) {
        return new u();
    }

    public u a(boolean value) {
        return this;
    }

    public u a(String adUnitId) {
        return this;
    }

    public u b(boolean value) {
        return this;
    }

    /** Load. */
    public void a() {
    }

    /** Show. */
    public void b() {
    }
}
