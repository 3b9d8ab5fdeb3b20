package com.misania.lafitah.installer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.misania.lafitah.installer";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL = "https://app.example/installer/";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.3";
}
