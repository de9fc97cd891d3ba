package com.bsoft.core;

/** Stand-in for the vendor's ad library: its clean-up call, with nothing to clean. */
public class t {
    public static void a() {
    }
}
