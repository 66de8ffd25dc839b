package com.mitetix.teads;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.mitetix.teads";
    public static final String BUILD_TYPE = "release";
    public static final String ADAPTER_VERSION = "2.0.0";
}
