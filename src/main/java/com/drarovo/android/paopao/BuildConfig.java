package com.drarovo.android.paopao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jlxiucai.android.dtxcv1";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 678101;
  public static final String VERSION_NAME = "678.101";
}
