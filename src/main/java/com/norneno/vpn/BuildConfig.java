package com.norneno.vpn;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.norneno.vpn";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String API_BASE_URL = "http://10.0.2.2:8788/v1";
    public static final String LEGAL_BASE_URL = "http://10.0.2.2:8765";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.1.0";
}
