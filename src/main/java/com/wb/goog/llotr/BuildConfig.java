package com.wb.goog.llotr;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
