package com.welvavo;

/**
 * Build-time configuration constants.
 */
public final class BuildConfig {
  public static final java.lang.String APPLICATION_ID = "com.welvavo";
  public static final java.lang.String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 501;
  public static final java.lang.String VERSION_NAME = "1.0.0";
  public static final java.lang.String SYNC_CERT_PINS = "";
  public static final java.lang.String SYNC_PIN_HOSTS = "";
}
