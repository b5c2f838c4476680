package com.fenverix.android.woodfilemanager;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
