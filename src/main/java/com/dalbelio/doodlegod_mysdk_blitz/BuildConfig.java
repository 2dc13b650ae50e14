package com.dalbelio.doodlegod_mysdk_blitz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalbelio.doodlegod_mysdk_blitz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arm_only";
  public static final int VERSION_CODE = 1010913;
  public static final String VERSION_NAME = "1.1.9";
}
