package com.lanmelia.autozhtoword;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lanmelia.autozhtoword";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4030;
  public static final String VERSION_NAME = "4.3.0";
}
