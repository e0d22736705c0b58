package com.drabevan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
