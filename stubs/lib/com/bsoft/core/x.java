package com.bsoft.core;

import android.app.Activity;

/** Stand-in for the vendor's exit ad: there is never an ad to show, so b() exits at once. */
public class x {
    private final Runnable onExit;

    private x(Runnable onExit) {
        this.onExit = onExit;
    }

    /** Runs the exit callback and returns false: no interstitial is to follow. */
    public boolean b() {
        onExit.run();
        return false;
    }

    /** Builder. */
    public static class b_2 {
        private final Runnable onExit;

        public b_2(Activity activity, String adUnitId, Runnable onExit) {
            this.onExit = onExit;
        }

        public b_2 b(boolean value) {
            return this;
        }

        public b_2 a(boolean value) {
            return this;
        }

        public x a() {
            return new x(onExit);
        }
    }
}
