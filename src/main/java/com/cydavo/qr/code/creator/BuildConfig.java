package com.cydavo.qr.code.creator;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cydavo.qr.code.creator";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.0.0 b15 c17";
  public static final int VERSION_CODE = 17;
}
