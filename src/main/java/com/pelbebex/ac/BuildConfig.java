package com.pelbebex.ac;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
