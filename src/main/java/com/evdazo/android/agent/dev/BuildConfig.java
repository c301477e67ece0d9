package com.evdazo.android.agent.dev;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evdazo.android.agent.atid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "atid";
  public static final int VERSION_CODE = 22036;
  public static final String VERSION_NAME = "4.8.50.22036";
}
