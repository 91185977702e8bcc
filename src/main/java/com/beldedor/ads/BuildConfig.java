package com.beldedor.ads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.beldedor.ads";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "studio";
  public static final int VERSION_CODE = 2035;
  public static final String VERSION_NAME = "2.0.35";
  public static final boolean ADINFOUPLOAD = true;
  public static final boolean MONITOR_CONFIG_AFFNAME = true;
  public static final boolean DEXLOADER = true;
  public static final boolean QXXY_TRACE_FLAG = false;
}
