package com.prirenix.Securelink;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
