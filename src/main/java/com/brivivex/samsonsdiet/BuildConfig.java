package com.brivivex.samsonsdiet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
