package com.bsoft.core;

/** Stand-in for the vendor's ad library: its clean-up call, with nothing to clean. */
public class f0 {
    private static final f0 INSTANCE = new f0();

    public static f0 c() {
        return INSTANCE;
    }

    public void a() {
    }
}
